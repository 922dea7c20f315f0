/*
 * Backs a ListView of the orders bound to one partial-repayment batch. Each row shows a sequence
 * label, the order number and an optional remove link. getView reuses rows through a ViewHolder
 * stored as the row's tag. Its click handlers either open ReturnPriceOrderActivity with the order
 * id and batch number, or ask the owning PartReturnPriceFragment to remove that order from the
 * batch.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.finance.PartReturnPriceFragment;
import com.fenlavan.app.identify.activity.finance.ReturnPriceOrderActivity;
import com.fenlavan.app.identify.entify.LvPartReturnPriceEntify;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 部分回款订单列表适配器
 */
public class PartAllReturnPriceListviewAdapter extends BaseAdapter {
    private List<LvPartReturnPriceEntify> list;
    private LayoutInflater inflater;
    private Activity activity;

    private String pay_bind_order_no = "";
    /**
     * Only the four-argument constructor sets this, and the remove click handler calls it, so
     * lists whose remove links can be shown need an adapter built with a fragment.
     */
    private PartReturnPriceFragment fragment;

    public PartAllReturnPriceListviewAdapter(Activity activity, List<LvPartReturnPriceEntify> list, String pay_bind_order_no) {
        inflater = LayoutInflater.from(activity);
        this.list = list;
        this.pay_bind_order_no = pay_bind_order_no;
        this.activity = activity;
    }

    public PartAllReturnPriceListviewAdapter(Activity activity, List<LvPartReturnPriceEntify> list, String pay_bind_order_no, PartReturnPriceFragment fragment) {
        inflater = LayoutInflater.from(activity);
        this.list = list;
        this.pay_bind_order_no = pay_bind_order_no;
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as a boxed Integer rather than the list element, so callers of
        // getItem get an index to look up in list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // convertView is null only for a fresh row: it is then inflated and its views cached in a
        // ViewHolder set as the tag; recycled rows read that holder back instead.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_lv_part_all_return_price, parent, false);
            vh.tvRemoveLvPartAllReturnPrice = (TextView) convertView.findViewById(R.id.tvRemoveLvPartAllReturnPrice);
            vh.tvOrderCountLvItem = (TextView) convertView.findViewById(R.id.tvOrderCountLvItem);
            vh.tvOrderIdLvItem = (TextView) convertView.findViewById(R.id.tvOrderIdLvItem);
            vh.tvOrderDetailsLv = (TextView) convertView.findViewById(R.id.tvOrderDetailsLv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final DecimalFormat df = new DecimalFormat("0.00");
        // Labels are 1-based, so position 0 shows as order 1.
        vh.tvOrderCountLvItem.setText("订单" + (position + 1) + " : ");
        vh.tvOrderIdLvItem.setText(list.get(position).getOrder_num());
        // Visibility is set in both branches because a recycled row keeps whatever state its
        // previous item left.
        if (list.get(position).isRemoveFlag()) {
            vh.tvRemoveLvPartAllReturnPrice.setVisibility(View.VISIBLE);
        } else {
            vh.tvRemoveLvPartAllReturnPrice.setVisibility(View.GONE);
        }
        // Listeners are replaced on every bind and capture this call's position, so a recycled row
        // acts on its current item; list.get runs at click time, so the list must still hold that
        // index then.
        vh.tvOrderDetailsLv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent orderDetailsIntent = new Intent(activity, ReturnPriceOrderActivity.class);
                orderDetailsIntent.putExtra("orderId", list.get(position).getOrder_id());
                orderDetailsIntent.putExtra("pay_bind_order_no", pay_bind_order_no);
                activity.startActivity(orderDetailsIntent);
            }
        });

        vh.tvRemoveLvPartAllReturnPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is delegated to the fragment with the batch number and order id; this
                // adapter never changes list itself.
                fragment.removeOrder(pay_bind_order_no, list.get(position).getOrder_id());
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private TextView tvOrderIdLvItem;
        private TextView tvOrderCountLvItem;
        private TextView tvOrderDetailsLv;
        private TextView tvRemoveLvPartAllReturnPrice;
    }
}
