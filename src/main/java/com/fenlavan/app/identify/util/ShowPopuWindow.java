/*
 * Shows bottom or centered popup sheets over a host activity: share choices, a school picker and a
 * card that displays a web page. All show methods share one lazily created PopupWindow and its
 * inflated content view, so the layout inflated by the first call on an instance is the one every
 * later call reuses. Each call dims the activity window to 70% alpha and shows the popup anchored
 * through the given view's parent. A dismiss listener then restores full alpha. Click handlers
 * either cast the activity to a specific screen type or start another screen with an Intent.
 */
package com.fenlavan.app.identify.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.main.ShoppingMallActivity;
import com.fenlavan.app.identify.activity.school.IndetifySchoolActivity;
import com.fenlavan.app.identify.activity.school.SchoolVideoPlayActivity;

public class ShowPopuWindow {
	/**
	 * The host activity: its window is dimmed and restored, it supplies the layout inflater, and
	 * the click handlers cast it to a concrete screen type.
	 */
	private Activity activity;
	/**
	 * Created by the first show call and never cleared, so later calls reuse this window and only
	 * re-bind its listeners and show it again.
	 */
	private PopupWindow popuWindow ;
	/**
	 * Inflated together with the window; every method looks up its rows or web view inside this
	 * view.
	 */
	private View contentView;
	
	public ShowPopuWindow(Activity activity){
		this.activity = activity;
	}

	/**
	 * URL-encodes a query value as UTF-8 form data, so a space becomes "+" and "&" becomes "%26";
	 * Java requires UTF-8 support, so the fallback that returns the raw text is not reached.
	 */
	public static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** 点击Item出现分享的PopupWindow */
	public void showBottomPopuWidow(View v) {
        if(popuWindow==null) {
            contentView = LayoutInflater.from(activity).inflate(R.layout.bottom_popuwindow, null);
            popuWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // The octal literal is zero, which gives a fully transparent color, so the popup has a
        // background drawable while its own layout shows through.
        ColorDrawable cd = new ColorDrawable(0000000000);
        popuWindow.setBackgroundDrawable(cd);
		// Dims the whole activity window, not only the area behind the popup; the dismiss listener
		// below sets alpha back to 1, so any path that closes the popup restores it.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.7f;
		activity.getWindow().setAttributes(lp);
		popuWindow.setOutsideTouchable(true);
		popuWindow.setFocusable(true);
		// Precondition: v must have a parent that is a View, or the cast throws
		// ClassCastException; Gravity.BOTTOM with zero offsets pins the sheet to the bottom of the
		// screen.
		popuWindow.showAtLocation((View)v.getParent(), Gravity.BOTTOM, 0, 0);
		popuWindow.update();
		popuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);
			}
		});
		// Precondition: the content view must contain these three ids, or findViewById returns
		// null and setting a listener throws NullPointerException.
		final LinearLayout shareToWeChart = (LinearLayout) contentView.findViewById(R.id.shareToWeChart);
		final LinearLayout shareToPyq = (LinearLayout) contentView.findViewById(R.id.shareToPyq);
		final LinearLayout shareExit = (LinearLayout) contentView.findViewById(R.id.shareExit);
		
		// Precondition: the host must be a ShoppingMallActivity, or the click throws
		// ClassCastException; this row passes 1 to setShareToWhat, the next row passes 2, and
		// neither handler closes the popup.
		shareToWeChart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((ShoppingMallActivity)activity).setShareToWhat(1);
			}
		});
		shareToPyq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((ShoppingMallActivity)activity).setShareToWhat(2);
			}
		});

		shareExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popuWindow.dismiss();
			}
		});
	}
	/** 底部学校选择的PopupWindow,通过学校链接地址 */
	public void showBottomSchoolSelect(View v,final String url) {
		// The same three row ids as the share sheet are reused here: the first row opens the
		// school screen, the second opens the mall screen with a URL carrying the stored user
		// fields, and the third closes the popup.
		if(popuWindow==null) {
			contentView = LayoutInflater.from(activity).inflate(R.layout.bottom_school_select, null);
			popuWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		ColorDrawable cd = new ColorDrawable(0000000000);
		popuWindow.setBackgroundDrawable(cd);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.7f;
		activity.getWindow().setAttributes(lp);
		popuWindow.setOutsideTouchable(true);
		popuWindow.setFocusable(true);
		popuWindow.showAtLocation((View)v.getParent(), Gravity.BOTTOM, 0, 0);
		popuWindow.update();
		popuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);
			}
		});
		final LinearLayout shareToWeChart = (LinearLayout) contentView.findViewById(R.id.shareToWeChart);
		final LinearLayout shareToPyq = (LinearLayout) contentView.findViewById(R.id.shareToPyq);
		final LinearLayout shareExit = (LinearLayout) contentView.findViewById(R.id.shareExit);

		shareToWeChart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissing first fires the dismiss listener, so the window alpha is back to 1
				// before the next screen starts.
				Intent intent = new Intent(activity, IndetifySchoolActivity.class);
				popuWindow.dismiss();
				activity.startActivity(intent);
			}
		});
		shareToPyq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
		        // 将登陆用户信息传递至学校网站
		        LocalStorage mLocalStorage=new LocalStorage(activity);
		        Bundle bundle = new Bundle();
		        // Stored values are read with "" as the default, so a missing key yields an empty
		        // parameter such as "user_id=&".
		        String urlSchool = url;
		        String user_id = mLocalStorage.getString("user_id", "");
				String user_phone = mLocalStorage.getString("user_phone", "");
				String user_password = mLocalStorage.getString("user_password", "");
				String factory_id = mLocalStorage.getString("factory_id", "");
				String company_id = mLocalStorage.getString("company_id", "");
				String u_name = mLocalStorage.getString("u_name", "");
				String factory_name = mLocalStorage.getString("factory_name", "");
		        String role_id = mLocalStorage.getString("role_id", "");

		        // The query always starts with "?", so url must not already carry one; for url
		        // "base" and user_id "a b", the result begins "base?user_id=a+b&user_phone=".
		        String userParamSchool = "?user_id="+ enc(user_id) +"&user_phone="+ enc(user_phone) +"&user_name="+ enc(u_name)+
				"&user_pass="+ enc(user_password) +"&factory_id="+ enc(factory_id) +"&role_id="+ enc(role_id);
		        bundle.putString("url", urlSchool+userParamSchool);
		        // Logs only the base address, without the appended parameters.
		        Log.e("urlSchool","urlSchool----"+urlSchool);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(activity, ShoppingMallActivity.class);
				popuWindow.dismiss();
				activity.startActivity(intent);
				popuWindow.dismiss();
			}
		});

		shareExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popuWindow.dismiss();
			}
		});
	}
	/**
	 * Same share sheet on bottom_share_popuwindow, but the host must be an IndetifySchoolActivity,
	 * and each share row also closes the popup after passing 1 or 2.
	 */
	public void showSchoolSharePopuWidow(View v) {
        if(popuWindow==null) {
            contentView = LayoutInflater.from(activity).inflate(R.layout.bottom_share_popuwindow, null);
            popuWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        ColorDrawable cd = new ColorDrawable(0000000000);
        popuWindow.setBackgroundDrawable(cd);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.7f;
		activity.getWindow().setAttributes(lp);
		popuWindow.setOutsideTouchable(true);
		popuWindow.setFocusable(true);
		popuWindow.showAtLocation((View)v.getParent(), Gravity.BOTTOM, 0, 0);
		popuWindow.update();
		popuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);
			}
		});
		final LinearLayout shareToWeChart = (LinearLayout) contentView.findViewById(R.id.shareToWeChart);
		final LinearLayout shareToPyq = (LinearLayout) contentView.findViewById(R.id.shareToPyq);
		final LinearLayout shareExit = (LinearLayout) contentView.findViewById(R.id.shareExit);
		
		shareToWeChart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((IndetifySchoolActivity)activity).setShareToWhat(1);
				popuWindow.dismiss();
			}
		});
		shareToPyq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((IndetifySchoolActivity)activity).setShareToWhat(2);
				popuWindow.dismiss();
			}
		});

		shareExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popuWindow.dismiss();
			}
		});
	}
	/**
	 * Like the previous method with the same layout, but for a SchoolVideoPlayActivity host; any
	 * other host type throws ClassCastException when a share row is clicked.
	 */
	public void showWatchSchoolSharePopuWidow(View v) {
        if(popuWindow==null) {
            contentView = LayoutInflater.from(activity).inflate(R.layout.bottom_share_popuwindow, null);
            popuWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        ColorDrawable cd = new ColorDrawable(0000000000);
        popuWindow.setBackgroundDrawable(cd);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.7f;
		activity.getWindow().setAttributes(lp);
		popuWindow.setOutsideTouchable(true);
		popuWindow.setFocusable(true);
		popuWindow.showAtLocation((View)v.getParent(), Gravity.BOTTOM, 0, 0);
		popuWindow.update();
		popuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);
			}
		});
		final LinearLayout shareToWeChart = (LinearLayout) contentView.findViewById(R.id.shareToWeChart);
		final LinearLayout shareToPyq = (LinearLayout) contentView.findViewById(R.id.shareToPyq);
		final LinearLayout shareExit = (LinearLayout) contentView.findViewById(R.id.shareExit);
		
		shareToWeChart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((SchoolVideoPlayActivity)activity).setShareToWhat(1);
				popuWindow.dismiss();
			}
		});
		shareToPyq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((SchoolVideoPlayActivity)activity).setShareToWhat(2);
				popuWindow.dismiss();
			}
		});

		shareExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popuWindow.dismiss();
			}
		});
	}
	/**
	 * Shows a centered card whose body is a web page loaded from roomInfoUrl.
	 */
	public void showCenterPersonalProfileSchoolPopuWidow(View v,String roomInfoUrl) {
        if(popuWindow==null) {
            contentView = LayoutInflater.from(activity).inflate(R.layout.center_personal_profile_school_pop, null);
            popuWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        ColorDrawable cd = new ColorDrawable(0000000000);
        popuWindow.setBackgroundDrawable(cd);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.7f;
		activity.getWindow().setAttributes(lp);
		popuWindow.setOutsideTouchable(true);
		popuWindow.setFocusable(true);
		popuWindow.showAtLocation((View)v.getParent(), Gravity.CENTER, 0, 0);
		popuWindow.update();
		popuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);
			}
		});
		// Precondition: the inflated layout must hold a CusWebView under this id; the settings
		// below are applied again on every call to the same reused view.
		CusWebView wv = (CusWebView) contentView.findViewById(R.id.wvCenterPersonalProfileSchoolPop);
		// 启用javaScript
		wv.getSettings().setJavaScriptEnabled(true);
		// 设置可以打开窗口
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置支持多窗口
		wv.getSettings().setSupportMultipleWindows(true);
		// 设置WebViewClient
		wv.setWebViewClient(new WebViewClient());
		// 设置WebChromeClient
		wv.setWebChromeClient(new WebChromeClient());
		// Because a WebViewClient is set, links open inside this web view rather than in a
		// separate browser, and the page reloads each time the card is shown.
		wv.loadUrl(roomInfoUrl);
	}
	
}
