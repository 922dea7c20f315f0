/*
 * Lists the priced items of one calculator group, each row showing name, specification, unit
 * price, unit, quantity and total with two decimals, plus a check icon. Tapping a row flips the
 * item's checkFlag and keeps the group entity's checkCount in step, adding one on check and
 * subtracting one on uncheck, then rebinds through CalculatorActivity's public adapter, so the
 * context must be that activity. Rows reuse views through a holder stored as the view's tag.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.order.CalculatorActivity;
import com.fenlavan.app.identify.entify.CalculatorListViewEntify;
import com.fenlavan.app.identify.entify.CalculatorXrvEntify;

import java.text.DecimalFormat;
import java.util.List;

public class CalculatorItemListviewAdapter extends BaseAdapter{

    private List<CalculatorListViewEntify> list;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * The parent group entity whose checkCount mirrors how many items in list are checked; it
     * stays correct only while checkFlag changes go through this row click or update the count
     * alongside.
     */
    private CalculatorXrvEntify calculatorXrvEntify;
    public CalculatorItemListviewAdapter(Activity activity, List<CalculatorListViewEntify> list, CalculatorXrvEntify calculatorXrvEntify) {
        inflater = LayoutInflater.from(activity);
        this.list = list;
        this.activity = activity;
        this.calculatorXrvEntify = calculatorXrvEntify;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the index, not the entity; callers wanting the item must index list
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new view is inflated and its children looked up once; a recycled view carries its
        // holder in the tag, which skips the lookups.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_calculator_lv,parent,false);
            holder.ivCalculatorLvItem = (ImageView) convertView.findViewById(R.id.ivCalculatorLvItem);
            holder.tvNameCalculatorLvItem = (TextView) convertView.findViewById(R.id.tvNameCalculatorLvItem);
            holder.tvUnitPriceCalculatorLvItem = (TextView) convertView.findViewById(R.id.tvUnitPriceCalculatorLvItem);
            holder.tvUnitCalculatorLvItem = (TextView) convertView.findViewById(R.id.tvUnitCalculatorLvItem);
            holder.tvCountCalaulatorLvItem = (TextView) convertView.findViewById(R.id.tvCountCalaulatorLvItem);
            holder.tvAmountCalculatorLvItem = (TextView) convertView.findViewById(R.id.tvAmountCalculatorLvItem);
            holder.llClickCalculatorLvItem = (LinearLayout) convertView.findViewById(R.id.llClickCalculatorLvItem);
            holder.tvUnitShowList = (TextView) convertView.findViewById(R.id.tvUnitShowList);
            holder.tvGgCalculatorLvItem = (TextView) convertView.findViewById(R.id.tvGgCalculatorLvItem);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        //选中
        if (list.get(position).isCheckFlag()){
            holder.ivCalculatorLvItem.setImageResource(R.drawable.calculator_lv_checked);
        }else {
            //未选中
            holder.ivCalculatorLvItem.setImageResource(R.drawable.calculator_lv_uncheck);
        }
        //格式化小数
        DecimalFormat df = new DecimalFormat("0.00");

        holder.tvNameCalculatorLvItem.setText(list.get(position).getName());       //名称
        // Numbers use pattern "0.00" with half-even rounding to two places, e.g. a specification
        // of 1.5 shows "1.50".
        holder.tvGgCalculatorLvItem.setText(""+df.format(list.get(position).getSpecifications()));  //规格
        holder.tvUnitPriceCalculatorLvItem.setText(""+df.format(list.get(position).getUnitPrice())); //单价
        holder.tvUnitCalculatorLvItem.setText(list.get(position).getUnit());  //单位名称
        // The unit name is shown a second time in another label.
        holder.tvUnitShowList.setText(list.get(position).getUnit());
        holder.tvCountCalaulatorLvItem.setText(""+df.format(list.get(position).getCount())); //数量
        holder.tvAmountCalculatorLvItem.setText(""+df.format(list.get(position).getPrice()));

        holder.llClickCalculatorLvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               list.get(position).setCheckFlag(!list.get(position).isCheckFlag()); //改变选中状态
                // The count is read before adjusting, e.g. checking a row while checkCount is 2
                // sets it to 3, and unchecking it again sets it back to 2.
                int checkCount = calculatorXrvEntify.getCheckCount();        //选中的订单数
                if (list.get(position).isCheckFlag()){
                    calculatorXrvEntify.setCheckCount(checkCount+1);
                }else {
                    calculatorXrvEntify.setCheckCount(checkCount-1);
                }
                ((CalculatorActivity)activity).adapter.notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private class ViewHolder{
        private ImageView ivCalculatorLvItem;
        private TextView tvNameCalculatorLvItem,tvUnitPriceCalculatorLvItem,tvUnitCalculatorLvItem;
        private TextView tvCountCalaulatorLvItem,tvAmountCalculatorLvItem,tvUnitShowList,tvGgCalculatorLvItem;
        private LinearLayout llClickCalculatorLvItem;
    }
}
