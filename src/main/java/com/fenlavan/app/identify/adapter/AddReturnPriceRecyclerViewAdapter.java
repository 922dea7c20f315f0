/*
 * Shows a list of return-payment entries, each row switching between a read-only line and an edit
 * line with an amount field. Amounts are stored as hundredths and shown with two decimals. Edits
 * and deletions are not applied here but reported by position to the hosting
 * AddReturnPriceActivity, with 1 for confirm and 2 for delete, so the activity passed in must be
 * that class. Every bind resets the row to display mode.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.finance.AddReturnPriceActivity;
import com.fenlavan.app.identify.entify.AddReturnPriceEntify;
import com.fenlavan.app.identify.util.DateFormat;

import java.text.DecimalFormat;
import java.util.List;

public class AddReturnPriceRecyclerViewAdapter extends RecyclerView.Adapter<AddReturnPriceRecyclerViewAdapter.ViewHolder>{

    /**
     * The list is shared with the caller and only read here, so the caller must notify the adapter
     * after changing it.
     */
    private List<AddReturnPriceEntify> data;
    private Activity activity;

    public AddReturnPriceRecyclerViewAdapter(Activity activity, List<AddReturnPriceEntify> data) {
        this.data = data;
        this.activity = activity;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout llShowAddReturnPriceItem,llEditAddReturnPriceItem;
        private TextView tvEditAddReturnPrice;
        private TextView tvConfirmAddReturnPrice;
        private ImageView ivDelAddReturnPriceItem;
        private TextView tvReturnPriceAddReturnPriceItem;
        private EditText etReturnPriceAddReturnPriceItem;
        private TextView tvDateAddReturnPriceItem,tvDateEditAddReturnPriceItem;

        public ViewHolder(View view) {
            super(view);
            llShowAddReturnPriceItem = (LinearLayout) view.findViewById(R.id.llShowAddReturnPriceItem);
            llEditAddReturnPriceItem = (LinearLayout) view.findViewById(R.id.llEditAddReturnPriceItem);
            tvEditAddReturnPrice = (TextView) view.findViewById(R.id.tvEditAddReturnPrice);
            tvConfirmAddReturnPrice = (TextView) view.findViewById(R.id.tvConfirmAddReturnPrice);
            ivDelAddReturnPriceItem = (ImageView) view.findViewById(R.id.ivDelAddReturnPriceItem);
            tvReturnPriceAddReturnPriceItem = (TextView) view.findViewById(R.id.tvReturnPriceAddReturnPriceItem);
            etReturnPriceAddReturnPriceItem = (EditText) view.findViewById(R.id.etReturnPriceAddReturnPriceItem);
            tvDateAddReturnPriceItem = (TextView) view.findViewById(R.id.tvDateAddReturnPriceItem);
            tvDateEditAddReturnPriceItem = (TextView) view.findViewById(R.id.tvDateEditAddReturnPriceItem);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_add_return_price, parent,false);
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The amount is divided by 100.0 and formatted with two fixed decimals, e.g. 12345 becomes
        // "123.45" and 5 becomes "0.05"; the same text seeds the edit field so editing starts from
        // the shown value.
        DecimalFormat df = new DecimalFormat("0.00");
        holder.tvReturnPriceAddReturnPriceItem.setText(df.format(data.get(position).getBind_amount()/100.0));
        holder.etReturnPriceAddReturnPriceItem.setText(df.format(data.get(position).getBind_amount()/100.0));
        // A recycled holder may have been left in edit mode, so display mode is forced on every
        // bind.
        holder.llShowAddReturnPriceItem.setVisibility(View.VISIBLE);
        holder.llEditAddReturnPriceItem.setVisibility(View.GONE);
        // A null record time shows "暂无" in both the display and edit rows; otherwise both rows get
        // the same formatted date.
        if (data.get(position).getBind_record_time()!=null){
            holder.tvDateAddReturnPriceItem.setText(DateFormat.formatDateByType(data.get(position).getBind_record_time(),5));
            holder.tvDateEditAddReturnPriceItem.setText(DateFormat.formatDateByType(data.get(position).getBind_record_time(),5));
        }else {
            holder.tvDateAddReturnPriceItem.setText("暂无");
            holder.tvDateEditAddReturnPriceItem.setText("暂无");
        }

        holder.tvEditAddReturnPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.llShowAddReturnPriceItem.setVisibility(View.GONE);
                holder.llEditAddReturnPriceItem.setVisibility(View.VISIBLE);
            }
        });

        // The row returns to display mode before the value is reported, so it keeps showing the
        // old amount until the activity refreshes the list.
        holder.tvConfirmAddReturnPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.llShowAddReturnPriceItem.setVisibility(View.VISIBLE);
                holder.llEditAddReturnPriceItem.setVisibility(View.GONE);

                // The trimmed text is passed on as a string, without parsing, together with the
                // bound position.
                String price = holder.etReturnPriceAddReturnPriceItem.getText().toString().trim();
                ((AddReturnPriceActivity)activity).etReturnPrice(position,1,price);
            }
        });

        // Delete does not touch the list here; the activity receives the position and the value 2.
        holder.ivDelAddReturnPriceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AddReturnPriceActivity)activity).delReturnPrice(position,2);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
