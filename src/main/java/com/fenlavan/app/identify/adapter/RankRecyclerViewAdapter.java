/*
 * Shows a staff ranking list. Each row gets a rank badge, the name, an order count whose unit
 * depends on type, and a yuan amount split into an integer part and a fraction part; the amount
 * area is hidden for role_id "2" or "4". Tapping a row, unless role_id is "4", opens
 * OrderListUserActivity when type is 1 and OrderListEmployeeActivity otherwise, passing the row's
 * user, totals and the date given to setSelectTime. setType takes effect on the next bind, while
 * selectDate is read only when a row is tapped, so a new date reaches rows that are already shown.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.order.OrderListEmployeeActivity;
import com.fenlavan.app.identify.activity.order.OrderListUserActivity;
import com.fenlavan.app.identify.entify.StaffRank;
import com.fenlavan.app.identify.util.LocalStorage;
import com.fenlavan.app.identify.util.Utils;

import java.util.List;

public class RankRecyclerViewAdapter extends RecyclerView.Adapter<RankRecyclerViewAdapter.ViewHolder> {

    private Activity activity;

    private List<StaffRank> data;
    private String selectDate;
    private String role_id;
    private final LocalStorage mLocalStorage;

    /**
     * Type 1 shows counts with the "单" unit and opens the user order list; any other value uses
     * "件" and the employee list.
     */
    private int type = 0;
    public void setType(int type){
        this.type = type;
    }
    public int getType(){
        return type;
    }

    public RankRecyclerViewAdapter(Activity activity, List<StaffRank> data,String role_id) {
        this.activity = activity;
        // Held by reference; callers change this list and then notify the adapter.
        this.data = data;
        this.role_id = role_id;
        mLocalStorage = new LocalStorage(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.item_staff_rank, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        if("2".equals(role_id) || "4".equals(role_id)){
            holder.moneyRL.setVisibility(View.GONE);
        }else{
            holder.moneyRL.setVisibility(View.VISIBLE);
        }

        final StaffRank staffRank = data.get(position);

        // The first three positions show cup drawables with no text; later rows show the 1-based
        // rank, for example position 3 shows "4.". Every branch sets both the text and the
        // background so that recycled rows are reset.
        if (position == 0) {
            holder.seqNumTV.setText("");
            holder.seqNumTV.setBackgroundResource(R.drawable.cup_first);
        } else if (position == 1) {
            holder.seqNumTV.setText("");
            holder.seqNumTV.setBackgroundResource(R.drawable.cup_second);
        } else if (position == 2) {
            holder.seqNumTV.setText("");
            holder.seqNumTV.setBackgroundResource(R.drawable.cup_third);
        } else {
            holder.seqNumTV.setText(position + 1 + ".");
            holder.seqNumTV.setBackgroundResource(R.color.theme_white);
        }

        holder.userNameTV.setText(staffRank.getUser_name());
        if (type == 1){
            holder.orderNumTV.setText("共" + staffRank.getOrder_num() + "单");
        }else{
            holder.orderNumTV.setText("共" + staffRank.getOrder_num() + "件");
        }
        // The formatted amount is split at the literal dot. "12.34" shows "￥12." and "34". Any
        // other split count, such as "12", shows "￥12." and "00".
        String sum = Utils.currencyFormatToYuan(staffRank.getOrder_sum());
        String[] split = sum.split("\\.");
        if(split != null && split.length == 2){
            String sum_int = split[0];
            String sum_point = split[1];

            Log.e("sum","总数--"+ sum);
            Log.e("sum","整数部分--"+ sum_int);
            Log.e("sum","小数部分--"+ sum_point);
            Log.e("sum","整体--"+ sum_int+"." + sum_point);

            holder.orderPaySumTV.setText("￥"+ sum_int+".");
            holder.orderPaySumTV2.setText(sum_point);
        }else{
            holder.orderPaySumTV.setText("￥"+ sum + ".");
            holder.orderPaySumTV2.setText("00");
        }


        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Role "4" can see rows but tapping them does nothing.
                if(!"4".equals(role_id)){
                    if (type == 1){
                        Bundle bundle = new Bundle();
                        bundle.putString("user_name",staffRank.getUser_name());
                        bundle.putString("select_time", selectDate);
                        bundle.putString("user_id",staffRank.getUser_id());
                        bundle.putString("title","详情");
                        // This is the position from bind time; it is passed on as is.
                        bundle.putInt("position",position);
                        bundle.putLong("sum",staffRank.getOrder_sum());
                        bundle.putInt("num",staffRank.getOrder_num());
                        Intent intent = new Intent();
                        intent.setClass(activity,OrderListUserActivity.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);

                    }else{
                        Bundle bundle = new Bundle();
                        bundle.putString("select_time", selectDate);
                        bundle.putString("user_name",staffRank.getUser_name());
                        bundle.putString("user_id",staffRank.getUser_id());
                        bundle.putString("title","详情");
                        bundle.putInt("position",position);
                        bundle.putLong("sum",staffRank.getOrder_sum());
                        bundle.putInt("num",staffRank.getOrder_num());
                        Intent intent = new Intent();
                        intent.setClass(activity,OrderListEmployeeActivity.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }



                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Only stores the date; it is read when a row is tapped.
     */
    public void setSelectTime(String selectDate) {
        this.selectDate = selectDate;
        Log.e("selectDate", ""+ selectDate);
    }

    /**
     * Caches the row views found in item_staff_rank so onBindViewHolder can skip the lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView seqNumTV;
        TextView userNameTV;
        TextView orderNumTV;
        TextView orderPaySumTV;
        TextView orderPaySumTV2;
        LinearLayout itemLayout;
        RelativeLayout moneyRL;

        public ViewHolder(View itemView) {
            super(itemView);
            seqNumTV = (TextView) itemView.findViewById(R.id.seqNumTV);
            userNameTV = (TextView) itemView.findViewById(R.id.userNameTV);
            orderNumTV = (TextView) itemView.findViewById(R.id.orderNumTV);
            orderPaySumTV = (TextView) itemView.findViewById(R.id.orderPaySumTV);
            orderPaySumTV2 = (TextView) itemView.findViewById(R.id.orderPaySumTV2);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.itemLayout);
            moneyRL = (RelativeLayout) itemView.findViewById(R.id.moneyRL);

        }
    }
}
