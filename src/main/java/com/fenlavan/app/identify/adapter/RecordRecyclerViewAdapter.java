/*
 * Lists payment records, each row showing its amount in yuan, its record time formatted by
 * DateFormat with style 3, and a label for its money type. Rows are read from the public data
 * list, which callers may change or replace before notifying the adapter.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.entify.Record;
import com.fenlavan.app.identify.util.DateFormat;
import com.fenlavan.app.identify.util.Utils;

import java.util.List;

public class RecordRecyclerViewAdapter extends RecyclerView.Adapter<RecordRecyclerViewAdapter.ViewHolder> {
    public List<Record> data;
    private Activity activity;

    public RecordRecyclerViewAdapter(Activity activity, List<Record> data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Record record = data.get(position);
        // The amount passes through Utils.currencyFormatToYuan before the yuan suffix is added.
        holder.amountTV.setText(Utils.currencyFormatToYuan(record.getAmount()) + "元");
        holder.recordTimeTV.setText(DateFormat.formatDateByType(record.getRecord_time(), 3));
        // Type 1 is labelled as money collected, 2 as an advance payment and 3 as a warranty
        // deposit; no other value sets any text.
        if (record.getMoney_type() == 1) {
            holder.billDateStrTV.setText("回款");
        } else if (record.getMoney_type() == 2) {
            holder.billDateStrTV.setText("预付款");
        } else if (record.getMoney_type() == 3) {
            holder.billDateStrTV.setText("质保金");
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView recordTimeTV, amountTV, billDateStrTV;

        public ViewHolder(View itemView) {
            super(itemView);
            billDateStrTV = (TextView) itemView.findViewById(R.id.billDateStrTV);
            amountTV = (TextView) itemView.findViewById(R.id.amountTV);
            recordTimeTV = (TextView) itemView.findViewById(R.id.recordTimeTV);
        }
    }
}
