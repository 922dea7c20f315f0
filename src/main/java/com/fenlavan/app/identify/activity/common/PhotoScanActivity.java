/*
 * Pages full screen through a list of image paths passed in the intent, starting at a given
 * position, with an "n/total" title. In edit mode the right button deletes the current image from
 * the list. The back button, or deleting the only remaining image, returns the possibly shortened
 * list and its size to the caller with RESULT_OK. The adapter, the page listener and the delete
 * button all share the imgs list and currentIndex.
 */
package com.fenlavan.app.identify.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.library.imageview.PinchImageView;

import java.util.ArrayList;

/**
 * 文件名称: PhotoScanActivity.java
 * <br/>主要功能: 浏览图片
 */
public class PhotoScanActivity extends BaseActivity {
	/**
	 * Intent extra keys and type values that the caller must use when starting this screen.
	 */
	public static final String IMAGES_LIST = "images";
	public static final String IMAGES_POSITION = "current_position";
	public static final String TYPE = "type";
	public static final String TYPE_EDIT = "edit_type";
	public static final String TYPE_SCAN = "scan_type";
	private ImageButton leftButton, rightButton;
	private TextView tiv_photo_scan;
	private ViewPager viewpager;
	private PhotoAdapter adapter;

	private ArrayList<String> imgs;
	private String type;
	/**
	 * Follows the selected page so that the delete button knows which entry to remove.
	 */
	private int currentIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view);
		initStatusBar(this, R.color.theme_white, true);
		// initViews must run first, because initData and initListener use the views it looks up.
		initViews();
		initData();
		initListener();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		viewpager = (ViewPager) findViewById(R.id.vp_photo_scan);
		tiv_photo_scan = (TextView) findViewById(R.id.title_text);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		rightButton = (ImageButton) findViewById(R.id.rightButton);
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.GONE);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		imgs = this.getIntent().getStringArrayListExtra(IMAGES_LIST);
		int position = this.getIntent().getIntExtra(IMAGES_POSITION, 0);
		type = this.getIntent().getStringExtra(TYPE);
		// A type that is neither edit nor scan leaves the right button hidden, as set in
		// initViews.
		if (TYPE_EDIT.equals(type)) {
			rightButton.setVisibility(View.VISIBLE);
		}
		if (TYPE_SCAN.equals(type)) {
			rightButton.setVisibility(View.GONE);
		}
		if (imgs != null) {
			// The title is 1-based; for example, position 2 in a list of 5 shows "3/5".
			tiv_photo_scan.setText((position + 1) + "/" + imgs.size());
			adapter = new PhotoAdapter();
			viewpager.setAdapter(adapter);
			viewpager.setCurrentItem(position);
			currentIndex = position;
		}
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishPhotoScan();
			}
		});

		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tiv_photo_scan.setText((position + 1) + "/" + imgs.size());
				currentIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With more than one image, the current entry is removed and the pager refreshed.
				// For example, deleting index 1 of 3 leaves 2 images and the title "2/2".
				if (imgs.size() > 1) {
					imgs.remove(currentIndex);
					tiv_photo_scan.setText((currentIndex + 1) + "/" + imgs.size());
					adapter.notifyDataSetChanged();
				} else {
					// Deleting the only image clears the list and closes the screen, so the caller
					// receives an empty list and a size of 0.
					imgs.clear();
					finishPhotoScan();
				}
			}
		});
	}

	/**
	 * 图片浏览适配器
	 */
	private class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a new PinchImageView that loads its image through ImageUtil and
			// scales it to fit inside the page.
			PinchImageView iv = new PinchImageView(getApplicationContext());
			ImageUtil.display(iv, imgs.get(position), ImageView.ScaleType.FIT_CENTER);
			container.addView(iv);
			return iv;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager rebuild every page after
			// notifyDataSetChanged, so a deleted image disappears instead of staying cached.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * 生成返回
	 */
	private void finishPhotoScan() {
		// The launching intent is reused as the result, with its image list extra replaced by the
		// current list and a "size" count added.
		Intent intent = getIntent();
		intent.putStringArrayListExtra(IMAGES_LIST, imgs);
		intent.putExtra("size", imgs.size());
		setResult(RESULT_OK, intent);
		PhotoScanActivity.this.finish();
	}
}
