/*
 * Shows the current factory's receipts as a paged pull-to-refresh list. A refresh resets the
 * offset to 0 and replaces the rows. A load-more requests the next PAGE_NUM rows from
 * getReceiptCustList, keyed by the factory_id in local storage. The start_index offset is shared
 * by both paths and advanced by the rows actually received. Tapping the empty view starts a
 * refresh again.
 */
package com.fenlavan.app.identify.activity.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.adapter.ReceiptRecyclerViewAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.ReceiptCust;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.CommonTextView;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*收款*/
public class RecordPayFragment extends BaseFragment {
	// 页面数据量
	private static final int PAGE_NUM = 20;

	/**
	 * Offset of the next page to request, counted in rows, not pages.
	 */
	private int start_index = 0;

	private CommonTextView res_text;

	private XRecyclerView xRecyclerView;
	private ReceiptRecyclerViewAdapter adapter;
	/**
	 * Shared with the adapter, so updates are made in place before notifying it.
	 */
	private List<ReceiptCust> receiptCustList;

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.fragment_record_pay);
		initView();
	}
	private void initView() {
		initHeader("款项",false);
		receiptCustList = new ArrayList<ReceiptCust>();
		xRecyclerView = (XRecyclerView) findViewById(R.id.xRecyclerView);
		res_text = (CommonTextView) findViewById(R.id.res_text);
		initRecyclerView(xRecyclerView);
	}
	private void initRecyclerView(final XRecyclerView xRecyclerView) {
		// 创建默认的线性LayoutManager
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		xRecyclerView.setLayoutManager(layoutManager);

		xRecyclerView.setRefreshProgressStyle(22);
		xRecyclerView.setLoadingMoreProgressStyle(7);
		xRecyclerView.setArrowImageView(R.drawable.arrow_downgrey);

		xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				loadCust(true);
			}

			@Override
			public void onLoadMore() {
				loadCust(false);
			}
		});

		adapter = new ReceiptRecyclerViewAdapter(getActivity(), receiptCustList);
		xRecyclerView.setAdapter(adapter);
		xRecyclerView.setRefreshing(true);
		// Shown when the list is empty; tapping it retries the refresh.
		xRecyclerView.setEmptyView(res_text);
		res_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xRecyclerView.setRefreshing(true);
			}
		});
	}

	private void loadCust(final boolean isRefresh) {
		if (isRefresh) {
			// Reset before the request so a refresh always asks for rows from 0.
			start_index = 0;
		}
		String factory_id = mLocalStorage.getString("factory_id","");
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("factory_id", factory_id);
		paramMap.put("startIndex", start_index);
		paramMap.put("row", PAGE_NUM);
		HttpUtil.callService(getContext(), "getReceiptCustList", paramMap, new RequestCallBack() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				String outString = JSON.parseObject(result).getString("out");
				if (isRefresh) {
					// Old rows are cleared only once the response arrives, so they stay visible
					// while the refresh runs.
					receiptCustList.clear();
					start_index = 0;
				}
				// An empty "out" on refresh just shows the empty state. When loading more, a
				// missing list counts as an empty page.
				if (isRefresh && Utils.isNull(outString)) {
					adapter.notifyDataSetChanged();
				} else {
					List<ReceiptCust> list = JSON.parseArray(outString, ReceiptCust.class);
					if (list == null) {
						list = new ArrayList<ReceiptCust>();
					}
					if (list.size() > 0) {
						receiptCustList.addAll(list);
						// A short page ends paging. For example, pages of 20 and then 13 rows
						// leave start_index at 33 and turn off load-more.
						if (list.size() < PAGE_NUM) {
							xRecyclerView.setNoMore(true);
						}
					} else {
						xRecyclerView.setNoMore(true);
					}
					start_index = start_index + list.size();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFinished() {
				super.onFinished();
				// Stops whichever spinner started this request, on success or on error.
				if (isRefresh) {
					xRecyclerView.refreshComplete();
				} else {
					xRecyclerView.loadMoreComplete();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				adapter.notifyDataSetChanged();
			}
		});
	}
}
