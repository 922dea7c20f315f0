/*
 * Lists factories, marks the current one and switches the choice when a row is tapped. The current
 * factory id is read from LocalStorage once, into currFactory, when the adapter is built. A tap
 * saves the chosen factory's id, name, slogan and icon to LocalStorage, calls toggle and
 * notifyDataSetChanged on the host, and updates currFactory. It then sends an "insertPoint"
 * request and rebinds all rows so the mark moves to the new choice. The host activity must be a
 * MainBossActivity, because the tap casts it to that class.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.main.MainBossActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.Factory;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.LocalStorage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FactoryRecyclerViewAdapter extends RecyclerView.Adapter<FactoryRecyclerViewAdapter.ViewHolder> {
	
	private List<Factory> data;
	private Activity          activity;
	private LocalStorage mLocalStorage;
	/**
	 * Holds the marked factory's id. It defaults to an empty string when nothing is stored and
	 * changes only through a tap.
	 */
	private String currFactory;
	
	public FactoryRecyclerViewAdapter(Activity activity, List<Factory> list) {
		data = list;
		this.activity = activity;
		mLocalStorage = new LocalStorage(activity);
		currFactory = mLocalStorage.getString("factory_id", "");
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(activity).inflate(R.layout.item_factory, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final Factory factory = data.get(position);
		// The mark is set both ways on every bind so that recycled rows do not keep a stale check
		// mark.
		if (currFactory.equals(factory.getFactory_id())) {
			holder.selectedIV.setVisibility(View.VISIBLE);
		} else {
			holder.selectedIV.setVisibility(View.GONE);
		}
		
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Storage is written before insertPoint runs because insertPoint reads factory_id
				// back from storage; this order makes the request carry the newly chosen id.
				mLocalStorage.putString("factory_id", factory.getFactory_id());
				mLocalStorage.putString("factory_name", factory.getFactory_name());
				mLocalStorage.putString("factory_slogan", factory.getCatchword());
				mLocalStorage.putString("factory_icon", factory.getSpread_image());
				((MainBossActivity) activity).toggle();
				((MainBossActivity) activity).notifyDataSetChanged();
				// Updated before notifyDataSetChanged so that the rebind marks only the tapped
				// factory.
				currFactory = factory.getFactory_id();
				insertPoint();
				notifyDataSetChanged();
			}
		});
		// The address parts are joined with no separator, in the order province, city, county,
		// street address.
		holder.factoryAddrTV.setText(factory.getProvince_name() + factory.getCity_name() + factory.getCounty_name() + factory.getAddress());
		holder.factoryNameTV.setText(factory.getFactory_name());
	}
	
	/**
	 * Builds the request parameters with pointId "1" and the user, company and factory ids read
	 * from LocalStorage. It sends them through HttpUtil.callService with a plain RequestCallBack.
	 */
	private void insertPoint() {
		Map<String,Object>param=new HashMap<String, Object>();
		param.put("pointId","1");
		param.put("userId",mLocalStorage.getString("user_id",""));
		param.put("companyId",mLocalStorage.getString("company_id",""));
		param.put("factoryId",mLocalStorage.getString("factory_id",""));
		HttpUtil.callService(activity, "insertPoint", param, new RequestCallBack());
	}
	
	@Override
	public int getItemCount() {
		return data.size();
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder {
		
		TextView     factoryNameTV;
		TextView     factoryAddrTV;
		ImageView    selectedIV;
		LinearLayout itemLayout;
		
		public ViewHolder(View itemView) {
			super(itemView);
			factoryNameTV = (TextView) itemView.findViewById(R.id.factoryNameTV);
			factoryAddrTV = (TextView) itemView.findViewById(R.id.factoryAddrTV);
			selectedIV = (ImageView) itemView.findViewById(R.id.selectedIV);
			itemLayout = (LinearLayout) itemView.findViewById(R.id.itemLayout);
			
			
		}
	}
}
