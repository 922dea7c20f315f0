/*
 * Shows one row per ReceiptCust with its name, order count and pending amount, and opens
 * CustBillActivity for the tapped customer. The isOverTime flag is read on every bind and picks
 * one of two modes: either every customer is shown with a red or blue left background, or only
 * overtime customers are shown, all in red. The flag is only read in onBindViewHolder, so a caller
 * that flips it through setOverTime must then call notifyDataSetChanged for the rows on screen to
 * change.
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
import com.fenlavan.app.identify.activity.cust.CustBillActivity;
import com.fenlavan.app.identify.entify.ReceiptCust;
import com.fenlavan.app.identify.util.Utils;

import java.util.List;

public class ReceiptRecyclerViewAdapter extends RecyclerView.Adapter<ReceiptRecyclerViewAdapter.ViewHolder> {
    private List<ReceiptCust> data;
    private Activity activity;
    /**
     * Filter mode: when true, rows whose is_overtime is not 1 are hidden, not removed, so
     * getItemCount still counts them.
     */
    private boolean isOverTime = false;

    public ReceiptRecyclerViewAdapter(Activity activity, List<ReceiptCust> data) {
        this.activity = activity;
        // The list is kept by reference, so a caller that changes it must notify the adapter
        // afterwards.
        this.data = data;
    }

    public boolean isOverTime() {
        return isOverTime;
    }

    public void setOverTime(boolean overTime) {
        isOverTime = overTime;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_receipt_cust, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ReceiptCust cust = data.get(position);
        holder.custNameTV.setText(cust.getCust_name());

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The extras carry the customer id, name and phone, plus is_billdate under the key
                // bill_type; the receiving screen must read these exact keys.
                bundle.putString("cust_id", cust.getCust_id());
                bundle.putString("cust_name", cust.getCust_name());
                bundle.putString("cust_phone", cust.getCust_phone());
                bundle.putInt("bill_type", cust.getIs_billdate());
                intent.putExtras(bundle);
                intent.setClass(activity, CustBillActivity.class);
                activity.startActivity(intent);
            }
        });

        // Prefixing an empty string turns the count into text; passing a bare int to setText would
        // look it up as a string resource id instead.
        holder.orderCntTV.setText("" + cust.getProceeds_order_cnt());
        //超时背景就是红色，未超时就是默认的背景；只看超时时隐藏未超时的项
        if (isOverTime()) {
            Log.e("over_time", "" + cust.getIs_overtime());
            if (cust.getIs_overtime() == 1) {
                holder.itemLeftLayout.setBackgroundResource(R.drawable.bg_round_red_left);
                holder.itemView.setVisibility(View.VISIBLE);
            } else {
                // The row view itself is hidden with GONE, so a recycled holder must be made
                // VISIBLE again, which the other branches do.
                holder.itemView.setVisibility(View.GONE);
            }
        } else {
            Log.e("over_time", "" + cust.getIs_overtime());
            holder.itemView.setVisibility(View.VISIBLE);
            // In this mode both cases set a background, so a recycled row never keeps the colour
            // of the customer it showed before.
            if (cust.getIs_overtime() == 1) {
                holder.itemLeftLayout.setBackgroundResource(R.drawable.bg_round_red_left);
            } else {
                holder.itemLeftLayout.setBackgroundResource(R.drawable.bg_round_blue_left);
            }
        }

        // The amount goes through Utils.currencyFormatToYuan and is shown as the sum still to be
        // collected, with a yuan suffix.
        holder.proceedsSumTV.setText("待收款：" + Utils.currencyFormatToYuan(cust.getProceedsSum()) + "元");
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView proceedsSumTV, orderCntTV, custNameTV;
        RelativeLayout itemLayout;
        LinearLayout itemLeftLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLeftLayout = (LinearLayout) itemView.findViewById(R.id.itemLeftLayout);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.itemLayout);
            proceedsSumTV = (TextView) itemView.findViewById(R.id.proceedsSumTV);
            orderCntTV = (TextView) itemView.findViewById(R.id.orderCntTV);
            custNameTV = (TextView) itemView.findViewById(R.id.custNameTV);
        }
    }
}
