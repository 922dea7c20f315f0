/*
 * Login screen that validates the typed account and password and calls the "newLogin" service in
 * two steps. The first step lists the user's factory and role pairs. A single pair goes straight
 * to the second step. Several pairs open a picker screen under request code 101. The second step
 * sends the chosen factory and role, rebuilds local storage from the returned profile, then opens
 * either the help splash or the role's main screen. A local "LOGIN_FINISH" broadcast receiver is
 * registered only while a registration screen is open, and every path that leaves this screen
 * unregisters it first.
 */
package com.fenlavan.app.identify.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.HelpSplashActivity;
import com.fenlavan.app.identify.IdentifyApplication;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.common.AppManager;
import com.fenlavan.app.identify.activity.factory.AllFactoryActivity;
import com.fenlavan.app.identify.activity.main.MainBossActivity;
import com.fenlavan.app.identify.activity.main.MainCommonActivity;
import com.fenlavan.app.identify.activity.main.MainDriverActivity;
import com.fenlavan.app.identify.activity.main.MainEmployeeActivity;
import com.fenlavan.app.identify.activity.main.MainManagerActivity;
import com.fenlavan.app.identify.activity.main.MainRecordActivity;
import com.fenlavan.app.identify.activity.main.ShoppingMallActivity;
import com.fenlavan.app.identify.activity.user.FindPwdActivity;
import com.fenlavan.app.identify.activity.user.MyBossRegActivity;
import com.fenlavan.app.identify.activity.user.MyUserRegActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.LoginFactoryRole;
import com.fenlavan.app.identify.util.CacheUtils;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyLoginActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView passwordEyes;
	/**
	 * True while the password field shows plain text; changePlaintextCiphertext flips it and
	 * chooses the icon and input type from it.
	 */
	private boolean plaintextCiphertextFlag = false;
	private EditText loginPhoneET;
	private EditText loginPwdET;
	private TextView loginBtn;
	private TextView forgetTV;
	private TextView tvBossReg;
	private TextView tvEmployeeReg;
	private ImageView tvLoginIndetifySchool;

	/**
	 * The receiver and manager are created lazily by registerFinishReceiver, and
	 * isBroadCastRegistered records whether they are currently registered so both register and
	 * unregister can be called repeatedly.
	 */
	private LocalBroadcastManager mLocalBroadcastManager;
	private FinishBroadCastReceiver mFinishBroadCastReceiver;
	private boolean isBroadCastRegistered = false;

	/**
	 * The "is_boss" flag is reset to false each time this screen is created; only the single-role
	 * path in selectFactory sets it back to true.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_login);
		CacheUtils.putBoolean(MyLoginActivity.this, "is_boss", false);
		initView();
		initDate();
		setListener();
	}

	/**
	 * Every clickable view is routed to the single onClick switch below.
	 */
	private void setListener() {
		loginBtn.setOnClickListener(this);
		forgetTV.setOnClickListener(this);
		tvBossReg.setOnClickListener(this);
		tvEmployeeReg.setOnClickListener(this);
		passwordEyes.setOnClickListener(this);
		tvLoginIndetifySchool.setOnClickListener(this);
	}

	private void initDate() {
	}

	private void initView() {
		passwordEyes = (ImageView) findViewById(R.id.passwordEyes);
		loginPhoneET = (EditText) findViewById(R.id.loginPhoneET);
		loginPwdET = (EditText) findViewById(R.id.loginPwdET);
		loginBtn = (TextView) findViewById(R.id.loginBtn);
		forgetTV = (TextView) findViewById(R.id.forgetTV);
		tvBossReg = (TextView) findViewById(R.id.tvBossReg);
		tvEmployeeReg = (TextView) findViewById(R.id.tvEmployeeReg);
		tvLoginIndetifySchool = (ImageView) findViewById(R.id.tvLoginIndetifySchool);
	}

	/**
	 * Dispatches on view id; the two registration entries register the finish receiver before
	 * opening, so a later "LOGIN_FINISH" broadcast closes this screen.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.forgetTV:
			openActivity(FindPwdActivity.class, false);
			break;
		case R.id.loginBtn:
			selectFactory();
			break;

		case R.id.tvBossReg:
			registerFinishReceiver();
			openActivity(MyBossRegActivity.class, false);
			break;
		case R.id.tvEmployeeReg:
			registerFinishReceiver();
			openActivity(MyUserRegActivity.class, false);
			break;

		case R.id.passwordEyes:
			changePlaintextCiphertext();
			break;
		case R.id.tvLoginIndetifySchool:
			// The bundle carries a fixed page address plus a flag telling the target screen this
			// is a school login.
			Bundle bundle = new Bundle();
			bundle.putString("url",
					"http://www.school-login.example/portal/login.do");
			bundle.putBoolean("schoolLoginFlag", true);
			openActivity(ShoppingMallActivity.class, bundle, false);
			break;
		default:
			break;
		}

	}

	/**
	 * First login step: asks the service which factory and role pairs the account has, without
	 * choosing one yet.
	 */
	private void selectFactory() {
		final String phone_no = loginPhoneET.getText().toString();
		final String user_password = loginPwdET.getText().toString();
		// checkNull returns false when either field fails its check, and the method stops before
		// any request is sent.
		if (!Utils.checkNull(new String[] { phone_no, user_password })) {
			Toast.makeText(MyLoginActivity.this, "账号或密码不能为空", Toast.LENGTH_LONG)
					.show();
			return;
		}
		// The loading view and disabled button block repeated taps until onFinished or onError
		// restores them.
		showDialogLoadView();
		loginBtn.setEnabled(false);
		loginBtn.setText("正在登录...");

		Map<String, Object> paramMap = new HashMap<>();

		paramMap.put("account", phone_no);
		paramMap.put("user_password", user_password);
		paramMap.put("device_token", IdentifyApplication.deviceToken);
		// "0" marks this as the listing request; login sends "1" together with a concrete
		// factory_id and role_id.
		paramMap.put("change_factory", "0");
		// Sends the role stored by a previous login, or "" when none is stored.
		paramMap.put("role_id", mLocalStorage.getString("role_id", ""));
		HttpUtil.callService(MyLoginActivity.this, "newLogin", paramMap,
				new RequestCallBack() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						if (HttpUtil.checkResultToast(MyLoginActivity.this,
								result)) {
							// "out" is parsed as a JSON array of LoginFactoryRole; an empty "out"
							// string leaves the screen as it is, apart from the onFinished reset.
							String outString = JSON.parseObject(result)
									.getString("out");
							if (!Utils.isNull(outString)) {
								mLocalStorage.putString("user_password",
										user_password);
								mLocalStorage.putString("user_phone", phone_no);
								List<LoginFactoryRole> list = JSON.parseArray(
										outString, LoginFactoryRole.class);
								// An empty or unparsable list stops here, so neither the second
								// step nor the picker runs.
								if (list == null || list.size() <= 0) {
									return;
								}
								// Example: a list of one entry with role_id "1" sets is_boss and
								// calls login with that entry's factory and role; two or more
								// entries go to the picker instead.
								if (list.size() == 1) {
									String factory_id = list.get(0)
											.getFactory_id();
									String role_id = list.get(0).getRole_id();
									if ("1".equals(role_id)) {
										CacheUtils.putBoolean(
												MyLoginActivity.this,
												"is_boss", true);
									}
									login(factory_id, role_id);
								} else {
									Intent intent = new Intent(
											MyLoginActivity.this,
											AllFactoryActivity.class);
									String factoryArrayString = JSON
											.toJSONString(list);

									intent.putExtra("factoryArrayString",
											factoryArrayString);
									intent.putExtra("type", 1);
									startActivityForResult(intent, 101);
								}
							}
						} else {
							loginBtn.setEnabled(true);
							loginBtn.setText("登录");
						}
					}

					// Runs after every request of this step, so the button and loading view are
					// reset whatever the outcome.
					@Override
					public void onFinished() {
						super.onFinished();
						removeLoadView();
						loginBtn.setEnabled(true);
						loginBtn.setText("登录");
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						super.onError(ex, isOnCallback);
						removeLoadView();
						loginBtn.setEnabled(true);
						loginBtn.setText("登录");
					}
				});
	}

	/**
	 * RESULT_OK under code 101 means the picker finished the login itself, so this screen drops
	 * its receiver and closes; RESULT_OK under any other code only re-enables the button.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 101) {
				unregisterFinishReceiver();
				finish();
			} else {
				loginBtn.setEnabled(true);
				loginBtn.setText("登录");
			}
		}
	}

	/**
	 * Switching input type moves the cursor, so setSelection puts it back after the last character
	 * in both branches.
	 */
	private void changePlaintextCiphertext() {
		plaintextCiphertextFlag = !plaintextCiphertextFlag;
		if (plaintextCiphertextFlag) {
			passwordEyes.setImageResource(R.drawable.open_eyes);
			loginPwdET.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
			loginPwdET.setSelection(loginPwdET.getText().toString().length());
		} else {
			passwordEyes.setImageResource(R.drawable.close_eyes);
			loginPwdET.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
			loginPwdET.setSelection(loginPwdET.getText().toString().length());
		}
	}

	/**
	 * Second login step: re-reads and re-checks both fields, then logs in to the given factory
	 * under the given role.
	 */
	private void login(String factory_id, String role_id) {
		final String phone_no = loginPhoneET.getText().toString();
		final String user_password = loginPwdET.getText().toString();
		if (!Utils.checkNull(new String[] { phone_no, user_password })) {
			Toast.makeText(MyLoginActivity.this, "账号或密码不能为空", Toast.LENGTH_LONG)
					.show();
			return;
		}
		showDialogLoadView();
		loginBtn.setEnabled(false);
		loginBtn.setText("正在登录...");

		Map<String, Object> paramMap = new HashMap<>();

		paramMap.put("account", phone_no);
		paramMap.put("user_password", user_password);
		paramMap.put("device_token", IdentifyApplication.deviceToken);
		// "1" together with factory_id and role_id asks the service for the full profile of that
		// pairing.
		paramMap.put("change_factory", "1");
		paramMap.put("factory_id", factory_id);
		paramMap.put("role_id", role_id);
		HttpUtil.callService(MyLoginActivity.this, "newLogin", paramMap,
				new RequestCallBack() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						if (HttpUtil.checkResultToast(MyLoginActivity.this,
								result)) {
							// The "out" object and its nested "invite" object are read field by
							// field; the int fields are unboxed into primitives, so each must be
							// present in the reply.
							JSONObject obj = JSON.parseObject(result);
							JSONObject outObj = obj.getJSONObject("out");
							String user_id = outObj.getString("user_id");
							String u_name = outObj.getString("u_name");
							String user_name = outObj.getString("user_name");
							String user_phone = outObj.getString("user_phone");
							String group_id = outObj.getString("group_id");
							String group_name = outObj.getString("group_name");
							String user_icon = outObj.getString("user_icon");
							int user_sex = outObj.getInteger("user_sex");
							int live_flag = outObj.getInteger("live_flag");
							String user_birthday = outObj
									.getString("user_birthday");
							String role_name = outObj.getString("role_name");
							String role_id = outObj.getString("role_id");
							String factory_id = outObj.getString("factory_id");
							String company_id = outObj.getString("company_id");
							String factory_name = outObj
									.getString("factory_name");
							String catchword = outObj.getString("catchword");
							String spread_image = outObj
									.getString("spread_image");
							// factory_slogan and factory_icon are read from the same "catchword"
							// and "spread_image" keys that are also stored under their own names
							// below.
							String factory_slogan = outObj
									.getString("catchword");
							String factory_icon = outObj
									.getString("spread_image");
							int is_default = outObj.getInteger("is_default");
							int is_Signinlog = outObj.getInteger("is_Signinlog");
							int cust_show = outObj.getInteger("cust_show");

							JSONObject inviteObj = outObj
									.getJSONObject("invite");

							int invite_status = inviteObj
									.getInteger("invite_status");
							String invite_name = inviteObj
									.getString("invite_name");
							String invite_username = inviteObj
									.getString("invite_username");
							String invite_factory = inviteObj
									.getString("invite_factory");
							String invite_code = inviteObj
									.getString("invite_code");
							String invite_roleId = inviteObj
									.getString("invite_roleId");

							// Storage is cleared before the new profile is written, which also
							// drops the phone and password saved by selectFactory; both are
							// written again from this reply and the typed password.
							mLocalStorage.clear();
							mLocalStorage.putString("user_id", user_id);

							mLocalStorage.putString("user_password",
									user_password);
							mLocalStorage.putString("u_name", u_name);
							mLocalStorage.putString("user_name", user_name);
							mLocalStorage.putString("user_phone", user_phone);
							mLocalStorage.putString("group_id", group_id);
							mLocalStorage.putString("group_name", group_name);
							mLocalStorage.putString("user_icon", user_icon);
							mLocalStorage.putInt("user_sex", user_sex);
							mLocalStorage.putString("user_birthday",
									user_birthday);
							mLocalStorage.putString("role_id", role_id);
							mLocalStorage.putString("role_name", role_name);
							mLocalStorage.putString("factory_id", factory_id);
							mLocalStorage.putString("company_id", company_id);
							mLocalStorage.putString("factory_name",
									factory_name);
							mLocalStorage.putString("factory_slogan",
									factory_slogan);
							mLocalStorage
									.putString("factory_icon", factory_icon);
							mLocalStorage.putInt("is_default", is_default);
							mLocalStorage.putInt("is_Signinlog", is_Signinlog);
							mLocalStorage.putInt("cust_show", cust_show);

							mLocalStorage.putString("catchword", catchword);
							mLocalStorage.putString("spread_image",
									spread_image);

							mLocalStorage.putInt("invite_status", invite_status);
							mLocalStorage.putString("invite_name", invite_name);
							mLocalStorage.putString("invite_username",
									invite_username);
							mLocalStorage.putString("invite_factory",
									invite_factory);
							mLocalStorage.putString("invite_code", invite_code);
							mLocalStorage.putString("invite_roleId",
									invite_roleId);

							mLocalStorage.putInt("live_flag", live_flag);

							// 保存用户设备
							saveUserDevice();
							// "helplaunch" defaults to true, so a device with no stored value
							// opens the help splash and not the main screen.
							boolean isFirst = CacheUtils.getBoolean(
									MyLoginActivity.this, "helplaunch", true);
							if (isFirst) {
								unregisterFinishReceiver();
								openActivity(HelpSplashActivity.class, true);
							} else {
								openMain(role_id);
							}

						} else {
							loginBtn.setEnabled(true);
							loginBtn.setText("登录");
						}
					}

					// Unlike onError, this only removes the loading view; the button is restored
					// in the onSuccess failure branch or in onError.
					@Override
					public void onFinished() {
						super.onFinished();
						removeLoadView();
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						super.onError(ex, isOnCallback);
						loginBtn.setEnabled(true);
						loginBtn.setText("登录");

					}
				});
	}

	/**
	 * Maps role ids "1" to "5" to their own main screens and any other value, null included, to
	 * the common one; each target is opened with finishing set to true, after the receiver is
	 * dropped.
	 */
	private void openMain(String role_id) {
		unregisterFinishReceiver();
		if ("1".equals(role_id)) {
			openActivity(MainBossActivity.class, true);
		} else if ("2".equals(role_id)) {
			openActivity(MainManagerActivity.class, true);
		} else if ("3".equals(role_id)) {
			openActivity(MainRecordActivity.class, true);
		} else if ("4".equals(role_id)) {
			openActivity(MainEmployeeActivity.class, true);
		} else if ("5".equals(role_id)) {
			openActivity(MainDriverActivity.class, true);
		} else {
			openActivity(MainCommonActivity.class, true);
		}

	}

	/**
	 * Reports this device token for the stored user in a fire-and-forget call; it returns early
	 * when no user id or device token is available.
	 */
	private void saveUserDevice() {
		String user_id = mLocalStorage.getString("user_id", "");
		if (Utils.isNull(user_id)) {
			return;
		}
		String deviceToken = IdentifyApplication.deviceToken;
		Log.e("papapa", "papap");

		if (Utils.isNull(deviceToken)) {
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", user_id);
		params.put("device_token", deviceToken);
		params.put("user_phone", mLocalStorage.getString("user_phone", ""));

		HttpUtil.callService(MyLoginActivity.this, "saveUserDevice", params,
				new RequestCallBack());

	}

	/**
	 * Registers at most once; a second registration click while registered reuses the existing
	 * receiver.
	 */
	private void registerFinishReceiver() {
		if (!isBroadCastRegistered) {
			mFinishBroadCastReceiver = new FinishBroadCastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("LOGIN_FINISH");
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
			mLocalBroadcastManager.registerReceiver(mFinishBroadCastReceiver,
					intentFilter);
			isBroadCastRegistered = true;
		}
	}

	/**
	 * Safe to call repeatedly because the flag guards the unregister and is cleared afterwards.
	 */
	private void unregisterFinishReceiver() {
		if (isBroadCastRegistered) {
			mLocalBroadcastManager.unregisterReceiver(mFinishBroadCastReceiver);
			isBroadCastRegistered = false;
		}
	}

	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long exitTime = 0;

	/**
	 * Two back presses within 2000 ms exit the app: a press at t shows the hint and stores t, and
	 * a press at t+1500 gives 1500, not above 2000, so AppExit runs. A press at t+2500 shows the
	 * hint again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {

				Toast.makeText(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				AppManager.getAppManager().AppExit(this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Registration screens send "LOGIN_FINISH" when they complete a login, and this screen then
	 * closes.
	 */
	private class FinishBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver unregisters itself before finishing so it is not left registered with
			// the manager.
			unregisterFinishReceiver();
			finish();
		}
	}

}
