/*
 * Lists sale types ranked by position, each row showing a colour swatch, name, percentage and
 * order count, with a grand total under the last row. Rows come from saleInfo.getTypeList().
 * setSaleInfo swaps both the info and the list but does not notify, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.entify.SaleInfo;
import com.fenlavan.app.identify.entify.SaleType;

import java.util.List;

public class SaleRecyclerViewAdapter extends RecyclerView.Adapter<SaleRecyclerViewAdapter.ViewHolder> {
    private List<SaleType> data;
    private Activity activity;
    private SaleInfo saleInfo;

    public SaleRecyclerViewAdapter(Activity activity, SaleInfo saleInfo) {
        this.activity = activity;
        this.data = saleInfo.getTypeList();
        this.saleInfo = saleInfo;
    }

    public void setSaleInfo(SaleInfo saleInfo) {
        this.saleInfo = saleInfo;
        this.data = saleInfo.getTypeList();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_sale, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SaleType saleType = data.get(position);
        // The first three rows show a cup drawable and blank text. From the fourth row on, the
        // text is the position plus one, so position 3 reads 4. There, the white background
        // replaces any cup left on a recycled holder.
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
            holder.seqNumTV.setText((position + 1) + ".");
            holder.seqNumTV.setBackgroundResource(R.color.theme_white);
        }

        holder.colorTV.setBackgroundColor(saleType.getColor());
        holder.typeNameTV.setText(saleType.getType_name());
        holder.typePercentTV.setText(saleType.getTypePercent());
        // The empty-string prefix passes text; a bare int would be taken as a string resource id.
        holder.orderNumTV.setText("" + saleType.getTypeOrder());

        // Only the last row shows the total from getOrderAll. With five types that is position 4;
        // with a single type, that row gets both the first cup and the total.
        if (position == data.size() - 1) {
            holder.totalSumTV.setVisibility(View.VISIBLE);
            holder.totalSumTV.setText("总计：" + saleInfo.getOrderAll() + "单");
        } else {
            // Hiding and clearing here removes a total left on a recycled holder.
            holder.totalSumTV.setVisibility(View.GONE);
            holder.totalSumTV.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView seqNumTV, colorTV, typePercentTV, orderNumTV, typeNameTV, totalSumTV;

        public ViewHolder(View itemView) {
            super(itemView);
            seqNumTV = (TextView) itemView.findViewById(R.id.seqNumTV);
            colorTV = (TextView) itemView.findViewById(R.id.colorTV);
            typePercentTV = (TextView) itemView.findViewById(R.id.typePercentTV);
            orderNumTV = (TextView) itemView.findViewById(R.id.orderNumTV);
            typeNameTV = (TextView) itemView.findViewById(R.id.typeNameTV);
            totalSumTV = (TextView) itemView.findViewById(R.id.totalSumTV);
        }
    }
}
