/*
 * Collects a phone number and password, checks them on the device, and posts them as JSON to a
 * login URL read from the first stored InitConfig row. onCreate reads the intent extras first, and
 * initView must run before initDate and setListener because both use the views it looks up. A
 * successful reply saves the phone, password, viewType and nickname to mLocalStorage. After that,
 * as with the back arrow and the hardware back key, the page either just finishes in H5 mode or
 * opens SchoolVideoPlayActivity with roomId and schoolLoginFlag. isClickFlag blocks the login
 * button until each attempt ends.
 */
package com.fenlavan.app.identify.activity.school;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.InitConfig;
import com.fenlavan.app.identify.util.ContainsEmojiEditText;
import com.fenlavan.app.identify.util.DBUtil;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ValidateUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 校园登录页
 */
public class SchoolLoginActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout llBackSchoolLogin;
	private EditText etUserNameSchoolLogin;
	private ContainsEmojiEditText etPwdSchoolLogin;
	private ImageView ivEyeSchoolLogin;
	private TextView tvForgetSchoolLogin, tvLoginSchoolLogin;
	/**
	 * Stays "" in H5 mode. Otherwise it is taken from the intent, where a missing extra gives
	 * null, and it is sent to the server as room_id.
	 */
	private String roomId = "";
	/**
	 * A value of 1 (the default when the extra is absent) shows the forgot-password link and 2
	 * hides it. SchoolLoginMainActivity passes 1 for its school-user button and 2 for its other
	 * login button. The same value is sent in the login request as type.
	 */
	private int type;
	private boolean schoolLoginFlag = false, plaintextCiphertextFlag = false, isH5SchoolLoginFlag = false;//校园登录状态,明文密文开关状态
	private DBUtil dbUtil;//数据库操作对象
	/**
	 * Cleared when a login attempt starts. It is set back on every validation failure and in each
	 * request callback, so repeated taps cannot start overlapping requests.
	 */
	private boolean isClickFlag = true;// 防止多次点击
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_login);
		initStatusBar(this, R.color.white, true);

		isH5SchoolLoginFlag = getIntent().getBooleanExtra("isH5SchoolLoginFlag", false);
		if(!isH5SchoolLoginFlag){
			roomId = getIntent().getStringExtra("roomId");
		}
		type = getIntent().getIntExtra("type", 1);
		schoolLoginFlag = getIntent().getBooleanExtra("schoolLoginFlag",false);

		dbUtil = new DBUtil();
		initView();
		initDate();
		setListener();
	}

	/**
	 * Sets the forgot-password link's visibility from type; any other value leaves the layout's
	 * default. The eye icon starts closed to match plaintextCiphertextFlag starting false.
	 */
	private void initDate(){
		if(type == 1){
			tvForgetSchoolLogin.setVisibility(View.VISIBLE);
		}else if(type == 2){
			tvForgetSchoolLogin.setVisibility(View.GONE);
		}
		ivEyeSchoolLogin.setImageResource(R.drawable.eye_close_school_login);
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		llBackSchoolLogin.setOnClickListener(this);
		ivEyeSchoolLogin.setOnClickListener(this);
		tvForgetSchoolLogin.setOnClickListener(this);
		tvLoginSchoolLogin.setOnClickListener(this);
	}
	/**
	 * 初始化页面控件
	 */
	private void initView() {
		llBackSchoolLogin = (LinearLayout)findViewById(R.id.llBackSchoolLogin);
		etUserNameSchoolLogin = (EditText)findViewById(R.id.etUserNameSchoolLogin);
		etPwdSchoolLogin = (ContainsEmojiEditText)findViewById(R.id.etPwdSchoolLogin);
		ivEyeSchoolLogin = (ImageView)findViewById(R.id.ivEyeSchoolLogin);
		tvForgetSchoolLogin = (TextView)findViewById(R.id.tvForgetSchoolLogin);
		tvLoginSchoolLogin = (TextView)findViewById(R.id.tvLoginSchoolLogin);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.llBackSchoolLogin:
				// In H5 mode roomId was never read, so the page just closes. Otherwise it reopens
				// the video page with the same room and login flag it received.
				if(isH5SchoolLoginFlag){
					finish();
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("roomId", roomId);
					bundle.putBoolean("schoolLoginFlag", schoolLoginFlag);
					openActivity(SchoolVideoPlayActivity.class, bundle, true);
				}

				break;
			case R.id.ivEyeSchoolLogin:
				changePlaintextCiphertext();
				break;
			case R.id.tvForgetSchoolLogin:
				openActivity(SchoolMissPwdActivity.class, false);
				break;
			case R.id.tvLoginSchoolLogin:
				Log.e("TAG1111","1111");
				if(isClickFlag) {// 防止多次点击
					isClickFlag = false;
					checkLogin();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 校验用户数据
	 */
	private void checkLogin(){
		Log.e("TAG222","222");
		// Each early return resets isClickFlag, because no request callback will run to reset it.
		if(!checkPhoneNum()){
			isClickFlag = true;
			return;
		}else{
			String pwd = etPwdSchoolLogin.getText().toString().trim();
			if(pwd == null || "".equals(pwd)){
				isClickFlag = true;
				toast("密码不能为空");
				return;
			}else if(pwd.length() < 4){
				isClickFlag = true;
				toast("密码不能小于4位");
				return;
			}
			String user_phone = etUserNameSchoolLogin.getText().toString().trim();
			login(user_phone,pwd,type);
		}
	}

	/**
	 * Returns false and toasts a reason when the trimmed phone text is empty or
	 * ValidateUtils.Mobile rejects it; otherwise returns true.
	 */
	private boolean checkPhoneNum(){
		boolean flag = true;
		String phoneNum = etUserNameSchoolLogin.getText().toString().trim();
		if(!(phoneNum == null || "".equals(phoneNum))){
			if(!ValidateUtils.Mobile(phoneNum)){
				flag = false;
				toast("请输入正确的手机号码");
			}
		}else{
			flag = false;
			toast("手机号码不能为空");
		}
		return flag;
	}

	/**
	 * 明文密文开关切换
	 */
	private void changePlaintextCiphertext(){
		// The state is flipped first, so true after a toggle means the password is now shown in
		// plain text. Changing the input type can move the cursor, so each branch puts the
		// selection back at the end of the current text.
		plaintextCiphertextFlag = !plaintextCiphertextFlag;
		if(plaintextCiphertextFlag){//明文
			ivEyeSchoolLogin.setImageResource(R.drawable.eye_open_school_login);
			etPwdSchoolLogin.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
			etPwdSchoolLogin.setSelection(etPwdSchoolLogin.getText().toString().length());
		}else{//密文
			ivEyeSchoolLogin.setImageResource(R.drawable.eye_close_school_login);
			etPwdSchoolLogin.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
			etPwdSchoolLogin.setSelection(etPwdSchoolLogin.getText().toString().length());
		}
	}

	/**
	 * 校园登录
	 */
	private void login( final String user_phone, final String user_pass, final int types){
		Log.e("TAG3333","33333");
		String bsxm_get_user = "";
		// The endpoint comes from the first InitConfig row; with no rows the URL stays "".
		List<InitConfig> config = dbUtil.findAll(InitConfig.class);
		if(config != null && config.size()>0){
			bsxm_get_user = config.get(0).getBsxm_get_user();
		}

		Map<String, Object> map = new HashMap<>();
		map.put("user_phone", user_phone);
		map.put("user_pass", user_pass);
		map.put("type", types);
		map.put("room_id", roomId);

		String paramsJson = JSON.toJSONString(map);
		HttpUtil.callServiceUrl(this, bsxm_get_user, paramsJson, new RequestCallBack() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Log.e("TAG",result);
				Log.e("TAG44444","4444444");
				JSONObject jsonObject = JSON.parseObject(result);
				// The server's msg is toasted whatever errorType is, and only the exact string
				// SUCCESS counts as a login.
				String type = jsonObject.getString("errorType");
				toast(jsonObject.getString("msg"));
				if("SUCCESS".equals(type)){
					// These keys hold the logged-in school user for other pages. On success the
					// reply is expected to carry an obj with viewType and viewNickName.
					mLocalStorage.putString("schoolUserPhone", user_phone);
					mLocalStorage.putString("schoolUserPwd", user_pass);
					mLocalStorage.putString("viewType", jsonObject.getJSONObject("obj").getString("viewType"));
					mLocalStorage.putString("schoolNickName",jsonObject.getJSONObject("obj").getString("viewNickName"));
					removeLoadView();
					if(isH5SchoolLoginFlag){
						finish();
					}else{
						Log.e("TAG55555","555555");
						Bundle bundle = new Bundle();
						bundle.putString("roomId", roomId);
						bundle.putBoolean("schoolLoginFlag",schoolLoginFlag);
						// Unlike the back paths, success also calls finish() explicitly after
						// opening the video page.
						openActivity(SchoolVideoPlayActivity.class,bundle,true);
						finish();
					}
				}else{
					removeLoadView();
				}
				isClickFlag = true;
			}
			@Override
			public void onFinished() {
				isClickFlag = true;
				super.onFinished();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				isClickFlag = true;
				removeLoadView();
				toast("登录失败");
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key-down by returning true and routes it the same way as the back
		// arrow. Every other key goes to the superclass.
		boolean ret=true;
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN)
		{
			if(isH5SchoolLoginFlag){
				finish();
			}else{
				Bundle bundle = new Bundle();
				bundle.putString("roomId", roomId);
				bundle.putBoolean("schoolLoginFlag", schoolLoginFlag);
				openActivity(SchoolVideoPlayActivity.class, bundle, true);
			}
		}
		else
		{
			ret=super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
