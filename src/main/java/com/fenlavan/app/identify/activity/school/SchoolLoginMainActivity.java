/*
 * Entry page that routes to school login, the other login type, registration, or back to
 * SchoolVideoPlayActivity, passing on the room and login state it received. onCreate reads
 * isH5SchoolLoginFlag and, outside H5 mode, also reads roomId and schoolLoginFlag from the extras.
 * Every click and the back key go through openLoginActivity, which starts the chosen page and then
 * finishes this one.
 */
package com.fenlavan.app.identify.activity.school;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;

/**
 * 校园登录入口页面
 */
public class SchoolLoginMainActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout llBackSchoolLoginMain, llTouristLoginSchoolLoginMain;
	private TextView tvSchoolUserLogin, tvIndetifyUserLogin, tvRegSchoolLoginMain;
	private String roomId = "";
	/**
	 * In H5 mode these stay at "" and false, because the extras are not read for them.
	 */
	private boolean schoolLoginFlag = false, isH5SchoolLoginFlag = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_login_main);
		initStatusBar(this, R.color.white, true);
		isH5SchoolLoginFlag = getIntent().getBooleanExtra("isH5SchoolLoginFlag", false);
		if(!isH5SchoolLoginFlag){
			// Outside H5 mode the caller is expected to supply an extras bundle, since getExtras
			// returns null when there are none.
			Bundle bundle = getIntent().getExtras();
			roomId = bundle.getString("roomId","");
			schoolLoginFlag = bundle.getBoolean("schoolLoginFlag", false);
		}

		initView();
		setListener();
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		llBackSchoolLoginMain.setOnClickListener(this);
		tvSchoolUserLogin.setOnClickListener(this);
		tvIndetifyUserLogin.setOnClickListener(this);
		tvRegSchoolLoginMain.setOnClickListener(this);
		llTouristLoginSchoolLoginMain.setOnClickListener(this);
	}

	/**
	 * 初始化页面控件
	 */
	private void initView() {
		llBackSchoolLoginMain = (LinearLayout)findViewById(R.id.llBackSchoolLoginMain);
		tvSchoolUserLogin = (TextView)findViewById(R.id.tvSchoolUserLogin);
		tvIndetifyUserLogin = (TextView)findViewById(R.id.tvIndetifyUserLogin);
		tvRegSchoolLoginMain = (TextView)findViewById(R.id.tvRegSchoolLoginMain);
		llTouristLoginSchoolLoginMain = (LinearLayout)findViewById(R.id.llTouristLoginSchoolLoginMain);
	}

	@Override
	public void onClick(View view) {
		// The first argument becomes SchoolLoginActivity's type (1 shows its forgot-password link,
		// 2 hides it). The second picks the target: 0 for register, 1 for login, 2 for the video
		// page.
		switch (view.getId()) {
		case R.id.llBackSchoolLoginMain:
			openLoginActivity(0,2);
			break;
		case R.id.tvSchoolUserLogin:
			openLoginActivity(1,1);
			break;
		case R.id.tvIndetifyUserLogin:
			openLoginActivity(2,1);
			break;
		case R.id.tvRegSchoolLoginMain:
			openLoginActivity(0,0);
			break;
		case R.id.llTouristLoginSchoolLoginMain:
			openLoginActivity(0,2);
			break;
		default:
			break;
		}
	}

	/**
	 * 用于打开登录，注册页面
	 * @param type 登录的时差异化标记
	 */
	private void openLoginActivity(int type,int flag){
		// finish() runs after every branch, so this page never stays under the one it opens. In H5
		// mode flag 2 starts nothing, so the back arrow, the tourist row and the back key simply
		// close the page.
		if(isH5SchoolLoginFlag){
			if(flag == 0){//注册页面
				Intent intent = new Intent(this,SchoolRegActivity.class);
				intent.putExtra("isH5SchoolLoginFlag", isH5SchoolLoginFlag);
				intent.putExtra("schoolLoginFlag", schoolLoginFlag);
				startActivity(intent);

			}else if(flag == 1){//登录页面
				// SchoolLoginActivity skips reading roomId when isH5SchoolLoginFlag is true, so
				// none is forwarded here.
				Intent intent = new Intent(this,SchoolLoginActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("isH5SchoolLoginFlag", isH5SchoolLoginFlag);
				intent.putExtra("schoolLoginFlag", schoolLoginFlag);
				startActivity(intent);
			}
		}else{
			if(flag == 0){//注册页面
				Intent intent = new Intent(this,SchoolRegActivity.class);
				intent.putExtra("roomId", roomId);
				intent.putExtra("schoolLoginFlag", schoolLoginFlag);
				startActivity(intent);
			}else if(flag == 2){//返回视频页面
				Bundle bundle = new Bundle();
				bundle.putString("roomId", roomId);
				bundle.putBoolean("schoolLoginFlag", schoolLoginFlag);
				openActivity(SchoolVideoPlayActivity.class, bundle, true);
			}else if(flag == 1){//登录页面
				Intent intent = new Intent(this,SchoolLoginActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("roomId", roomId);
				intent.putExtra("schoolLoginFlag", schoolLoginFlag);
				startActivity(intent);
			}
		}

		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=true;
		// Consumes the back key-down and treats it like the back arrow (flag 2). Other keys go to
		// the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN)
		{
			openLoginActivity(0,2);
		}
		else
		{
			ret=super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
