/*
 * Lists employees with a status line whose wording depends on a role code. The code arrives as
 * status_type and is stored as role_id. Roles "2" and "4" show a pipeline count, and role "3"
 * shows an order count. Role "4" also shows a detail line with the order count and completed step
 * count. The detail view is visible only for role "4" and is hidden for every other code.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.entify.EmployeeStatus;

import java.util.List;

public class EmployeeStatusRecyclerViewAdapter extends RecyclerView.Adapter<EmployeeStatusRecyclerViewAdapter.ViewHolder> {
	
	private Activity                  activity;
	private List<EmployeeStatus> data;
	/**
	 * Compared as a string with "2", "3" and "4" on every bind; it never changes after
	 * construction.
	 */
	private String          role_id;
	
	
	public EmployeeStatusRecyclerViewAdapter(Activity activity, List<EmployeeStatus> data, String status_type) {
		this.role_id= status_type;
		this.activity = activity;
		this.data = data;
	}
	
	/**
	 * Not static, so each holder keeps a reference to its adapter.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		
		LinearLayout itemLeftLayout;
		RelativeLayout itemLayout;
		TextView       employeeName;
		TextView       statusName;
		TextView       statusDetailIV;
		
		public ViewHolder(View itemView) {
			super(itemView);
			itemLeftLayout = (LinearLayout) itemView.findViewById(R.id.itemLeftLayout);
			itemLayout = (RelativeLayout) itemView.findViewById(R.id.itemLayout);
			employeeName = (TextView) itemView.findViewById(R.id.employeeName);
			statusName = (TextView) itemView.findViewById(R.id.statusName);
			statusDetailIV = (TextView) itemView.findViewById(R.id.statusDetailIV);
			
		}
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(activity).inflate(R.layout.item_employee_status, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final EmployeeStatus status = data.get(position);
		holder.employeeName.setText(status.getUser_name());
		// For codes other than "2", "3" and "4", statusName is not set, so it keeps the layout's
		// text or the text of the row it last showed.
		if ("2".equals(role_id)){
			holder.statusName.setText("已经配置"+status.getOpipelineNum() +"条流水线");
		}
		if ("3".equals(role_id)){
			holder.statusName.setText("创建"+status.getOrderNum() +"订单");
		}
		// The else branch hides the detail line for every non-"4" code, which resets holders
		// reused from role "4" rows.
		if ("4".equals(role_id)){
			holder.statusName.setText("现在共有"+status.getOpipelineNum() +"条流水线");
			holder.statusDetailIV.setText("已经完成"+status.getOrderNum() +"订单中的"+status.getOpNoteNum() +"个步骤");
			holder.statusDetailIV.setVisibility(View.VISIBLE);
		}else{
			holder.statusDetailIV.setVisibility(View.GONE);
		}
	}
	
	@Override
	public int getItemCount() {
		return data.size();
	}
}
