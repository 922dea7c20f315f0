/*
 * Binds location search results to rows showing the name and, below it, the district and address.
 * A row offers a confirm control only when its entry has coordinates. Confirming packs name,
 * address, longitude and latitude into an Intent, which goes to
 * SearchAddressActivity.onActivityResult with request code 101 when that is the host, and
 * otherwise becomes the host's result before the host finishes.
 */
package com.fenlavan.app.identify.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.logistics.SearchAddressActivity;
import com.fenlavan.app.identify.entify.LocAdrsEntify;

import java.util.List;

/**
 * Lists location results. Confirming one returns it to the calling screen and closes that screen
 * (in SearchAddressActivity it becomes that screen's chosen place).
 */
public class LocAdrsListRecyclerViewAdapter extends RecyclerView.Adapter<LocAdrsListRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference and may be null, which getItemCount reports as zero rows.
     */
    private List<LocAdrsEntify> data;
    private BaseActivity activity;

    public LocAdrsListRecyclerViewAdapter(BaseActivity activity, List<LocAdrsEntify> data) {
        this.data = data;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_loc_adrs_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (data == null || data.size() == 0) {
            return;
        }
        // Hiding the confirm area for entries without coordinates keeps the click handler below
        // from calling getLongitude or getLatitude on a null point.
        if (data.get(position).getLatLonPoint() == null) {
            holder.llTvLocAdrsConfirm.setVisibility(View.GONE);
        } else {
            holder.llTvLocAdrsConfirm.setVisibility(View.VISIBLE);
        }
        holder.tvLocAdrsList.setText(data.get(position).getName());
        holder.tvLocAdrsPcc.setText(data.get(position).getDistrict() + "  " + data.get(position).getAddress());

        holder.llTvLocAdrsConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whoever receives the result must read these four extra keys by the same names.
                Intent intent = new Intent();
                intent.putExtra("name", data.get(position).getName());
                intent.putExtra("address", data.get(position).getAddress());
                intent.putExtra("longitude", data.get(position).getLatLonPoint().getLongitude());
                intent.putExtra("latitude", data.get(position).getLatLonPoint().getLatitude());
                // 在搜索地址页选中的位置填入该页（同定位页返回 101），由该页的确定按钮带上省市县返回
                if (activity instanceof SearchAddressActivity) {
                    ((SearchAddressActivity) activity).onActivityResult(101, activity.RESULT_OK, intent);
                    return;
                }
                // Any other host returns the Intent to the screen that started it and closes.
                activity.setResult(activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Caches the row's two text views and its confirm area so binding does not search the layout
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvLocAdrsList;
        private TextView tvLocAdrsPcc;
        private LinearLayout llTvLocAdrsConfirm;

        public ViewHolder(View itemView) {
            super(itemView);
            tvLocAdrsList = (TextView) itemView.findViewById(R.id.tvLocAdrsList);
            tvLocAdrsPcc = (TextView) itemView.findViewById(R.id.tvLocAdrsPcc);
            llTvLocAdrsConfirm = (LinearLayout) itemView.findViewById(R.id.llTvLocAdrsConfirm);
        }
    }

}
