/*
 * Shows the partial-repayment batches of a company finance screen, one card per batch with
 * amounts, invoice state, creator and a collapsible list of its orders. Each bind builds a nested
 * PartAllReturnPriceListviewAdapter for the batch's order list and then resizes the nested
 * ListView to fit inside the card. Tapping the header flips the batch's show flag on the model and
 * refreshes through the fragment's adapter. The add button opens AddReturnPriceActivity for that
 * batch, passing the company id.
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
import android.widget.ListView;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.finance.AddReturnPriceActivity;
import com.fenlavan.app.identify.activity.finance.CompanyFinanceActivity;
import com.fenlavan.app.identify.activity.finance.PartReturnPriceFragment;
import com.fenlavan.app.identify.entify.PartReturnPriceEntify;
import com.fenlavan.app.identify.util.SetListViewHight;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 部分回款列表适配器
 */

public class PartReturnPriceRecyclerViewAdapter extends RecyclerView.Adapter<PartReturnPriceRecyclerViewAdapter.ViewHolder> {
    private List<PartReturnPriceEntify> data;
    private Activity activity;
    private String companyId = "";

    private PartReturnPriceFragment fragment;

    public PartReturnPriceRecyclerViewAdapter(Activity activity,
                                              List<PartReturnPriceEntify> list, PartReturnPriceFragment fragment) {
        this.data = list;
        this.activity = activity;
        this.fragment = fragment;
        // The activity must be a CompanyFinanceActivity, or this cast throws ClassCastException;
        // the company id is read once here and reused for every add-repayment intent.
        this.companyId = ((CompanyFinanceActivity) activity).getCompanyId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_part_all_return_price, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Each stored value is divided by 100.00 and shown with exactly two decimals, e.g. 12345
        // shows as 123.45 and 5 as 0.05.
        DecimalFormat df = new DecimalFormat("0.00");
        holder.tvBtnPartAllReturnPriceItem.setText("继续添加回款");
        holder.tvRetPriIdPartAllRetPriItem.setText(data.get(position).getPay_bind_order_no());
        holder.tvOrderAmountReturnPrice.setText(df.format(data.get(position).getAll_amount() / 100.00));
        holder.tvOrderGetReturnPrice.setText(df.format(data.get(position).getActual_amount() / 100.00));
        holder.tvOrderReturnPriceTime.setText(df.format(data.get(position).getAll_quality() / 100.00));
        // Only an is_invoice of 0 shows the not-invoiced label; any other value shows invoiced.
        if (data.get(position).getIs_invoice() == 0) {
            holder.tvFpFlagPartAllReturnPriItem.setText("未开发票");
        } else {
            holder.tvFpFlagPartAllReturnPriItem.setText("已开发票");
        }
        holder.tvNamePeoplePartAllRetPriItem.setText(data.get(position).getCreate_username());
        // The arrow follows the per-item show flag, pointing up when expanded and down when
        // collapsed, and is set both ways because holders are recycled.
        if (data.get(position).isShowListFlag()) {
            holder.ivShowListPartAllReturnPriceItem.setImageResource(R.drawable.arrow_up_blue);
        } else {
            holder.ivShowListPartAllReturnPriceItem.setImageResource(R.drawable.arrow_down_blue);
        }
        // A null or empty order list keeps the nested ListView hidden whatever the flag says;
        // otherwise the flag alone decides its visibility.
        if (data.get(position).getOrderList() != null && data.get(position).getOrderList().size() > 0) {
            if (data.get(position).isShowListFlag()) {
                holder.lvPartAllReturnPriceItem.setVisibility(View.VISIBLE);
            } else {
                holder.lvPartAllReturnPriceItem.setVisibility(View.GONE);
            }
            // A new nested adapter is created on every bind, sharing the batch's order list and
            // batch number and passing the fragment so its remove links can call back.
            PartAllReturnPriceListviewAdapter adapter = new PartAllReturnPriceListviewAdapter(activity, data.get(position).getOrderList(), data.get(position).getPay_bind_order_no(), fragment);
            holder.lvPartAllReturnPriceItem.setAdapter(adapter);
            // Called after setAdapter so the helper measures the rows that the new adapter
            // supplies.
            SetListViewHight.setListViewHeightBasedOnChildren(holder.lvPartAllReturnPriceItem);
        } else {
            holder.lvPartAllReturnPriceItem.setVisibility(View.GONE);
        }
        holder.llShowListPartAllReturnPriceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped on the model item rather than the holder, so the state
                // survives recycling; the refresh goes through fragment.adapter, so the change
                // only shows if that field refers to the adapter holding data.
                data.get(position).setShowListFlag(!data.get(position).isShowListFlag());
                fragment.adapter.notifyDataSetChanged();
            }
        });
        holder.tvBtnPartAllReturnPriceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addReturnPriceIntent = new Intent(activity, AddReturnPriceActivity.class);
                addReturnPriceIntent.putExtra("payBindOrderNo", data.get(position).getPay_bind_order_no());
                // Extras carry the batch number, a flag of 0 and the company id read in the
                // constructor.
                addReturnPriceIntent.putExtra("flag", 0);
                addReturnPriceIntent.putExtra("companyId", companyId);
                activity.startActivity(addReturnPriceIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the card's views, looked up once per created row; the nested ListView keeps no adapter
     * of its own here, since each bind replaces it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ListView lvPartAllReturnPriceItem;
        private LinearLayout llShowListPartAllReturnPriceItem;
        private ImageView ivShowListPartAllReturnPriceItem;
        private TextView tvBtnPartAllReturnPriceItem,tvRetPriIdPartAllRetPriItem,tvOrderAmountReturnPrice,tvOrderGetReturnPrice,
                tvOrderReturnPriceTime;
        private TextView tvFpFlagPartAllReturnPriItem,tvNamePeoplePartAllRetPriItem;

        public ViewHolder(View itemView) {
            super(itemView);
            lvPartAllReturnPriceItem = (ListView) itemView.findViewById(R.id.lvPartAllReturnPriceItem);
            llShowListPartAllReturnPriceItem = (LinearLayout) itemView.findViewById(R.id.llShowListPartAllReturnPriceItem);
            ivShowListPartAllReturnPriceItem = (ImageView) itemView.findViewById(R.id.ivShowListPartAllReturnPriceItem);
            tvBtnPartAllReturnPriceItem = (TextView) itemView.findViewById(R.id.tvBtnPartAllReturnPriceItem);
            tvRetPriIdPartAllRetPriItem = (TextView) itemView.findViewById(R.id.tvRetPriIdPartAllRetPriItem);
            tvOrderAmountReturnPrice = (TextView) itemView.findViewById(R.id.tvOrderAmountReturnPrice);
            tvOrderGetReturnPrice = (TextView) itemView.findViewById(R.id.tvOrderGetReturnPrice);
            tvOrderReturnPriceTime = (TextView) itemView.findViewById(R.id.tvOrderReturnPriceTime);
            tvFpFlagPartAllReturnPriItem = (TextView) itemView.findViewById(R.id.tvFpFlagPartAllReturnPriItem);
            tvNamePeoplePartAllRetPriItem = (TextView) itemView.findViewById(R.id.tvNamePeoplePartAllRetPriItem);
        }
    }
}
