/*
 * Makes the user create an account name before going on. The back button is hidden, and the back
 * key either warns or exits the whole app, so the screen can only be left by a successful save.
 * The confirm button trims and validates the input, then sends it with the stored phone number to
 * "editUserAccount". When the server accepts it, the name is saved locally and the screen closes.
 */
package com.fenlavan.app.identify.activity.user;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.common.AppManager;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ValidateUtils;
import com.fenlavan.app.identify.view.EditTextDel;
import com.fenlavan.app.library.FancyButton;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_account_edit)
public class AccountNameEditActivity extends BaseActivity {
	@ViewInject(R.id.infoET)
	private EditTextDel infoET;
	@ViewInject(R.id.cfmBtn)
	private FancyButton cfmBtn;
	@ViewInject(R.id.leftButton)
	private ImageButton leftButton;
	/**
	 * Time of the last back press. Starting at 0 makes the first press always show the warning.
	 */
	private long exitTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initStatusBar(this, R.color.theme_white, true);
		initHeader("创建用户名", false);
		leftButton.setVisibility(View.GONE);
		initView();
	}

	private void initView() {
		cfmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyInfo();
			}
		});
	}

	/**
	 * Checks run in order: an empty entry and then a failure of ValidateUtils.UserName_reg each
	 * show their own toast and stop, so only a name that passes both is sent.
	 */
	private void modifyInfo() {
		final String newInfo = infoET.getText().toString().trim();
		if (newInfo == null || "".equals(newInfo)) {
			toast("用户名不能为空");
		} else if (!ValidateUtils.UserName_reg(newInfo)) {
			toast("用户名为4-10位英文或数字");
		} else {
			modifyUserName(newInfo);
		}
	}

	private void modifyUserName(final String newInfo) {
		showDialogLoadView();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("u_name", newInfo);
		paramMap.put("user_phone", mLocalStorage.getString("user_phone", ""));
		HttpUtil.callService(mContext, "editUserAccount", paramMap,
				new RequestCallBack() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						if (HttpUtil
								.checkResultToast(mContext, result)) {
							// The name is stored locally only after checkResultToast accepts the
							// response, so a rejected name leaves local storage unchanged.
							mLocalStorage.putString("u_name", newInfo);
							Toast.makeText(mContext, "创建成功", Toast.LENGTH_LONG).show();
							finish();
						}
					}

					@Override
					public void onFinished() {
						super.onFinished();
						// The loading dialog opened in modifyUserName is removed here, after
						// either outcome.
						removeLoadView();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A second press within 2000 ms exits. For example, presses at t and t+1500 exit the
			// app, while a press at t+2500 shows the warning again and resets the timer.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出应用",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				AppManager.getAppManager().AppExit(this);
			}
			// Returning true consumes the key, so the default back handling never closes this
			// screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
