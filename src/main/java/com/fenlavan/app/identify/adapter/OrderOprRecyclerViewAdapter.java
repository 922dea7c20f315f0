/*
 * Binds a list of order operation records to a RecyclerView, one item_orderopr row per record.
 * onCreateViewHolder inflates the row and ViewHolder looks up its three text views once.
 * onBindViewHolder then fills those views from the record at the given position. The list passed
 * to the constructor is kept as is and read directly by both getItemCount and binding.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.entify.OrderOper;
import com.fenlavan.app.identify.util.DateFormat;
import com.fenlavan.app.identify.util.Utils;

import java.util.List;

/**
 * 订单操作记录适配器
 */

public class OrderOprRecyclerViewAdapter extends RecyclerView.Adapter<OrderOprRecyclerViewAdapter.ViewHolder> {
    /**
     * Read by getItemCount and onBindViewHolder without any copy or null check, so changes to this
     * list only show after a notify call, and a null list fails on the first count.
     */
    private List<OrderOper> data;
    private Activity activity;
    private boolean isSel = false;

    public OrderOprRecyclerViewAdapter(Activity activity, List<OrderOper> data) {
        this.activity = activity;
        this.data = data;
        this.isSel = isSel;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the row gets RecyclerView layout
        // params while RecyclerView itself attaches the view.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_orderopr, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OrderOper orderOper = data.get(position);
        int update_status = orderOper.getUpdate_status();
        // Only a discard value of exactly 1 gives the void title; any other value, such as 0 or 2,
        // shows the edit title.
        if (orderOper.getDiscard() == 1) {
            holder.userNameTV.setText("订单作废");
        } else {
            holder.userNameTV.setText("订单修改");
        }
        // The time uses format type 2 of DateFormat, and the third text view shows the operator's
        // user name.
        holder.updateTimeTV.setText(DateFormat.formatDateByType(orderOper.getUpdate_time(), 2));
        holder.oprNoteTV.setText(orderOper.getUser_name());
    }

    //获取操作人角色名称
    private String getOprRole(String update_role) {
        // Maps a role code string to a label ending in " - ", e.g. "5" gives the driver label.
        // Input that Utils.isNull rejects, and unknown codes, return an empty string; codes "2"
        // and "4" both give the same label. The check comes first because a switch on a null
        // String throws.
        String result = "";
        if (!Utils.isNull(update_role)) {
            switch (update_role) {
                case "1":
                    result = "老板 - ";
                    break;
                case "2":
                    result = "厂长 - ";
                    break;
                case "3":
                    result = "录单员 - ";
                    break;
                case "4":
                    result = "厂长 - ";
                    break;
                case "5":
                    result = "司机 - ";
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    //获取订单操作状态名称
    private String getOprStatue(int update_status) {
        // Maps status codes 1 to 11 to an operation label; any other value, e.g. 0 or 12, keeps
        // the generic record label set here.
        String result = "操作记录";
        switch (update_status) {
            case 1:
                result = "创建订单";
                break;
            case 2:
                result = "编辑订单";
                break;
            case 3:
                result = "作废订单";
                break;
            case 4:
                result = "配置流水线";
                break;
            case 5:
                result = "更改流水线";
                break;
            case 6:
                result = "订单完成";
                break;
            case 7:
                result = "分配司机";
                break;
            case 8:
                result = "配送取货";
                break;
            case 9:
                result = "配送完成";
                break;
            case 10:
                result = "变更参与人";
                break;
            case 11:
                result = "作废还原";
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the three row text views so binding does not repeat findViewById; the fields are
     * package-private so the adapter sets them directly.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView userNameTV;
        TextView updateTimeTV;
        TextView oprNoteTV;

        public ViewHolder(View itemView) {
            super(itemView);
            userNameTV = (TextView) itemView.findViewById(R.id.userNameTV);
            updateTimeTV = (TextView) itemView.findViewById(R.id.updateTimeTV);
            oprNoteTV = (TextView) itemView.findViewById(R.id.oprNoteTV);
        }
    }
}
