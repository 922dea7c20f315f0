/*
 * Lists settled customer bills. Each row shows who created it, the type names with a trailing "、"
 * removed, the total formatted through Utils.currencyFormatToYuan with a ¥ prefix, the payment
 * date, and an icon chosen by is_quality. The payment label text can be replaced by the caller.
 * Tapping a row opens OrderDetailActivity with the customer id, the order id, a fixed type of 2
 * and the row's is_quality.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.order.OrderDetailActivity;
import com.fenlavan.app.identify.entify.CustBillFinish;
import com.fenlavan.app.identify.util.DateFormat;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.SuperTextView;

import java.util.List;

public class CustBillFinishRecyclerViewAdapter extends RecyclerView.Adapter<CustBillFinishRecyclerViewAdapter.ViewHolder> {

    private List<CustBillFinish> data;

    private Activity activity;
    /**
     * Fixed for the adapter's lifetime and sent with every row's click, so all rows belong to one
     * customer.
     */
    private String cust_id = "";
    /**
     * Scratch value overwritten during each bind; it only ever holds the most recently bound row's
     * name.
     */
    private String subType;

    /**
     * Read at bind time, so a change through setPayTextStr shows only on rows bound afterwards
     * unless the adapter is notified.
     */
    private String payTextStr = "待收款";

    public CustBillFinishRecyclerViewAdapter(Activity activity, List<CustBillFinish> data,String cust_id) {
        this.activity = activity;
        this.data = data;
        this.cust_id=cust_id;
    }

    public void setPayTextStr(String payTextStr) {
        this.payTextStr = payTextStr;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_cust_bill, parent, false);
        //创建一个ViewHolder
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final CustBillFinish custBill = data.get(position);

        holder.addUserTV.setText("录：" + custBill.getCreateUserName());
        String type_name = custBill.getType_name();
        // Strips one trailing separator, for example "A、B、" becomes "A、B"; a name without one is
        // shown unchanged.
        boolean withDot = type_name.endsWith("、");
        if (withDot) {
            subType = type_name.substring(0, type_name.length()
                    - 1);
        } else {
            subType = type_name;
        }
        holder.projectNameTV.setText(subType);
        // The total is turned into a string before Utils formats it, then prefixed with the yuan
        // sign.
        holder.payAmountTV.setText("¥" + Utils.currencyFormatToYuan(String.valueOf(custBill.getTotal_amount())));

        holder.finishDateTV.setText(DateFormat.formatDateByType(custBill.getPay_time(), 5));

        holder.dateSTV.setLeftString("结款日期");
        // The icon is made visible on every bind; is_quality 0 selects the quality icon and any
        // other value selects the clear icon.
        holder.clearIV.setVisibility(View.VISIBLE);
        if (custBill.getIs_quality() == 0){
            holder.clearIV.setBackgroundResource(R.drawable.icon_quality);

        }else {
            holder.clearIV.setBackgroundResource(R.drawable.icon_clear);

        }

       holder.payText.setLeftString(payTextStr);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("cust_id", cust_id);
                bundle.putString("order_id", custBill.getOrder_id());
                // type is always 2 for this list, and is_quality is passed through unchanged from
                // the bill.
                bundle.putInt("type", 2);
                bundle.putInt("is_quality", custBill.getIs_quality());
                intent.putExtras(bundle);
                intent.setClass(activity, OrderDetailActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        SuperTextView dateSTV, payText;
        TextView addUserTV, projectNameTV, payAmountTV, finishDateTV;
        ImageView clearIV;
        LinearLayout itemLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            dateSTV = (SuperTextView) itemView.findViewById(R.id.dateSTV);
            payText = (SuperTextView) itemView.findViewById(R.id.payText);
            addUserTV = (TextView) itemView.findViewById(R.id.addUserTV);
            projectNameTV = (TextView) itemView.findViewById(R.id.projectNameTV);
            payAmountTV = (TextView) itemView.findViewById(R.id.payAmountTV);
            finishDateTV = (TextView) itemView.findViewById(R.id.finishDateTV);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.itemLayout);
            clearIV = (ImageView) itemView.findViewById(R.id.clearIV);
        }
    }
}
