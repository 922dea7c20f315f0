/*
 * Runs the startup screen: it fetches initial data from the server, stores the service list and
 * config locally, checks for an app update and then routes the user onward after a one-second
 * delay. getData's callback parses the response and may ask for storage permission. onFinished,
 * onRequestPermissionsResult or the update dialog then start LoadingTask, once loginFlag and
 * isPermission allow it. LoadingTask sends the user to the guide screen, to the login screen, or
 * into login with saved credentials; login saves the returned profile and opens a help screen or a
 * role-specific main screen.
 */
package com.fenlavan.app.identify;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.MyLoginActivity;
import com.fenlavan.app.identify.activity.main.MainBossActivity;
import com.fenlavan.app.identify.activity.main.MainCommonActivity;
import com.fenlavan.app.identify.activity.main.MainDriverActivity;
import com.fenlavan.app.identify.activity.main.MainEmployeeActivity;
import com.fenlavan.app.identify.activity.main.MainManagerActivity;
import com.fenlavan.app.identify.activity.main.MainRecordActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.AppVersion;
import com.fenlavan.app.identify.entify.InitConfig;
import com.fenlavan.app.identify.entify.ServiceInfo;
import com.fenlavan.app.identify.util.AppUpdata;
import com.fenlavan.app.identify.util.CacheUtils;
import com.fenlavan.app.identify.util.DBUtil;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.LocalStorage;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;
import com.fenlavan.app.library.spinkit.SpinKitView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseActivity {
	
	public SpinKitView spinKitView;
	private LinearLayout updataAppLayout;
	private DBUtil dbUtil;
	private LocalStorage mLocalStorage;

	/**
	 * Endpoint that getData calls with empty parameters; the response it expects carries "out",
	 * "config" and "version" keys.
	 */
	private static final String INIT_SERVICE = "http://www.identify-app.example/api/initServices";
	/**
	 * Stays true unless appCheckUpdata finds a newer build; while it is false, onFinished and the
	 * permission callback skip LoadingTask, so the update dialog decides what happens next.
	 */
	private boolean loginFlag = true;
	private AppUpdata appUpdata;
	private AppVersion appVersion;
	/**
	 * True once storage permission is granted, or when the response has no version; it stays false
	 * while a permission request is pending or when the init result fails its check, and
	 * onFinished then does not start loading.
	 */
	private boolean isPermission = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除Title
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);//去除状态栏
		setContentView(R.layout.activity_splash);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		updataAppLayout = (LinearLayout) findViewById(R.id.updataAppLayout);
		spinKitView = (SpinKitView) findViewById(R.id.spinKitView);
		mLocalStorage = new LocalStorage(this);
        dbUtil = new DBUtil();
		// The request starts here, and its callbacks drive the rest of the startup flow.
		getData();
        PushAgent.getInstance(this).onAppStart();
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
	}

	/**
	 * Needs appVersion, which getData sets. When checkVersion returns false, loginFlag is cleared
	 * so that no other path starts loading while the dialog is open.
	 */
	private void appCheckUpdata() {
		appUpdata = new AppUpdata(SplashActivity.this,
				appVersion.getVersion_code());
		if (!appUpdata.checkVersion()) {
			loginFlag = false;
			AlertDialog.showDialog(SplashActivity.this, "提示",
					"发现新的版本，确认更新？", "取消", "确定", new AlertDialogListener() {

				@Override
				public void onSecond(DialogInterface dialog) {

					// Hides the spinner and starts the download; loginFlag stays false, so no
					// loading task starts from this branch.
					Log.e("TAG", appVersion.getApp_url());
					if (spinKitView != null)
						spinKitView.setVisibility(View.GONE);
					appUpdata.downLoadApk(appVersion.getApp_url());
				}

				@Override
				public void onFirst(DialogInterface dialog) {
					// Restores loginFlag so later permission callbacks may start loading again; an
					// upgrade_rule of 2 closes the activity, and any other value goes on to
					// LoadingTask.
					loginFlag = true;
					// 判断是否强制更新
					if (appVersion.getUpgrade_rule() == 2) {
						finish();
					} else {
						new LoadingTask().execute();
					}
				}
			});
		}
	}

	/**
	 * Builds a JSON string with "mac" and "device_id". The id falls back from the telephony device
	 * id to the MAC, then to ANDROID_ID, whenever the previous one is empty. Any exception, such
	 * as a missing permission, is printed and the method returns null.
	 */
	public static String getDeviceInfo(Context context) {
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();  
            android.net.wifi.WifiManager wifi = (WifiManager) context  
                    .getSystemService(Context.WIFI_SERVICE);  
            String mac = wifi.getConnectionInfo().getMacAddress();  
            json.put("mac", mac);  
            if (TextUtils.isEmpty(device_id)) {  
                device_id = mac;  
            }  
            if (TextUtils.isEmpty(device_id)) {  
                device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),  
                        android.provider.Settings.Secure.ANDROID_ID);  
            }  
            json.put("device_id", device_id);  
            return json.toString(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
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
	/*
	 * 获取服务器数据
	 */
	private void getData() {
       
		HttpUtil.callServiceUrl(this, INIT_SERVICE, "", new RequestCallBack() {
			
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if (HttpUtil.checkResultToast(SplashActivity.this, result)) {

					// The "out" array is parsed into ServiceInfo rows and replaces the stored rows
					// only when it is non-empty, so a missing or empty list keeps the previously
					// saved services.
					JSONObject obj = JSON.parseObject(result);
					Log.e("ATGupdata", result);
					// 服务
					List<ServiceInfo> list = JSON.parseArray(
							obj.getString("out"), ServiceInfo.class);
					if (list != null && list.size() > 0) {
						dbUtil.deleteAll(ServiceInfo.class);
						dbUtil.saveAllObj(list);
					}
					// Config
					InitConfig initConfig = JSON.parseObject(
							obj.getString("config"), InitConfig.class);
                    
					// The stored config is replaced by the new one. A pop_up_flag of exactly "1"
					// sets "helplaunch" true; any other value, null included, sets it false, and
					// login later reads this flag to choose between the help screen and the main
					// screen.
					if (initConfig != null) {
						dbUtil.deleteAll(InitConfig.class);
						dbUtil.saveObj(initConfig);
						
						String pop_up_flag = initConfig.getPop_up_flag();
						if("1".equals(pop_up_flag)){
							CacheUtils.putBoolean(SplashActivity.this, "helplaunch", true);
						}else{
							CacheUtils.putBoolean(SplashActivity.this, "helplaunch", false);
						}
						
						Log.e("initConfig", initConfig.toString());
					}
					// 版本升级
					String version = obj.getString("version");
					Log.e("version", "version :" + version);
					// When a version is present, storage permission is checked first; if it is
					// missing, the request uses code 1, and onRequestPermissionsResult continues
					// the flow instead of this callback.
					if (!Utils.isNull(version)) {
						appVersion = JSON.parseObject(version,
								AppVersion.class);
						// 判断(6.0运行权限处理)
						int checkCallPhonePermission = ContextCompat
								.checkSelfPermission(SplashActivity.this,
										Manifest.permission.READ_EXTERNAL_STORAGE);
						if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(
									SplashActivity.this,
									new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
							isPermission = false;
						} else {
							isPermission = true;
							// 检查升级
							appCheckUpdata();
						}
					} else {
						// With no version there is no update check and no permission is needed, so
						// onFinished can go straight to loading.
						isPermission = true;
					}
				}
			}

			@Override
			public void onFinished() {
				super.onFinished();
				// Both gates must be open. For example, with a version present, permission already
				// granted and a current build, both are true and loading starts here; with a newer
				// build, loginFlag is false and the dialog takes over.
				if (loginFlag && isPermission) {
					new LoadingTask().execute();
				}
			}
		});
	}

	/**
	 * 打开主界面
	 * 
	 * @param role_id
	 */
	private void openMain(String role_id) {
		// Role ids "1" to "5" each open their own main activity; any other value, null included,
		// opens MainCommonActivity. Every branch closes the splash screen.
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
	 * 跳转activity
	 * @param cls
	 * @param isFinish
	 */
	public void openActivity(Class<?> cls, boolean isFinish) {
		// When isFinish is true the splash screen is finished, so Back does not return to it.
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
		if (isFinish)
			finish();
	}

	/**
	 * 跳转至登录页面
	 */
	public void switchActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MyLoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 系统登录
	 * 
	 * @param user_phone
	 * @param user_password
	 */
	public void login(final String user_phone, final String user_password) {

		// The factory_id and role_id stored from the previous session are sent along, as empty
		// strings if absent, and change_factory is always "1".
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("account", user_phone);
		paramMap.put("user_password", user_password);
		paramMap.put("device_token", IdentifyApplication.deviceToken);
		paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
		paramMap.put("role_id", mLocalStorage.getString("role_id", ""));
		paramMap.put("change_factory", "1");
		
		HttpUtil.callService(this, "newLogin", paramMap, new RequestCallBack() {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				// On a passing result, the profile is read from "out" and from its nested "invite"
				// object; on failure, the login screen opens instead.
				if (HttpUtil.checkResult(SplashActivity.this, result)) {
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
					String role_name = outObj.getString("role_name");
					String role_id = outObj.getString("role_id");
					String factory_id = outObj.getString("factory_id");
					String company_id = outObj.getString("company_id");
					String factory_name = outObj.getString("factory_name");
					int is_default = outObj.getInteger("is_default");
					int is_Signinlog = outObj.getInteger("is_Signinlog");
					int cust_show = outObj.getInteger("cust_show");
					String catchword = outObj.getString("catchword");
					String spread_image = outObj.getString("spread_image");
					// These read the same keys as catchword and spread_image, so factory_slogan
					// and factory_icon are stored with those same values.
					String factory_slogan = outObj.getString("catchword");
					String factory_icon = outObj.getString("spread_image");
					
					JSONObject inviteObj = outObj.getJSONObject("invite");
					int invite_status = inviteObj.getInteger("invite_status");
					String invite_name = inviteObj.getString("invite_name");
					String invite_factory = inviteObj
							.getString("invite_factory");
					String invite_code = inviteObj.getString("invite_code");
					String invite_roleId = inviteObj.getString("invite_roleId");
					int live_flag = outObj.getInteger("live_flag");
					// 将用户信息存入本地
					mLocalStorage.clear();
					mLocalStorage.putString("user_id", user_id);
					mLocalStorage.putString("user_name", user_name);
					mLocalStorage.putString("u_name", u_name);
					mLocalStorage.putString("user_password", user_password);
					mLocalStorage.putString("user_phone", user_phone);
					mLocalStorage.putString("group_id", group_id);
					mLocalStorage.putString("group_name", group_name);
					mLocalStorage.putString("user_icon", user_icon);
					mLocalStorage.putInt("user_sex", user_sex);
					mLocalStorage.putString("role_id", role_id);
					mLocalStorage.putString("role_name", role_name);
					mLocalStorage.putString("factory_id", factory_id);
					mLocalStorage.putString("company_id", company_id);
					mLocalStorage.putString("factory_name", factory_name);
					mLocalStorage.putString("factory_slogan", factory_slogan);
					mLocalStorage.putString("factory_icon", factory_icon);
					mLocalStorage.putInt("is_default", is_default);
					mLocalStorage.putInt("is_Signinlog", is_Signinlog);
					mLocalStorage.putInt("cust_show", cust_show);
					mLocalStorage.putString("catchword", catchword);
					mLocalStorage.putString("spread_image", spread_image);
					
					mLocalStorage.putInt("invite_status", invite_status);
					mLocalStorage.putString("invite_name", invite_name);
					mLocalStorage.putString("invite_factory", invite_factory);
					mLocalStorage.putString("invite_code", invite_code);
					mLocalStorage.putString("invite_roleId", invite_roleId);
					
					mLocalStorage.putInt("live_flag", live_flag);
					//开启推送
					saveUserDevice();
					
					// "helplaunch" is set by getData from the config's pop_up_flag and defaults to
					// true when never written, in which case the help screen opens instead of the
					// role screen.
					boolean isFirst = CacheUtils.getBoolean(SplashActivity.this, "helplaunch", true);
					//是否第一次启动
					if(isFirst){
						openActivity(HelpSplashActivity.class, true);
					}else{
						openMain(role_id);
					}
					
				} else {
					// 跳转至登录页面
					Intent main = new Intent(SplashActivity.this,
							MyLoginActivity.class);
					startActivity(main);
					finish();
				}
			}

			@Override
			public void onFinished() {
				super.onFinished();

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				// 跳转至登录页面
				Intent main = new Intent(SplashActivity.this,
						MyLoginActivity.class);
				startActivity(main);
				finish();
			}
		});
	}

	
	
	
	@SuppressWarnings("unused")
	private void insertPoint() {
		// Posts pointId "11" with the stored user, company and factory ids, falling back to empty
		// strings, through a RequestCallBack with no overrides.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pointId", "11");
		params.put("userId", mLocalStorage.getString("user_id", ""));
		params.put("companyId", mLocalStorage.getString("company_id", ""));
		params.put("factoryId", mLocalStorage.getString("factory_id", ""));
		HttpUtil.callService(this, "insertPoint", params, new RequestCallBack());
	}
    /**
     * 保存用户device
     */
	private void saveUserDevice(){
		// Nothing is sent when either the stored user_id or the application's device token is null
		// or empty.
		String user_id = mLocalStorage.getString("user_id", "");
		if(!Utils.isNull(user_id)){
			String deviceToken = IdentifyApplication.deviceToken;
			if(!Utils.isNull(deviceToken)){
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("user_id", user_id);
				params.put("device_token", deviceToken);
				params.put("user_phone", mLocalStorage.getString("user_phone", ""));
				HttpUtil.callService(this, "saveUserDevice", params, new RequestCallBack());
			}
		}
	}
	
	

	/**
	 * Callback received when a permissions request has been completed.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		switch (requestCode) {
		// Code 1 matches the request made in getData and repeated below.
		case 1:
			// appCheckUpdata runs before the loginFlag check, so if it finds a newer build it
			// clears the flag and loading is left to the update dialog.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				isPermission = true;
				appCheckUpdata();
				if (loginFlag) {
					new LoadingTask().execute();
				}
			} else {
				// After a denial the permission is checked again; while it is still missing the
				// request is repeated, and if it is now granted the flow continues exactly as in
				// the granted branch.
				Toast.makeText(this, "没有获取相应权限暂不能使用!", Toast.LENGTH_LONG)
						.show();
				// 判断(6.0运行权限处理)
				int checkCallPhonePermission = ContextCompat
						.checkSelfPermission(SplashActivity.this,
								Manifest.permission.READ_EXTERNAL_STORAGE);
				if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(SplashActivity.this,
							new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
					isPermission = false;
				} else {
					isPermission = true;
					// 检查升级
					appCheckUpdata();
					if (loginFlag) {
						new LoadingTask().execute();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	// 显示主页面，延时一秒
	class LoadingTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Sleeps on a background thread so the splash stays visible for about a second before
		 * onPostExecute routes on the UI thread.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// "firstlaunch" is not written in this class and defaults to true, so the guide screen
			// opens until it is set false elsewhere.
			boolean isGuide = CacheUtils.getBoolean(SplashActivity.this,
					"firstlaunch", true);
			Log.e("isGuide", "---" + isGuide);
			if (isGuide) {
				Intent intent = new Intent(SplashActivity.this,
						GuideUIActivity.class);
				SplashActivity.this.startActivity(intent);
				SplashActivity.this.finish();
			} else {
				String user_phone = mLocalStorage.getString("user_phone", "");
				String user_password = mLocalStorage.getString("user_password",
						"");
				// When checkNull rejects the saved phone and password, the user goes to the login
				// screen; otherwise login runs silently with the stored credentials.
				if (!Utils.checkNull(new String[] { user_phone, user_password })) {
					Intent main = new Intent(SplashActivity.this,
							MyLoginActivity.class);
					startActivity(main);
					finish();
				} else {
					login(user_phone, user_password);
				}
			}

		}
	}
}
