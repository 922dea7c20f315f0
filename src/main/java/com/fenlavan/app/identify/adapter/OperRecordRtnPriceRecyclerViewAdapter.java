/*
 * Shows the history of add, change and delete operations on payment records as RecyclerView rows.
 * onBindViewHolder reads operation_type for the entry at each position and picks which labels,
 * badges and amount rows to show. It fills the operator name and the formatted create time for
 * every entry. Amounts come from the entry as whole numbers of hundredths and are shown with two
 * decimals. The holder's views are reused across rows, so each branch sets the visibility of every
 * section it controls.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.entify.OperRecordRtnPriceEntify;
import com.fenlavan.app.identify.util.DateFormat;

import java.text.DecimalFormat;
import java.util.List;

public class OperRecordRtnPriceRecyclerViewAdapter extends RecyclerView.Adapter<OperRecordRtnPriceRecyclerViewAdapter.ViewHolder> {

    private List<OperRecordRtnPriceEntify> data;

    private Activity activity;

    public OperRecordRtnPriceRecyclerViewAdapter(Activity activity, List<OperRecordRtnPriceEntify> data) {
        this.data = data;
        this.activity = activity;

    }

    @Override
    public OperRecordRtnPriceRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_oper_record_rtn_price, parent, false);
        return new OperRecordRtnPriceRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A new formatter per bind that always prints two decimals, so 5 becomes "5.00".
        DecimalFormat df = new DecimalFormat("0.00");
        // Type 1 shows the "新增" badge on green, the new amount and the discount, and hides the
        // before/after block. Types 1 to 4 are handled here. For any other value no branch runs,
        // so the recycled views keep what the previous binding set, and only the name and date
        // below are updated.
        if(data.get(position).getOperation_type() == 1){ //-- 1 增加 2 修改 3 删除
            holder.llqnmd.setVisibility(View.GONE);
            holder.tvTitReturnPriceOperRecRtnPriItem.setText("回款 : ");
            holder.tvTitReturnPriceOperRecRtnPriItem.setVisibility(View.VISIBLE);
            holder.llTypeBeforeOperRecRtnPriItem.setVisibility(View.VISIBLE);
            holder.tvTypeOperRecRtnPriItem.setText("新增");
            holder.tvTypeOperRecRtnPriItem.setBackgroundResource(R.drawable.oper_record_rtn_price_green);
            holder.llDitsPriceOperRecRtnPriItem.setVisibility(View.VISIBLE);
            // The amount is cast to double before dividing, which keeps the fraction: 12345 gives
            // 123.45, shown as "123.45". Integer division would give 123.
            holder.tvPriceOperRecRtnPriItem.setText(df.format((double)data.get(position).getAmount()/100));
            holder.tvDiscountsPriceOperRecRtnPriItem.setText(df.format((double)data.get(position).getDiscounts()/100));
        }else if(data.get(position).getOperation_type() == 2){
            holder.llqnmd.setVisibility(View.VISIBLE);
            holder.tvTitReturnPriceOperRecRtnPriItem.setText("回款 : ");
            holder.tvTitReturnPriceOperRecRtnPriItem.setVisibility(View.GONE);
            holder.llTypeBeforeOperRecRtnPriItem.setVisibility(View.VISIBLE);
            holder.tvTypeOperRecRtnPriItem.setText("修改");
            holder.tvPriceOperRecRtnPriItem.setText(df.format((double)data.get(position).getAmount()/100));
            holder.tvPriceBeforeOperRecRtnPriItem.setText(df.format((double)data.get(position).getOld_amount()/100));
            holder.tvTypeOperRecRtnPriItem.setBackgroundResource(R.drawable.oper_record_rtn_price_yellow);
            holder.llDitsPriceOperRecRtnPriItem.setVisibility(View.GONE);
        }else if(data.get(position).getOperation_type() == 3) {
            holder.llqnmd.setVisibility(View.GONE);
            holder.tvTitReturnPriceOperRecRtnPriItem.setText("回款 : ");
            holder.tvPriceOperRecRtnPriItem.setText(df.format((double)data.get(position).getAmount()/100));
            holder.tvTitReturnPriceOperRecRtnPriItem.setVisibility(View.VISIBLE);
            holder.llTypeBeforeOperRecRtnPriItem.setVisibility(View.VISIBLE);
            holder.tvTypeOperRecRtnPriItem.setText("删除");
            holder.tvTypeOperRecRtnPriItem.setBackgroundResource(R.drawable.oper_record_rtn_price_red);
            holder.llDitsPriceOperRecRtnPriItem.setVisibility(View.VISIBLE);
            holder.tvDiscountsPriceOperRecRtnPriItem.setText(df.format((double)data.get(position).getDiscounts()/100));
        }else if(data.get(position).getOperation_type() == 4){
            holder.llqnmd.setVisibility(View.GONE);

            holder.tvTitReturnPriceOperRecRtnPriItem.setVisibility(View.VISIBLE);
            holder.llTypeBeforeOperRecRtnPriItem.setVisibility(View.VISIBLE);
            holder.tvTypeOperRecRtnPriItem.setText("新增");
            holder.tvPriceOperRecRtnPriItem.setText(df.format((double)data.get(position).getAdvance()/100));
            holder.tvTypeOperRecRtnPriItem.setBackgroundResource(R.drawable.oper_record_rtn_price_green);

            holder.tvTitReturnPriceOperRecRtnPriItem.setText("预付款 : ");
            holder.llDitsPriceOperRecRtnPriItem.setVisibility(View.GONE);
        }


        // These two fields are set for every entry, whatever its type. The date comes from
        // DateFormat with format type 3.
        holder.tvNameOperRecRtnPriItem.setText(data.get(position).getCreate_username());
        holder.tvDateOperRecRtnPriItem.setText(DateFormat.formatDateByType(data.get(position).getCreate_time(), 3));


    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the row's views. The before/after and discount containers are toggled per operation
     * type instead of being inflated separately.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTypeOperRecRtnPriItem;

        private LinearLayout llTypeBeforeOperRecRtnPriItem;

        private TextView tvPriceBeforeOperRecRtnPriItem;

        private TextView tvPriceOperRecRtnPriItem;

        private TextView tvNameOperRecRtnPriItem;

        private TextView tvDateOperRecRtnPriItem;

        private TextView tvDiscountsPriceOperRecRtnPriItem;
        private LinearLayout llDitsPriceOperRecRtnPriItem;

        private TextView tvTitReturnPriceOperRecRtnPriItem;
        /**
         * Container for the previous amount, shown only for operation type 2.
         */
        private LinearLayout llqnmd;

        public ViewHolder(View itemView) {
            super(itemView);
            // 新增、修改、删除
            tvTypeOperRecRtnPriItem = (TextView) itemView.findViewById(R.id.tvTypeOperRecRtnPriItem);
            // 修改时先前的价格 layout
            llTypeBeforeOperRecRtnPriItem = (LinearLayout) itemView.findViewById(R.id.llTypeBeforeOperRecRtnPriItem);
            // 修改时修改前的价格
            tvPriceBeforeOperRecRtnPriItem = (TextView) itemView.findViewById(R.id.tvPriceBeforeOperRecRtnPriItem);
            // 新增或修改的价格
            tvPriceOperRecRtnPriItem = (TextView) itemView.findViewById(R.id.tvPriceOperRecRtnPriItem);
            // 操作人的名字
            tvNameOperRecRtnPriItem = (TextView) itemView.findViewById(R.id.tvNameOperRecRtnPriItem);
            // 操作时间
            tvDateOperRecRtnPriItem = (TextView) itemView.findViewById(R.id.tvDateOperRecRtnPriItem);
            // 折扣
            tvDiscountsPriceOperRecRtnPriItem = (TextView) itemView.findViewById(R.id.tvDiscountsPriceOperRecRtnPriItem);

            // 折扣布局
            llDitsPriceOperRecRtnPriItem = (LinearLayout) itemView.findViewById(R.id.llDitsPriceOperRecRtnPriItem);

            // Title in front of the amount, set to "回款 : " for types 1 to 3 and to "预付款 : " for
            // type 4.
            tvTitReturnPriceOperRecRtnPriItem = (TextView) itemView.findViewById(R.id.tvTitReturnPriceOperRecRtnPriItem);

            llqnmd = (LinearLayout) itemView.findViewById(R.id.llqnmd);
        }
    }
}
