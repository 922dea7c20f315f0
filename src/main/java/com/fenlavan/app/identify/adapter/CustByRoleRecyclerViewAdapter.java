/*
 * Shows the employees of a role as name and phone rows in a RecyclerView, and finishes the hosting
 * activity with the tapped employee. The activity passed in both inflates the rows and receives
 * the result, so it must be the screen that the order search page started for a result.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.entify.CustByRole;

import java.util.List;

/**
 * 按角色列出的员工（录单员、工人）；点一行把所选员工返回给订单搜索页（create_user、user_name）
 */
public class CustByRoleRecyclerViewAdapter extends RecyclerView.Adapter<CustByRoleRecyclerViewAdapter.ViewHolder> {

    private Activity activity;
    private List<CustByRole> data;

    public CustByRoleRecyclerViewAdapter(Activity activity, List<CustByRole> data) {
        this.activity = activity;
        this.data = data;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView userNameTV;
        TextView userPhoneTV;

        public ViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused on each rebind.
            userNameTV = (TextView) itemView.findViewById(R.id.userNameTV);
            userPhoneTV = (TextView) itemView.findViewById(R.id.userPhoneTV);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_cust_by_role, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CustByRole custByRole = data.get(position);
        holder.userNameTV.setText(custByRole.getUser_name());
        holder.userPhoneTV.setText(custByRole.getUser_phone());
        // A new listener per bind captures that row's own CustByRole, so a recycled holder returns
        // the employee it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // user_id is returned under the key create_user, and the caller reads these two
                // extras.
                intent.putExtra("create_user", custByRole.getUser_id());
                intent.putExtra("user_name", custByRole.getUser_name());
                activity.setResult(Activity.RESULT_OK, intent);
                // Finishing right after setResult delivers RESULT_OK and the intent to the caller.
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return data == null ? 0 : data.size();
    }
}
