/*
 * Lists customers with a rank badge and name in one of two modes, fixed when the adapter is built.
 * In pick mode (isSel true), tapping a row hands the customer's fields back to the host activity
 * as its result and closes it. In browse mode, the call icon dials the customer, and tapping a row
 * opens CustEditActivity with the same fields and waits for a result under request code 101. Both
 * modes write the same fourteen extra keys, so the receiving screens read identical names.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.cust.CustEditActivity;
import com.fenlavan.app.identify.entify.Cust;
import com.fenlavan.app.identify.util.AppUtil;

import java.util.List;

public class CustRecyclerViewAdapter extends RecyclerView.Adapter<CustRecyclerViewAdapter.ViewHolder> {
	
	private List<Cust> data;
	private Activity          activity;
	/**
	 * Set only by the constructors. It decides on every bind whether rows pick a customer or open
	 * the editor.
	 */
	private boolean           isSel;
	
	public CustRecyclerViewAdapter(Activity activity, List<Cust> data) {
		// The two-argument form always builds a browse-mode adapter.
		this(activity, data, false);
	}
	public CustRecyclerViewAdapter(Activity activity, List<Cust> data, boolean isSel) {
		this.activity = activity;
		this.data = data;
		this.isSel = isSel;
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder {
		
		TextView  custNameSTV;
		ImageView userLevelIV;
		ImageView callCustIV;
		
		public ViewHolder(View itemView) {
			super(itemView);
			custNameSTV = (TextView) itemView.findViewById(R.id.custNameTV);
			callCustIV = (ImageView) itemView.findViewById(R.id.callCustIV);
			userLevelIV = (ImageView) itemView.findViewById(R.id.userLevelIV);
			
		}
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(activity).inflate(R.layout.item_cust, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final Cust cust = data.get(position);
		String rank = cust.getRank();
		// The badge is made visible before the rank check because a recycled holder may come from
		// a row whose badge was hidden.
		holder.userLevelIV.setVisibility(View.VISIBLE);
		// Only the strings "1", "2" and "3" choose a badge. Any other rank, including null, hides
		// it; for example, "4" ends in GONE.
		if ("1".equals(rank)) {
			holder.userLevelIV.setImageResource(R.mipmap.member_level_one);
		} else if ("2".equals(rank)) {
			holder.userLevelIV.setImageResource(R.mipmap.member_level_two);
		} else if ("3".equals(rank)) {
			holder.userLevelIV.setImageResource(R.mipmap.member_level_three);
		}else{
			holder.userLevelIV.setVisibility(View.GONE);
		}
		holder.custNameSTV.setText(cust.getCust_name());
		
		// The dial listener is set in both modes, but in pick mode the icon is hidden, so it
		// cannot be tapped.
		holder.callCustIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 拨号
				AppUtil.callDial(activity, cust.getCust_phone());
			}
		});
		// Each branch sets both the icon's visibility and the row listener, so a recycled holder
		// never keeps settings from the other mode.
		if (isSel) {
			holder.callCustIV.setVisibility(View.GONE);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.putExtra("cust_id", cust.getCust_id());
					Log.e("cust_id","传过去cust_id----"+cust.getCust_id());
					intent.putExtra("cust_name", cust.getCust_name());
					intent.putExtra("contacts", cust.getContacts());
					intent.putExtra("cust_phone", cust.getCust_phone());
					intent.putExtra("cust_status", cust.getCust_status());
					intent.putExtra("bill_date", cust.getBill_date());
					intent.putExtra("province", cust.getProvince());
					intent.putExtra("city",     cust.getCity());
					intent.putExtra("county", cust.getCounty());
					// The location goes under "name", the distribution address under "address" and
					// the detailed address under "adrsDtls"; receivers must use these exact keys.
					intent.putExtra("name", cust.getLocation());
					intent.putExtra("address",  cust.getDistribut_address());
					intent.putExtra("adrsDtls", cust.getDetailed_address());
					intent.putExtra("longitude", cust.getLongitude());
					intent.putExtra("latitude", cust.getLatitude());
					// The result is set before finish so that the calling screen receives
					// RESULT_OK together with these extras.
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}
			});
		}else{
			holder.callCustIV.setVisibility(View.VISIBLE);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.putExtra("cust_id", cust.getCust_id());
					intent.putExtra("cust_name", cust.getCust_name());
					intent.putExtra("contacts", cust.getContacts());
					intent.putExtra("cust_phone", cust.getCust_phone());
					intent.putExtra("cust_status", cust.getCust_status());
					intent.putExtra("bill_date", cust.getBill_date());
					intent.putExtra("province", cust.getProvince());
					intent.putExtra("city",     cust.getCity());
					intent.putExtra("county", cust.getCounty());
					intent.putExtra("name", cust.getLocation());
					intent.putExtra("address",  cust.getDistribut_address());
					intent.putExtra("adrsDtls", cust.getDetailed_address());
					intent.putExtra("longitude", cust.getLongitude());
					intent.putExtra("latitude", cust.getLatitude());
					intent.setClass(activity, CustEditActivity.class);
					// The activity, not the adapter, receives the result, so its onActivityResult
					// must match request code 101.
					activity.startActivityForResult(intent, 101);
				}
			});
		}
	}
	
	@Override
	public int getItemCount() {
		return data.size();
	}
}
