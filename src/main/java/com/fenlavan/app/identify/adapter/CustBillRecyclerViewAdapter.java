/*
 * Shows customer bill records in a RecyclerView and opens an order detail screen when a row is
 * tapped. onCreateViewHolder inflates item_cust_bill rows. onBindViewHolder fills each row with
 * the creator, type list, amount and finish date from the CustBill at that position, and it sets
 * the tap listener. The customer id and bill type passed to the constructor apply to every row.
 * The listener reads bill_type only when it is tapped, so setBillType affects later taps without a
 * rebind.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.order.OrderDetailActivity;
import com.fenlavan.app.identify.entify.CustBill;
import com.fenlavan.app.identify.util.DateFormat;
import com.fenlavan.app.identify.util.Utils;

import java.util.List;

public class CustBillRecyclerViewAdapter extends RecyclerView.Adapter<CustBillRecyclerViewAdapter.ViewHolder> {
	
	/**
	 * The caller's list is kept by reference, so getItemCount and binding always see its current
	 * contents.
	 */
	private List<CustBill> data;
	private Activity        activity;
	private String          cust_id  = "";
	/**
	 * Only the value 1 is treated specially when a row is tapped; every other value is handled the
	 * same way.
	 */
	private int             bill_type= 0;

	public CustBillRecyclerViewAdapter(Activity activity, List<CustBill> data,String cust_id,int bill_type) {
		this.activity = activity;
		this.data = data;
		this.cust_id = cust_id;
		this.bill_type = bill_type;
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder {
		
		TextView     addUserTV;
		TextView     projectNameTV;
		TextView     payAmountTV;
		TextView     finishDateTV;
		LinearLayout itemLayout;
		
		public ViewHolder(View itemView) {
			super(itemView);
			addUserTV = (TextView) itemView.findViewById(R.id.addUserTV);
			projectNameTV = (TextView) itemView.findViewById(R.id.projectNameTV);
			payAmountTV = (TextView) itemView.findViewById(R.id.payAmountTV);
			finishDateTV = (TextView) itemView.findViewById(R.id.finishDateTV);
			itemLayout = (LinearLayout) itemView.findViewById(R.id.itemLayout);
			
			
		}
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(activity).inflate(R.layout.item_cust_bill, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}
	
	/**
	 * This single field is shared by all rows and is overwritten on each bind, so it holds only
	 * the last bound row's text.
	 */
	private String subType;
	
	public void setBillType(int bill_type) {
		this.bill_type = bill_type;
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final CustBill custBill = data.get(position);
		holder.addUserTV.setText("录：" + custBill.getCreateUserName());
		// The type name must be non-null, because endsWith is called on it directly.
		String type_name = custBill.getType_name();
		// strip the trailing enumeration comma from the type list
		boolean endsWith = type_name.endsWith("、");
		// Only one trailing character is removed, so "A、B、" becomes "A、B" and "A、B" stays
		// unchanged.
		if (endsWith) {
			subType = type_name.substring(0, type_name.length() - 1);
		} else {
			subType = type_name;
		}
		holder.projectNameTV.setText(subType);
		holder.payAmountTV.setText("¥" + Utils.currencyFormatToYuan(String.valueOf(custBill.getProceeds())));
		holder.finishDateTV.setText(DateFormat.formatDateByType(custBill.getFinish_time(), 5));
		// Each bind replaces the listener on a recycled holder, so a tap always acts on the bill
		// currently shown there.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("cust_id", cust_id);
				bundle.putString("order_id", custBill.getOrder_id());
				// bill_type 1 sends type 0, and any other value sends type 1; for example,
				// bill_type 2 sends 1.
				if (bill_type == 1) {
					bundle.putInt("type", 0);
				} else {
					bundle.putInt("type", 1);
				}
				intent.putExtras(bundle);
				intent.setClass(activity, OrderDetailActivity.class);
				activity.startActivity(intent);
			}
		});
	}
	
	@Override
	public int getItemCount() {
		return data.size();
	}
}
