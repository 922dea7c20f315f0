/*
 * Shows a full-screen pager of four guide pages. Each page reuses the item_guide layout and gets a
 * splash image by position. The user leaves either by tapping llytOver or by tapping the image on
 * the last page. Both routes store isGuide as "1", open MyLoginActivity and finish this activity.
 */
package com.fenlavan.app.identify.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.util.LocalStorage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity{
	/**
	 * This field hides BaseActivity's mLocalStorage. It is a separate instance created in
	 * initView, which is the one the click handlers write to.
	 */
	private LocalStorage mLocalStorage;
	private ViewPager viewPager;
	private LinearLayout llytOver;
	private LayoutInflater inflater;
	private List<View> listViews;
	private List<Integer> listPics;
	private SplashPageAdapter adapter;
	private final String mPageName = "GuideActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature and fullscreen flags are set before setContentView. A window
		// feature has to be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_guide);

		initView();
		initEvent();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initEvent() {
		llytOver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the guide as seen, the same write the last-page tap makes.
				mLocalStorage.putString("isGuide", "1");
				Intent intent = new Intent();
				intent.setClass(GuideActivity.this, MyLoginActivity.class);
				startActivity(intent);
				GuideActivity.this.finish();
			}
		});
	}

	private void initView() {
		mLocalStorage = new LocalStorage(this);
		viewPager = (ViewPager) findViewById(R.id.vp);
		llytOver = (LinearLayout) findViewById(R.id.llyt_over);
		inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		listViews = new ArrayList<View>();
		// Four pages are built up front from the same layout. listPics must hold the same number
		// of entries in the same order, because the adapter indexes both lists by position.
		listViews.add(inflater.inflate(R.layout.item_guide, null));
		listViews.add(inflater.inflate(R.layout.item_guide, null));
		listViews.add(inflater.inflate(R.layout.item_guide, null));
		listViews.add(inflater.inflate(R.layout.item_guide, null));
		listPics = new ArrayList<Integer>();
		listPics.add(R.drawable.splash_icon_1);
		listPics.add(R.drawable.splash_icon_2);
		listPics.add(R.drawable.splash_icon_3);
		listPics.add(R.drawable.splash_icon_4);
		adapter = new SplashPageAdapter(this, listViews, listPics);
		viewPager.setAdapter(adapter);
	}

	/**
	 * Keeps prebuilt page views instead of creating them on demand. The page count comes from the
	 * view list.
	 */
	class SplashPageAdapter extends PagerAdapter {
		private Context context;
		private List<View> list;
		private List<Integer> listPics;

		public SplashPageAdapter(Context c, List<View> l, List<Integer> listPics) {
			this.context = c;
			this.list = l;
			this.listPics = listPics;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// A page key is its own view, as returned by instantiateItem, so this is a plain
			// identity check.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			// 在向容器添加元素的时候设置对应的图片
			ImageView ivBg = (ImageView) list.get(position).findViewById(
					R.id.iv_bg);
			// The image is set each time a page is added. For example, position 2 gets
			// splash_icon_3.
			ivBg.setBackgroundResource(listPics.get(position));
			((ViewPager) container).addView(list.get(position));
			// 如果为最后一个元素，还要动态添加点击事件
			if (position == list.size() - 1) {
				// Only position 3 of 4 gets this listener. Earlier pages have no tap action.
				ivBg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mLocalStorage.putString("isGuide", "1");
						Intent intent = new Intent();
						intent.setClass(GuideActivity.this,
								MyLoginActivity.class);
						startActivity(intent);
						GuideActivity.this.finish();
					}
				});
			}
			// Returns the view itself as the key that isViewFromObject compares against.
			return list.get(position);
		}

		/**
		 * The view is detached but stays in the list, so instantiateItem can add the same view
		 * back later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(list.get(position));
		}
	}
}
