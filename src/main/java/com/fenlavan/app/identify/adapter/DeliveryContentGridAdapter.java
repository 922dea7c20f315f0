/*
 * Feeds an AdapterView with at most three content entries of a delivery order. Each cell shows a
 * 1-based number, a type name and the content text. getView reuses old views through a ViewHolder
 * stored in the view's tag. getItem returns null and getItemId returns 0 for every position, so
 * items cannot be looked up through the adapter.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.entify.Delivery;

import java.util.ArrayList;
import java.util.List;

public class DeliveryContentGridAdapter extends BaseAdapter {
	
	List<Delivery.OrderContentBean> list = new ArrayList<>();
	
	private Activity activity;
	
	public DeliveryContentGridAdapter(Activity activity, List<Delivery.OrderContentBean> order_content) {
		this.activity = activity;
		list = order_content;
	}
	
	@Override
	public int getCount() {
		// A null list gives 0, five entries give 3 and two entries give 2. getView therefore only
		// asks for positions below three, which the list always has.
		return list==null?0:(list.size() > 3 ? 3 : list.size()) ;
	}
	
	@Override
	public Object getItem(int i) {
		return null;
	}
	
	@Override
	public long getItemId(int i) {
		return 0;
	}
	
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(activity, R.layout.item_gridview_content_view, null);
			holder.diverView = view.findViewById(R.id.diverView);
			holder.numTagTV = (TextView) view.findViewById(R.id.numTagTV);
			holder.productIV = (ImageView) view.findViewById(R.id.productIV);
			holder.contentTypeTV = (TextView) view.findViewById(R.id.contentTypeTV);
			holder.contentTV = (TextView) view.findViewById(R.id.contentTV);
			view.setTag(holder);
		
		}else {
			holder = (ViewHolder) view.getTag();
		}
		// The divider is set in both directions because views are reused; only the first cell has
		// no divider above it.
		if (i == 0) {
			holder.diverView.setVisibility(View.GONE);
		} else {
			holder.diverView.setVisibility(View.VISIBLE);
		}
		// The product image is hidden on every call, so no cell ever shows it.
		holder.productIV.setVisibility(View.GONE);

		Delivery.OrderContentBean orderContent = list.get(i);
		// Positions are 0-based, so the label is i+1; position 0 shows "1".
		holder.numTagTV.setText((i+1) + "");
		// Concatenating with "" makes a null value display as the text "null" instead of throwing.
		holder.contentTypeTV.setText("" + orderContent.getType_name());
		holder.contentTV.setText("" + orderContent.getContent());
		return view;
	}
	
	public static class ViewHolder {
		/**
		 * diverView     灰色线类似于分隔线
		 * numTagTV      标识该商品处在规格中的第几号
		 * productIV     规格的照片
		 * contentTypeTV 规格的类型
		 * contentTV     规格的具体尺寸
		 */
		private View diverView;
		private TextView numTagTV, contentTypeTV, contentTV;
		private ImageView productIV;
	}
}
