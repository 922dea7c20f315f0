/*
 * Lists employees for selection. Each row shows a two-digit sequence number, name, phone and role,
 * plus a marker while the employee is selected. Selection is stored on each Employee's isSelcet
 * field and flips on tap, after which every row is rebound. getSelectEmployee returns the whole
 * list, so callers pick out the entries whose isSelcet is set. setSelectList builds a parallel
 * list of false flags sized to the employees passed in and empties urls; addSelectList extends
 * those flags.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.entify.Employee;

import java.util.ArrayList;
import java.util.List;

public class SelectRoleRecyclerViewAdapter extends RecyclerView.Adapter<SelectRoleRecyclerViewAdapter.ViewHolder> {
    private Activity activity;
    private List<Employee> data;
    private ArrayList<Boolean> selectList;
    private ArrayList<String> urls;
    private boolean isSelect = true;
    private final int MAX = 100;

    public SelectRoleRecyclerViewAdapter(Activity activity, List<Employee> data) {
        this.activity = activity;
        this.data = data;
        urls = new ArrayList<>();
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    public List<Employee> getSelectEmployee() {
        return data;
    }

    public void setSelectList(List<Employee> data) {
        urls.clear();
        selectList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            selectList.add(false);
        }
        Log.i("OrderImageAdapter", "重置selectList");
    }

    public void addSelectList(List<Employee> extdata) {
        // Flags are appended only after setSelectList has created the list; before that, the call
        // does nothing.
        if (selectList != null) {
            for (int i = 0; i < extdata.size(); i++) {
                selectList.add(false);
            }
        }
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isSelect() {
        return isSelect;
    }

    @Override
    public SelectRoleRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_select_employee, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        data.get(position).getRole_id();
        final Employee employee = data.get(position);
        // Numbers below 10 get a leading zero: position 0 shows 01 and position 9 shows 10.
        if (position + 1 < 10) {
            holder.seqNoTV.setText("0" + (position + 1));
        } else {
            holder.seqNoTV.setText("" + (position + 1));
        }
        holder.userNameTV.setText(employee.getUser_name());
        holder.userPhoneTV.setText(employee.getUser_phone());
        holder.roleNameTV.setText(employee.getRole_name());

        // Visibility is set in both cases, so a recycled row never keeps another employee's
        // marker.
        if (data.get(position).isSelcet) {
            holder.selectUser.setVisibility(View.VISIBLE);
        } else {
            holder.selectUser.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener uses the position captured at bind time. notifyDataSetChanged
                // rebinds every row, so each listener is replaced by one holding the row's current
                // position.
                data.get(position).isSelcet = !data.get(position).isSelcet;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView selectUser;
        TextView seqNoTV, roleNameTV, userNameTV, userPhoneTV;

        public ViewHolder(View itemView) {
            super(itemView);
            selectUser = (ImageView) itemView.findViewById(R.id.selectUser);
            seqNoTV = (TextView) itemView.findViewById(R.id.seqNoTV);
            roleNameTV = (TextView) itemView.findViewById(R.id.roleNameTV);
            userNameTV = (TextView) itemView.findViewById(R.id.userNameTV);
            userPhoneTV = (TextView) itemView.findViewById(R.id.userPhoneTV);
        }
    }
}
