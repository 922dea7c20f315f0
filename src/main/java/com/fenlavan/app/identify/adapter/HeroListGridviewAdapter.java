/*
 * Shows a grid of sign-in entries and, as a side effect of binding, fills the host activity's
 * three podium slots. Each bound cell gets either a default or a signed-in background and avatar,
 * depending on whether the entry has a sign-in time. The avatar is picked from the activity's men
 * or women drawable arrays by sex and a one-based image index. When rows 0, 1 or 2 are bound, the
 * matching first, second or third podium views on the activity are written too. The podium
 * therefore reflects the list only once those rows have been bound. The adapter writes straight
 * into public fields of SignHeroListActivity, so it must be built with that activity as its
 * context.
 */
package com.fenlavan.app.identify.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.sign.SignHeroListActivity;
import com.fenlavan.app.identify.entify.SignPersonBean;

import java.util.List;

public class HeroListGridviewAdapter extends RecyclerView.Adapter<HeroListGridviewAdapter.ViewHolder>  {

    private SignHeroListActivity mActivity;
    /**
     * May be null: getItemCount then reports 0, so no bind ever reads it.
     */
    private List<SignPersonBean> list;

    public HeroListGridviewAdapter(Context context, List<SignPersonBean> list) {
        // The cast requires the context to be a SignHeroListActivity; any other Context throws
        // ClassCastException here.
        mActivity = (SignHeroListActivity) context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the cell and the parent still supplies
        // layout params.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_hero_list_gridview, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.itemView.setTag(list.get(position));
        holder.tv_name_hero_list_gridview.setText(list.get(position).getUser_name());
        // The listener captures position at bind time and reads list.get(position) only when
        // clicked.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only names longer than four characters toast the full name. A five-character
                // name toasts; a four-character one does nothing.
                if (list.get(position).getUser_name().length() > 4) {
                    Toast.makeText(mActivity, list.get(position).getUser_name(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // sex 0 selects the men avatar array; every other value, not just 1, selects women.
        int sex = list.get(position).getUser_sex();
        // imgPosition is one-based: 1 picks men[0] or women[0]. For signed-in entries it must lie
        // between 1 and the array length, or the lookup throws ArrayIndexOutOfBoundsException.
        // Entries without a sign-in time never index the arrays.
        int imgPosition = list.get(position).getUser_img_position();
        // The first three entries also fill the podium views of the activity
        if (sex == 0) {
            // A null sign-in time marks an entry that has not signed in, so it gets the default
            // background and default avatar.
            if (list.get(position).getSigninTime() == null) {
                holder.ll_hero_list_gridview.setBackgroundResource(R.drawable.default_background_hero_list);
                holder.iv_hero_list_gridview.setImageResource(R.drawable.default_sign_hero_list);
            } else {
                holder.ll_hero_list_gridview.setBackgroundResource(R.drawable.come_background_hero_list);
                holder.iv_hero_list_gridview.setImageResource(mActivity.men[imgPosition - 1]);
            }
            // Only positions 0 to 2 match a case; later positions leave the podium untouched. With
            // fewer than three entries, the unmatched slots keep whatever they showed before.
            switch (position) {
                case 0:
                    if (list.get(position).getSigninTime() == null) {
                        // An unsigned entry shows the placeholder name and the time 00:00 in this
                        // slot.
                        mActivity.tv_first_name_sign_hero_list_activity.setText("虚位以待");
                        mActivity.tv_first_time_sign_hero_list_activity.setText("00:00");
                        mActivity.iv_first_hero_list_activity.setImageResource(R.drawable.default_sign_hero_list);
                        // Clearing the listener stops a slot that earlier held a signed-in entry
                        // from still toasting that name.
                        mActivity.ll_first_hero.setOnClickListener(null);
                    } else {
                        mActivity.tv_first_name_sign_hero_list_activity.setText(list.get(position).getUser_name());
                        // The sign-in time string is shown exactly as getSigninTime returns it.
                        mActivity.tv_first_time_sign_hero_list_activity.setText(list.get(position).getSigninTime());
                        mActivity.iv_first_hero_list_activity.setImageResource(mActivity.men[imgPosition - 1]);
                        // A podium slot toasts the full name on every click, unlike grid cells,
                        // which toast only names longer than four characters.
                        mActivity.ll_first_hero.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(mActivity, list.get(position).getUser_name(), Toast.LENGTH_SHORT).show();

                            }
                        });
                    }

                    break;
                case 1:
                    if (list.get(position).getSigninTime() == null) {
                        mActivity.tv_second_name_sign_hero_list_activity.setText("虚位以待");
                        mActivity.tv_second_time_sign_hero_list_activity.setText("00:00");
                        mActivity.iv_second_hero_list_activity.setImageResource(R.drawable.default_sign_hero_list);
                        mActivity.ll_second_hero.setOnClickListener(null);
                    } else {
                        mActivity.tv_second_name_sign_hero_list_activity.setText(list.get(position).getUser_name());
                        mActivity.tv_second_time_sign_hero_list_activity.setText(list.get(position).getSigninTime());
                        // The second slot uses the same one-based imgPosition lookup as the grid
                        // cell, so the same range applies.
                        mActivity.iv_second_hero_list_activity.setImageResource(mActivity.men[imgPosition - 1]);
                        mActivity.ll_second_hero.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(mActivity, list.get(position).getUser_name(), Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                    break;
                case 2:
                    if (list.get(position).getSigninTime() == null) {
                        mActivity.tv_third_name_sign_hero_list_activity.setText("虚位以待");
                        mActivity.tv_third_time_sign_hero_list_activity.setText("00:00");
                        mActivity.iv_third_hero_list_activity.setImageResource(R.drawable.default_sign_hero_list);
                        mActivity.ll_third_hero.setOnClickListener(null);
                    } else {
                        mActivity.tv_third_name_sign_hero_list_activity.setText(list.get(position).getUser_name());
                        mActivity.tv_third_time_sign_hero_list_activity.setText(list.get(position).getSigninTime());
                        mActivity.iv_third_hero_list_activity.setImageResource(mActivity.men[imgPosition - 1]);
                        // The third slot follows the same pattern, with position fixed at 2 inside
                        // the click handler.
                        mActivity.ll_third_hero.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(mActivity, list.get(position).getUser_name(), Toast.LENGTH_SHORT).show();

                            }
                        });
                    }

                    break;


            }
        } else {
            // Mirrors the sex 0 branch step for step, but takes avatars from the women array.
            if (list.get(position).getSigninTime() == null) {
                holder.ll_hero_list_gridview.setBackgroundResource(R.drawable.default_background_hero_list);
                holder.iv_hero_list_gridview.setImageResource(R.drawable.default_sign_hero_list);
            } else {
                holder.ll_hero_list_gridview.setBackgroundResource(R.drawable.come_background_hero_list);
                holder.iv_hero_list_gridview.setImageResource(mActivity.women[imgPosition - 1]);
            }
            // The same three podium slots as above, filled from the women array.
            switch (position) {
                case 0:
                    if (list.get(position).getSigninTime() == null) {
                        mActivity.tv_first_name_sign_hero_list_activity.setText("虚位以待");
                        mActivity.tv_first_time_sign_hero_list_activity.setText("00:00");
                        mActivity.iv_first_hero_list_activity.setImageResource(R.drawable.default_sign_hero_list);
                        // Cleared for the same reason as in the men branch: an old listener would
                        // toast a name no longer shown.
                        mActivity.ll_first_hero.setOnClickListener(null);
                    } else {
                        mActivity.tv_first_name_sign_hero_list_activity.setText(list.get(position).getUser_name());
                        mActivity.tv_first_time_sign_hero_list_activity.setText(list.get(position).getSigninTime());
                        // Uses the women array with the same one-based imgPosition as the grid
                        // cell.
                        mActivity.iv_first_hero_list_activity.setImageResource(mActivity.women[imgPosition - 1]);
                        mActivity.ll_first_hero.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(mActivity, list.get(position).getUser_name(), Toast.LENGTH_SHORT).show();

                            }
                        });
                    }

                    break;
                case 1:
                    if (list.get(position).getSigninTime() == null) {
                        mActivity.tv_second_name_sign_hero_list_activity.setText("虚位以待");
                        mActivity.tv_second_time_sign_hero_list_activity.setText("00:00");
                        mActivity.iv_second_hero_list_activity.setImageResource(R.drawable.default_sign_hero_list);
                        mActivity.ll_second_hero.setOnClickListener(null);
                    } else {
                        mActivity.tv_second_name_sign_hero_list_activity.setText(list.get(position).getUser_name());
                        mActivity.tv_second_time_sign_hero_list_activity.setText(list.get(position).getSigninTime());
                        mActivity.iv_second_hero_list_activity.setImageResource(mActivity.women[imgPosition - 1]);
                        mActivity.ll_second_hero.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(mActivity, list.get(position).getUser_name(), Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                    break;
                case 2:
                    if (list.get(position).getSigninTime() == null) {
                        mActivity.tv_third_name_sign_hero_list_activity.setText("虚位以待");
                        mActivity.tv_third_time_sign_hero_list_activity.setText("00:00");
                        mActivity.iv_third_hero_list_activity.setImageResource(R.drawable.default_sign_hero_list);
                        mActivity.ll_third_hero.setOnClickListener(null);
                    } else {
                        mActivity.tv_third_name_sign_hero_list_activity.setText(list.get(position).getUser_name());
                        mActivity.tv_third_time_sign_hero_list_activity.setText(list.get(position).getSigninTime());
                        mActivity.iv_third_hero_list_activity.setImageResource(mActivity.women[imgPosition - 1]);
                        mActivity.ll_third_hero.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(mActivity, list.get(position).getUser_name(), Toast.LENGTH_SHORT).show();

                            }
                        });
                    }

                    break;


            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    /**
     * Holds the cell's name, avatar and background container so binds reuse them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name_hero_list_gridview;
        ImageView iv_hero_list_gridview;
        LinearLayout ll_hero_list_gridview;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name_hero_list_gridview = (TextView) itemView.findViewById(R.id.tv_name_hero_list_gridview);
            iv_hero_list_gridview = (ImageView) itemView.findViewById(R.id.iv_hero_list_gridview);
            ll_hero_list_gridview = (LinearLayout) itemView.findViewById(R.id.ll_hero_list_gridview);
        }
    }
}
