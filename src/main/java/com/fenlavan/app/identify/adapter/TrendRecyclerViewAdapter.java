/*
 * Binds a list of FeeMonth records to rows of the item_trend layout, one row per month. Each row
 * shows the month label, a trend icon chosen from the record's trend code, and the month amount
 * run through Utils.currencyFormatToYuan with a yuan sign in front. The adapter keeps the caller's
 * list by reference, so the caller must notify it after changing that list.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.entify.FeeMonth;
import com.fenlavan.app.identify.util.Utils;

import java.util.List;

public class TrendRecyclerViewAdapter extends RecyclerView.Adapter<TrendRecyclerViewAdapter.ViewHolder> {
    private Activity activity;
    /**
     * The caller's list itself, not a copy; getItemCount and onBindViewHolder both read it
     * directly.
     */
    private List<FeeMonth> data;

    public TrendRecyclerViewAdapter(Activity activity, List<FeeMonth> data) {
        this.activity = activity;
        this.data = data;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView monthTV, monthAmountTV;
        ImageView trendIV;

        public ViewHolder(View itemView) {
            super(itemView);
            monthTV = (TextView) itemView.findViewById(R.id.monthTV);
            trendIV = (ImageView) itemView.findViewById(R.id.trendIV);
            monthAmountTV = (TextView) itemView.findViewById(R.id.monthAmountTV);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_trend, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FeeMonth feeMonth = data.get(position);

        holder.monthTV.setText(feeMonth.getMonth());

        // Trend code 1 selects the up drawable and 2 the down drawable; any other value, including
        // 0 or a negative number, falls through to the ping drawable, so a recycled row always
        // gets its icon replaced.
        int trend = feeMonth.getMonthTrend();
        if (trend == 1) {
            holder.trendIV.setImageResource(R.drawable.up);
        } else if (trend == 2) {
            holder.trendIV.setImageResource(R.drawable.down);
        } else {
            holder.trendIV.setImageResource(R.drawable.ping);
        }

        holder.monthAmountTV.setText("￥" + Utils.currencyFormatToYuan(feeMonth.getMonthAmount()));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
