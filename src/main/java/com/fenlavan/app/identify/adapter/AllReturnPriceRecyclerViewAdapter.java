/*
 * Lists return-payment orders, each row showing order number, amounts, invoice state and creator,
 * plus an expandable nested ListView of its sub-orders. Expansion state lives in each entity's
 * showListFlag: tapping the header flips it and asks the fragment's adapter to rebind, and binding
 * turns the flag into the arrow icon and the nested list's visibility. Each bind builds a new
 * PartAllReturnPriceListviewAdapter and sizes the nested ListView from its children through
 * SetListViewHight.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.finance.AllReturnPriceFragment;
import com.fenlavan.app.identify.entify.AllReturnPriceEntify;
import com.fenlavan.app.identify.util.SetListViewHight;

import java.text.DecimalFormat;
import java.util.List;

public class AllReturnPriceRecyclerViewAdapter extends RecyclerView.Adapter<AllReturnPriceRecyclerViewAdapter.ViewHolder>{

    private List<AllReturnPriceEntify> data;
    private Activity activity;
    /**
     * The click handler refreshes through fragment.adapter rather than this adapter, so the
     * fragment must have assigned that field before any header is tapped.
     */
    private AllReturnPriceFragment fragment;

    public AllReturnPriceRecyclerViewAdapter(Activity activity, List<AllReturnPriceEntify> data, AllReturnPriceFragment fragment) {
        this.data = data;
        this.activity = activity;
        this.fragment = fragment;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        private ListView lvPartAllReturnPriceItem;
        private LinearLayout llShowListPartAllReturnPriceItem;
        private ImageView ivShowListPartAllReturnPriceItem;
        private TextView tvBtnPartAllReturnPriceItem,tvRetPriIdPartAllRetPriItem,tvOrderAmountReturnPrice
                ,tvOrderGetReturnPrice,tvOrderReturnPriceTime,tvFpFlagPartAllReturnPriItem,tvNamePeoplePartAllRetPriItem;
        public ViewHolder(View view) {
            super(view);

            lvPartAllReturnPriceItem = (ListView) view.findViewById(R.id.lvPartAllReturnPriceItem);
            llShowListPartAllReturnPriceItem = (LinearLayout) view.findViewById(R.id.llShowListPartAllReturnPriceItem);
            ivShowListPartAllReturnPriceItem = (ImageView) view.findViewById(R.id.ivShowListPartAllReturnPriceItem);
            tvBtnPartAllReturnPriceItem = (TextView) view.findViewById(R.id.tvBtnPartAllReturnPriceItem);
            tvRetPriIdPartAllRetPriItem = (TextView) view.findViewById(R.id.tvRetPriIdPartAllRetPriItem);
            tvOrderAmountReturnPrice = (TextView) view.findViewById(R.id.tvOrderAmountReturnPrice);
            tvOrderGetReturnPrice = (TextView) view.findViewById(R.id.tvOrderGetReturnPrice);
            tvOrderReturnPriceTime = (TextView) view.findViewById(R.id.tvOrderReturnPriceTime);
            tvFpFlagPartAllReturnPriItem = (TextView) view.findViewById(R.id.tvFpFlagPartAllReturnPriItem);
            tvNamePeoplePartAllRetPriItem = (TextView) view.findViewById(R.id.tvNamePeoplePartAllRetPriItem);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_part_all_return_price, parent,false);
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        DecimalFormat df = new DecimalFormat("0.00");

        // The edit button is hidden on every bind, so the label set next is never seen.
        holder.tvBtnPartAllReturnPriceItem.setVisibility(View.GONE);  //是否显示编辑按钮
        holder.tvBtnPartAllReturnPriceItem.setText("编辑已回款");

        holder.tvRetPriIdPartAllRetPriItem.setText(data.get(position).getPay_bind_order_no());
        // Amounts are hundredths shown with two decimals, e.g. an all_amount of 250000 shows
        // "2500.00".
        holder.tvOrderAmountReturnPrice.setText(df.format(data.get(position).getAll_amount()/100.0));
        holder.tvOrderGetReturnPrice.setText(df.format(data.get(position).getActual_amount()/100.0));
        holder.tvOrderReturnPriceTime.setText(df.format(data.get(position).getAll_quality()/100.0));
        //是否开发票   getIs_invoice：0不开发票，其他---开发票
        if (data.get(position).getIs_invoice()==0){
            holder.tvFpFlagPartAllReturnPriItem.setText("未开发票");
        }else {
            holder.tvFpFlagPartAllReturnPriItem.setText("已开发票");
        }
        holder.tvNamePeoplePartAllRetPriItem.setText(data.get(position).getCreate_username());

        //判断是否显示回款单的子单
        if (data.get(position).isShowListFlag()){
            holder.ivShowListPartAllReturnPriceItem.setImageResource(R.drawable.arrow_up_blue);
        }else {
            holder.ivShowListPartAllReturnPriceItem.setImageResource(R.drawable.arrow_down_blue);
        }

        //显示回款单的子单
        if (data.get(position).getOrderList()!=null && data.get(position).getOrderList().size()>0){
            if (data.get(position).isShowListFlag()){
                holder.lvPartAllReturnPriceItem.setVisibility(View.VISIBLE);
            }else {
                holder.lvPartAllReturnPriceItem.setVisibility(View.GONE);
            }
            // The nested adapter gets the sub-order list and this row's order number; the height
            // is measured after the adapter is set so it counts the new rows.
            PartAllReturnPriceListviewAdapter partAllReturnPriceListviewAdapter = new PartAllReturnPriceListviewAdapter(activity
                    ,data.get(position).getOrderList(),data.get(position).getPay_bind_order_no());
            holder.lvPartAllReturnPriceItem.setAdapter(partAllReturnPriceListviewAdapter);
            //设置listview的高度
            SetListViewHight.setListViewHeightBasedOnChildren(holder.lvPartAllReturnPriceItem);
        }else {
            holder.lvPartAllReturnPriceItem.setVisibility(View.GONE);
        }

        holder.llShowListPartAllReturnPriceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing the flag on the entity ties the expanded state to the data rather than
                // to the recycled holder.
                data.get(position).setShowListFlag(!data.get(position).isShowListFlag());
                // notifyDataSetChanged rebinds every row, which rebuilds each nested adapter and
                // re-measures each nested list.
                fragment.adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

}
