/*
 * Shows a list of notices as RecyclerView rows and opens the matching screen when a row is tapped.
 * The constructor takes the activity, the backing list and a list-level notice type.
 * onCreateViewHolder inflates item_notice_list, and ViewHolder looks up its views once per row.
 * onBindViewHolder fills the title, creator and send time from the entry at that position, colours
 * the row by the entry's own notice_type, and attaches a click listener. Draft entries open
 * EditNoticeActivity and all others open NoticeDetailsActivity.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.notice.EditNoticeActivity;
import com.fenlavan.app.identify.activity.notice.NoticeDetailsActivity;
import com.fenlavan.app.identify.entify.NoticeListEntify;

import java.util.List;

/**
 * 通知列表
 *
 */

public class NoticeListRecyclerViewAdapter extends RecyclerView.Adapter<NoticeListRecyclerViewAdapter.ViewHolder> {
    /**
     * Read by position in both binding and clicks; its size is the item count, so it must not be
     * null.
     */
    private List<NoticeListEntify> data;

    private Activity activity;
    /**
     * The type of the whole list as given by the caller, separate from each entry's notice_type;
     * it is forwarded unchanged to every screen this adapter opens.
     */
    private int noticeType =0;
    public NoticeListRecyclerViewAdapter(Activity activity, List<NoticeListEntify> data, int noticeType) {
        this.data = data;
        this.activity = activity;
        this.noticeType = noticeType;

    }

    @Override
    public NoticeListRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_notice_list, parent, false);
        return new NoticeListRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // The entry's values go straight into the views, with no formatting of the send time.
        holder.tvTitleNoticeListItem.setText(data.get(position).getNotice_title());
        holder.tvCreateNoticeItem.setText(data.get(position).getCreate_username());
        holder.tvTimeNoticeItem.setText(data.get(position).getSend_time());

        // notice_type 1 gives an orange "草稿" badge, 2 a green "公司" badge, and any other value a
        // blue "系统" badge. Every branch sets both the background and the label, so a recycled row
        // never keeps the previous row's badge.
        if (data.get(position).getNotice_type() == 1) {
            holder.llBackgroundNoticeListItem.setBackgroundResource(R.drawable.bg_round_orange_left);
            holder.tvNameNoticeListItem.setText("草稿");
        }else if (data.get(position).getNotice_type() == 2){
            holder.llBackgroundNoticeListItem.setBackgroundResource(R.drawable.bg_round_green_left);
            holder.tvNameNoticeListItem.setText("公司");
        }else {
            holder.llBackgroundNoticeListItem.setBackgroundResource(R.drawable.bg_round_blue_left);
            holder.tvNameNoticeListItem.setText("系统");
        }

        // The listener captures the position passed to this bind call and uses it to index data
        // when tapped.
        holder.llItemClickNoticeListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only entries with notice_type 1 go to the editor. Both intents carry the entry's
                // notice_id and the adapter's list-level noticeType under the same keys.
                if(data.get(position).getNotice_type() == 1){
                    Intent editNoticeIntent = new Intent(activity, EditNoticeActivity.class);
                    editNoticeIntent.putExtra("notice_id", data.get(position).getNotice_id());
                    editNoticeIntent.putExtra("notice_type", noticeType);
                    activity.startActivity(editNoticeIntent);
                }else {
                    Intent detailsNoticeIntent = new Intent(activity, NoticeDetailsActivity.class);
                    detailsNoticeIntent.putExtra("notice_id", data.get(position).getNotice_id());
                    detailsNoticeIntent.putExtra("notice_type", noticeType);
                    activity.startActivity(detailsNoticeIntent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the row's views, found once when the row is inflated, so binding does no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llItemClickNoticeListItem;
        private TextView tvNameNoticeListItem;
        private TextView tvTitleNoticeListItem;
        private TextView tvCreateNoticeItem;
        private TextView tvTimeNoticeItem;
        private LinearLayout llBackgroundNoticeListItem;
        public ViewHolder(View itemView) {
            super(itemView);

            llItemClickNoticeListItem = (LinearLayout) itemView.findViewById(R.id.llItemClickNoticeListItem);
            tvNameNoticeListItem = (TextView) itemView.findViewById(R.id.tvNameNoticeListItem);
            tvCreateNoticeItem = (TextView) itemView.findViewById(R.id.tvCreateNoticeItem);
            tvTitleNoticeListItem = (TextView) itemView.findViewById(R.id.tvTitleNoticeListItem);
            tvTimeNoticeItem = (TextView) itemView.findViewById(R.id.tvTimeNoticeItem);
            llBackgroundNoticeListItem = (LinearLayout) itemView.findViewById(R.id.llBackgroundNoticeListItem);
        }
    }
}
