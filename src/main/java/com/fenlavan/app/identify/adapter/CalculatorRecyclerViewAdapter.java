/*
 * Renders each calculator product as a row with its name, a two-decimal price, a collapsible
 * detail section and a nested ListView of sub-items, all driven by fields of CalculatorXrvEntify.
 * The expanded flag and check count live on the entity, so rebinding a recycled holder restores
 * the row's state. Clicks on check-all and delete are passed to the hosting CalculatorActivity,
 * which owns the actual selection and deletion work; the adapter then only adjusts the check count
 * and the icon locally. The expand toggle flips the entity flag and asks the activity's adapter to
 * rebind everything.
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
import com.fenlavan.app.identify.activity.order.CalculatorActivity;
import com.fenlavan.app.identify.entify.CalculatorXrvEntify;
import com.fenlavan.app.identify.util.SetListViewHight;

import java.text.DecimalFormat;
import java.util.List;

public class CalculatorRecyclerViewAdapter extends RecyclerView.Adapter<CalculatorRecyclerViewAdapter.ViewHolder> {

    /**
     * Shared with the caller: bind reads each entry, and the click handlers change the expanded
     * flag and check count on these same objects.
     */
    private List<CalculatorXrvEntify> data;

    /**
     * Used for inflation and also cast to CalculatorActivity in every click handler, so passing
     * any other Activity type fails with ClassCastException on the first click.
     */
    private Activity activity;

    public CalculatorRecyclerViewAdapter(Activity activity, List<CalculatorXrvEntify> data) {
        this.data = data;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_calculator, parent, false);
        //创建一个ViewHolder
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tvProductName.setText(data.get(position).getName());
        // The "0.00" pattern always prints two decimals, for example 12.5 becomes "12.50" and 3
        // becomes "3.00".
        DecimalFormat df = new DecimalFormat("0.00");
        holder.tvProductPrice.setText("" + df.format(data.get(position).getPrice()));
        // Both branches set the arrow and the visibility, so a recycled holder never keeps the
        // previous row's expanded state.
        if (data.get(position).isGoneOrVisiable()) {
            holder.ivGoneOrVisiable.setImageResource(R.drawable.calculator_arrow_up);
            holder.llGoneOrVisiable.setVisibility(View.VISIBLE);
        } else {
            holder.ivGoneOrVisiable.setImageResource(R.drawable.calculator_arrow_down);
            holder.llGoneOrVisiable.setVisibility(View.GONE);
        }

        // A new item adapter is built on every bind and receives the parent entity along with its
        // sub-list; the height utility runs after setAdapter so it sees the new items.
        if (data.get(position).getList() != null && data.get(position).getList().size() > 0) {
            holder.lvCalculatorItem.setVisibility(View.VISIBLE);
            CalculatorItemListviewAdapter calculatorItemListviewAdapter = new CalculatorItemListviewAdapter(activity, data.get(position).getList(), data.get(position));
            holder.lvCalculatorItem.setAdapter(calculatorItemListviewAdapter);
            SetListViewHight.setListViewHeightBasedOnChildren(holder.lvCalculatorItem);

            // The check-all icon is checked only when every sub-item is checked and there is at
            // least one: 3 of 3 shows checked, while 2 of 3 or 0 shows unchecked.
            if(data.get(position).getList() == null || data.get(position).getCheckCount() == 0 || data.get(position).getCheckCount() != data.get(position).getList().size()) {
                holder.ivCheckAllItemCalculator.setImageResource(R.drawable.calculator_lv_uncheck);
            } else {
                holder.ivCheckAllItemCalculator.setImageResource(R.drawable.calculator_lv_checked);
            }
        } else {
            // With a null or empty sub-list the list is hidden and check-all is always shown
            // unchecked.
            holder.lvCalculatorItem.setVisibility(View.GONE);
            holder.ivCheckAllItemCalculator.setImageResource(R.drawable.calculator_lv_uncheck);
        }


        holder.llClickGoneOrVisiable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time; flipping the flag and notifying the
                // activity's adapter makes onBindViewHolder redraw the arrow and the section.
                data.get(position).setGoneOrVisiable(!data.get(position).isGoneOrVisiable());
                ((CalculatorActivity) activity).adapter.notifyDataSetChanged();
            }
        });

        holder.llCheckAllCalculatorItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This acts as a toggle: if all sub-items are checked it clears them, otherwise it
                // checks all, so 2 of 3 becomes all checked. The icon is set directly without a
                // rebind.
                if(data.get(position).getCheckCount() == data.get(position).getList().size()) {
                    ((CalculatorActivity) activity).productCheckAll(position, false);
                    holder.ivCheckAllItemCalculator.setImageResource(R.drawable.calculator_lv_uncheck);
                } else {
                    ((CalculatorActivity) activity).productCheckAll(position, true);
                    holder.ivCheckAllItemCalculator.setImageResource(R.drawable.calculator_lv_checked);
                }
            }
        });

        // The activity deletes the checked sub-items first; the count is then reset to 0 so the
        // check-all icon matches the emptied selection.
        holder.llDeleteCalculatorItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CalculatorActivity) activity).deleteProductCheck(position);
                data.get(position).setCheckCount(0);
                holder.ivCheckAllItemCalculator.setImageResource(R.drawable.calculator_lv_uncheck);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the row's views once per inflated layout so that binds reuse them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ListView lvCalculatorItem;
        private TextView tvProductName;
        private TextView tvProductPrice;
        private ImageView ivGoneOrVisiable;
        private ImageView ivCheckAllItemCalculator;
        private LinearLayout llGoneOrVisiable;
        private LinearLayout llCheckAllCalculatorItem;
        private LinearLayout llDeleteCalculatorItem;
        private LinearLayout llClickGoneOrVisiable;

        public ViewHolder(View itemView) {
            super(itemView);
            lvCalculatorItem = (ListView) itemView.findViewById(R.id.lvCalculatorItem);
            tvProductName = (TextView) itemView.findViewById(R.id.tvProductName);
            tvProductPrice = (TextView) itemView.findViewById(R.id.tvProductPrice);
            ivGoneOrVisiable = (ImageView) itemView.findViewById(R.id.ivGoneOrVisiable);
            llGoneOrVisiable = (LinearLayout) itemView.findViewById(R.id.llGoneOrVisiable);
            llClickGoneOrVisiable = (LinearLayout) itemView.findViewById(R.id.llClickGoneOrVisiable);
            ivCheckAllItemCalculator = (ImageView) itemView.findViewById(R.id.ivCheckAllItemCalculator);
            llDeleteCalculatorItem = (LinearLayout) itemView.findViewById(R.id.llDeleteCalculatorItem);
            llCheckAllCalculatorItem = (LinearLayout) itemView.findViewById(R.id.llCheckAllCalculatorItem);
        }
    }


}
