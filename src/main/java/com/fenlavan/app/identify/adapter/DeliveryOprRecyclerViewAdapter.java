/*
 * Shows an order's operation history, one row per OrderOper, with its formatted update time and
 * note text. onCreateViewHolder inflates item_orderopr, and onBindViewHolder fills each row from
 * the entry at that position. The user name view is hidden on every bind, so it never appears.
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

import java.util.List;

public class DeliveryOprRecyclerViewAdapter extends RecyclerView.Adapter<DeliveryOprRecyclerViewAdapter.ViewHolder> {
	
	private Activity          activity;
	/**
	 * Held by reference; getItemCount and onBindViewHolder read it directly, so the list must not
	 * be null.
	 */
	private List<OrderOper>   data;
	private boolean           isSel;
	
	public DeliveryOprRecyclerViewAdapter(Activity activity, List<OrderOper> data) {
		this.activity = activity;
		this.data = data;
		this.isSel = isSel;
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder {
		
		TextView  userNameTV;
		TextView  updateTimeTV;
		TextView  oprNoteTV;
		
		public ViewHolder(View itemView) {
			super(itemView);
			userNameTV = (TextView) itemView.findViewById(R.id.userNameTV);
			updateTimeTV = (TextView) itemView.findViewById(R.id.updateTimeTV);
			oprNoteTV = (TextView) itemView.findViewById(R.id.oprNoteTV);
			
		}
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(activity).inflate(R.layout.item_orderopr, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final OrderOper orderOper = data.get(position);
		// The time is formatted with style code 2 of DateFormat.formatDateByType, a different code
		// from the one the bill list uses.
		holder.updateTimeTV.setText(DateFormat.formatDateByType(orderOper.getUpdate_time(),2));
		holder.userNameTV.setVisibility(View.GONE);
		holder.oprNoteTV.setText(orderOper.getUpdate_notes());
		
	}
	
	@Override
	public int getItemCount() {
		return data.size();
	}
}
