/*
 * Shows orders awaiting collection in a list with a selectable checkbox per row. Monetary fields
 * are stored as hundredths and shown divided by 100 with two decimals. Toggling a row's checkbox
 * updates the entity's checkFlag and then calls the owning fragment's setItemCheckChange, so the
 * fragment can react to the current selection held in the shared list. Tapping the details area
 * opens ReturnPriceOrderActivity with the order id.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.finance.CompanyWaitReceivablesFragment;
import com.fenlavan.app.identify.activity.finance.ReturnPriceOrderActivity;
import com.fenlavan.app.identify.entify.CompanyWaitReceivablesEntify;

import java.text.DecimalFormat;
import java.util.List;

public class CompanyWaitReceivablesRecyclerViewAdapter extends RecyclerView.Adapter<CompanyWaitReceivablesRecyclerViewAdapter.ViewHolder> {

    /**
     * Same list the fragment holds; checkFlag changes made here are visible to it directly.
     */
    private List<CompanyWaitReceivablesEntify> data;
    private Activity activity;

    /**
     * Notified after every checkbox toggle; all such clicks depend on it being non-null.
     */
    private CompanyWaitReceivablesFragment fragment;

    public CompanyWaitReceivablesRecyclerViewAdapter(Activity activity, List<CompanyWaitReceivablesEntify> data, CompanyWaitReceivablesFragment fragment) {
        this.data = data;
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_company_wait_receivables, parent, false);
        //创建一个ViewHolder
        CompanyWaitReceivablesRecyclerViewAdapter.ViewHolder viewHolder = new CompanyWaitReceivablesRecyclerViewAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CompanyWaitReceivablesRecyclerViewAdapter.ViewHolder holder, final int position) {

        DecimalFormat df = new DecimalFormat("0.00");//格式化小数点

        holder.tvNameComWaitRecItem.setText(data.get(position).getType_name());
        holder.orderIdComWaitRecItem.setText(data.get(position).getOrder_num());
        // The cast makes the division floating-point rather than integer, so for example 12345
        // shows as "123.45" and 5 as "0.05".
        holder.tvYingShowWaitReceivables.setText("" + df.format((double) data.get(position).getAdvance() / 100));
        holder.tvYiShouWaitReceivables.setText("" + df.format((double) data.get(position).getQuality() / 100));//已收
        holder.tvOrderAmountWaitReceivables.setText("" + df.format((double) data.get(position).getProceedsSum() / 100));
        holder.tvAmountComWaitRecItem.setText("" + df.format((double) data.get(position).getTotal_amount() / 100));//待收

        holder.tvDateComWaitRec.setText(data.get(position).getSort_time());
        // The icon is rebuilt from the entity on every bind, so recycled rows show their own
        // selection state.
        if (data.get(position).isCheckFlag()) {
            holder.ivCheckComWaitRecItem.setImageResource(R.drawable.company_finance_select);
        } else {
            holder.ivCheckComWaitRecItem.setImageResource(R.drawable.company_finance_unselect);
        }

        holder.llOrderDetailsCpyWaitReabesItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent orderDetailsIntent = new Intent(activity, ReturnPriceOrderActivity.class);
                // The details screen receives the order id under the "orderId" key.
                orderDetailsIntent.putExtra("orderId", data.get(position).getOrder_id());
                activity.startActivity(orderDetailsIntent);
            }
        });

        holder.llCheckComWaitRecItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch sets the icon, then the flag, then notifies the fragment; the flag
                // is written before the notify so the fragment reads the new selection.
                if (data.get(position).isCheckFlag()) {
                    holder.ivCheckComWaitRecItem.setImageResource(R.drawable.company_finance_unselect);
                    data.get(position).setCheckFlag(false);
                    fragment.setItemCheckChange();
                } else {
                    holder.ivCheckComWaitRecItem.setImageResource(R.drawable.company_finance_select);
                    data.get(position).setCheckFlag(true);
                    fragment.setItemCheckChange();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the row's views once per inflated layout; the order of lookups does not matter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView orderIdComWaitRecItem;//订单编号
        private LinearLayout llCheckComWaitRecItem;
        private LinearLayout llOrderDetailsCpyWaitReabesItem;//查看订单详情
        private ImageView ivCheckComWaitRecItem;//选中状态
        private TextView tvDateComWaitRec;
        private TextView tvNameComWaitRecItem;
        private TextView tvOrderAmountWaitReceivables;
        private TextView tvAmountComWaitRecItem;
        private TextView tvYiShouWaitReceivables;//已收金额
        private TextView tvYingShowWaitReceivables;//定金

        public ViewHolder(View itemView) {
            super(itemView);

            llOrderDetailsCpyWaitReabesItem = (LinearLayout) itemView.findViewById(R.id.llOrderDetailsCpyWaitReabesItem);
            llCheckComWaitRecItem = (LinearLayout) itemView.findViewById(R.id.llCheckComWaitRecItem);
            ivCheckComWaitRecItem = (ImageView) itemView.findViewById(R.id.ivCheckComWaitRecItem);
            tvNameComWaitRecItem = (TextView) itemView.findViewById(R.id.tvNameComWaitRecItem);
            orderIdComWaitRecItem = (TextView) itemView.findViewById(R.id.orderIdComWaitRecItem);
            tvYingShowWaitReceivables = (TextView) itemView.findViewById(R.id.tvYingShowWaitReceivables);
            tvYiShouWaitReceivables = (TextView) itemView.findViewById(R.id.tvYiShouWaitReceivables);
            tvOrderAmountWaitReceivables = (TextView) itemView.findViewById(R.id.tvOrderAmountWaitReceivables);
            tvDateComWaitRec = (TextView) itemView.findViewById(R.id.tvDateComWaitRec);
            tvAmountComWaitRecItem = (TextView) itemView.findViewById(R.id.tvAmountComWaitRecItem);
        }
    }
}
