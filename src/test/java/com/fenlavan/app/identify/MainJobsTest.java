/*
 * Robolectric tests that drive the app's main screens end to end for the boss, manager, clerk,
 * worker, driver and counter users. Each test builds its own AppDriver, logs a seeded user in by
 * phone number, and then clicks views by id. Each test checks what the screen shows, the latest
 * toast, the next activity started, and the rows written to the in-process backend tables. The
 * small helpers all follow the same pattern: click, let posted work settle, then poll a condition
 * for up to 8000 ms. QR scans are simulated by drawing the code into a synthetic camera frame,
 * handing it to CaptureActivity and passing its result back to the screen that opened it.
 */
package com.fenlavan.app.identify;

import static com.fenlavan.app.identify.AppDriver.findText;
import static com.fenlavan.app.identify.AppDriver.setText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.activity.CaptureActivity;
import com.fenlavan.app.identify.activity.UdenLoginActivity;
import com.fenlavan.app.identify.activity.fragment.MyFragment;
import com.fenlavan.app.identify.util.LocalStorage;
import com.fenlavan.app.identify.util.MD5Util;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tamic.jswebview.view.ProgressBarWebView;

import com.fenlavan.app.identify.activity.user.RemindSetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.time.LocalDate;

import backend.Backend;

/** Core jobs A14-A26 (dashboard, scan, U-key, profile, employees, settings, web, share, logout). */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    /**
     * One driver per test, created in setUp and stopped in tearDown; every non-static helper goes
     * through it, so no state carries from one test to the next.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        // The driver is built before the storage clear, and each test then starts without a
        // logged-in user.
        driver = new AppDriver();
        AppDriver.clearStorage();
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones.
        driver.stop();
    }

    /** Logs user N (role N) in through SplashActivity's auto-login and returns the role's main screen. */
    private Activity login(int user) throws Exception {
        // The phone must have 11 digits. User 4 gives "1380000000" + 4 = "13800000004", but user
        // 10 would give "138000000010" (12 digits), so 10 is written out in full.
        return driver.autoLogin(user == 10 ? "13800000010" : "1380000000" + user);
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        // Returns null when the id is not in the activity's current layout, so waits treat a
        // missing view as not yet matching.
        return v == null ? null : v.getText().toString();
    }

    /** Waits until the view shows the text; returns what it shows. */
    private static String waitText(Activity a, int id, String want) {
        // The waitFor result is ignored on purpose: the caller's assertEquals then reports the
        // text actually shown when the 8000 ms run out.
        AppDriver.waitFor(() -> want.equals(text(a, id)), 8000);
        return text(a, id);
    }

    private static void click(Activity a, int id) {
        // Searching from the decor view finds ids anywhere in the window, not only in the content
        // layout.
        click(a.getWindow().getDecorView(), id);
    }

    private static void click(View root, int id) {
        // A missing id fails the test with a NullPointerException here rather than silently doing
        // nothing.
        root.findViewById(id).performClick();
        // Settling after every click lets work posted by the click run before the test reads the
        // screen or the backend.
        AppDriver.settle(0);
    }

    /** Opens the role's 我的 tab (the last page of the main screen's pager) and returns its view. */
    private static View myTab(Activity main) {
        ViewPager pager = main.findViewById(R.id.mainViewPager);
        // The 我的 tab is the last page, so its index is count - 1; with four pages this selects
        // index 3.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // Gives the pager time to attach the page's fragment before the fragment list is searched.
        AppDriver.settle(200);
        // Only the first MyFragment found is used; if none is attached, null is returned and the
        // caller's click fails.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) return f.getView();
        }
        return null;
    }

    /** Clicks the view showing the text inside the latest dialog. */
    private static void dialogClick(String label) {
        // Searches only the latest dialog's views, so a label that also appears on the activity
        // underneath is not clicked by mistake.
        findText(AppDriver.dialogView(), label).performClick();
        AppDriver.settle(0);
    }

    private static void until(java.util.function.BooleanSupplier cond) {
        // Turns a timed-out wait into a test failure; every condition gets the same 8000 ms limit.
        assertTrue(AppDriver.waitFor(cond, 8000));
    }

    private static String toast() {
        // This is the latest toast of the whole run, possibly from an earlier step, so callers
        // read it right after the action that should raise it.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the scan entry, shows CaptureActivity a camera frame holding the QR text, hands its result back. */
    private void scan(Activity host, int entry, String qr) throws Exception {
        // The click must come first: it starts the CaptureActivity that feed then takes from the
        // driver.
        click(host, entry);
        feed(host, qr);
    }

    /** A code as the PC and order sheets print it: {type, jsonData (a JSON string)}. */
    private static String qr(String type, String data) {
        // Passing true makes fastjson keep insertion order, so the string always reads type, then
        // jsonData. That matters because feed asserts that the decoded text equals this string
        // exactly.
        JSONObject o = new JSONObject(true);
        o.put("type", type);
        // Single quotes become double quotes so the nested JSON can be written readably in Java,
        // and jsonData stays a string. For example, qr("LOGIN", "{'sessionId':'pc-77'}") gives
        // {"type":"LOGIN","jsonData":"{\"sessionId\":\"pc-77\"}"}.
        o.put("jsonData", data.replace('\'', '"'));
        return o.toJSONString();
    }

    /** Feeds the CaptureActivity the host just started a camera frame showing the QR code; its result goes back to the host. */
    private void feed(Activity host, String qr) throws Exception {
        // The cast fails the test if the click started any other activity.
        CaptureActivity cap = (CaptureActivity) driver.next(3000);
        int n = 240;
        // A 240 by 240 matrix, one cell per frame pixel, so no scaling is needed.
        BitMatrix m = new QRCodeWriter().encode(qr, BarcodeFormat.QR_CODE, n, n);
        // YUV 4:2:0 frame size: n*n luminance bytes followed by n*n/2 chroma bytes, 240*240*3/2 =
        // 86400 here. The chroma half stays zero.
        byte[] frame = new byte[n * n * 3 / 2];
        // Row-major luminance with index y*n + x, while BitMatrix.get takes x first. Set modules
        // become 0 (black) and empty ones 255 (white).
        for (int y = 0; y < n; y++) for (int x = 0; x < n; x++) frame[y * n + x] = (byte) (m.get(x, y) ? 0 : 255);
        // The decoder must return the exact text and finish its screen. Only then is the result
        // sent to the host.
        assertEquals(qr, cap.decode(frame, n, n));
        assertTrue(cap.isFinishing());
        AppDriver.sendResult(cap, host);
        AppDriver.settle(0);
    }

    /** A15: PC login by QR, PC logout, an order code (its photos in PhotoScanActivity, A25), a work step, a foreign code. */
    @Test
    public void scanCodes() throws Exception {
        Activity boss = login(1);
        scan(boss, R.id.tv_scan, qr("LOGIN", "{'sessionId':'pc-77'}"));
        // The backend marks the session with status 1 once the app confirms the PC login.
        until(() -> !driver.backend.rows("pc_sessions", "qrcodeKey", "pc-77", "status", 1).isEmpty());
        // The session is bound to user 1, the boss who scanned it.
        assertEquals("1", driver.backend.row("pc_sessions", "qrcodeKey", "pc-77").getString("user_id"));
        // PC logout sits on the 我的 tab and needs the dialog's confirm before the session drops
        // back to status 0.
        click(myTab(boss), R.id.pcLoginOutSTV);
        dialogClick("确定");
        until(() -> driver.backend.row("pc_sessions", "qrcodeKey", "pc-77").getIntValue("status") == 0);
        // an order code opens the order for the boss; its product photos open in the viewer (A25)
        driver.backend.row("orders", "order_id", 1).getJSONArray("order_content").getJSONObject(0)
                .put("order_images", Backend.HOST + "/files/guide1.png;" + Backend.HOST + "/files/guide2.png");
        // The two image URLs joined by ';', written into order 1 just above, are why the viewer
        // title below reads "1/2".
        scan(boss, R.id.scanBossLL, qr("CODE_ORDER", "{'factoryId':'1','orderId':'1'}"));
        Activity order = driver.next(3000);
        assertEquals("OrderDetailActivity", order.getClass().getSimpleName());
        // The photo view appears only after the order detail has loaded, so it is waited for
        // before it is clicked.
        until(() -> order.findViewById(R.id.iv) != null);
        click(order, R.id.iv);
        Activity viewer = driver.next(3000);
        assertEquals("1/2", text(viewer, R.id.title_text));
        boss.finish();

        // User 7 scans a work step. This marks node_list index 1 of order 2 with node_status 1 and
        // writes exactly one code_scans row.
        Activity counter = login(7);
        myTab(counter);
        scan(counter, R.id.scanSTV, qr("CODE_WORKING", "{'orderId':'2','workingId':'2'}"));
        until(() -> driver.backend.rows("code_scans", "type", "working", "node_id", "2").size() == 1);
        assertEquals(1, driver.backend.row("orders", "order_id", "2").getJSONArray("order_content").getJSONObject(0)
                .getJSONArray("node_list").getJSONObject(1).getIntValue("node_status"));
        // A plain URL, not a {type, jsonData} object, is fed raw and must be rejected with a
        // toast.
        scan(counter, R.id.scanSTV, "http://example.com/other");
        assertEquals("无效二维码", toast());

        // a driver's order code, scanned from the deliveries home, is sent too
        Activity deliveries = login(5);
        // The driver (user 5) scans from the home screen's right button, and the scan is recorded
        // as type "order" under user 5.
        scan(deliveries, R.id.rightButton, qr("CODE_ORDER", "{'orderId':'1'}"));
        until(() -> driver.backend.rows("code_scans", "type", "order", "user_id", "5").size() == 1);
    }

    /** A16: U-key status, bind by scanning it, confirm the PC client's login (push-opened), unbind. */
    @Test
    public void uKey() throws Exception {
        Activity boss = login(1);
        click(boss, R.id.iv_boss_shop);
        Activity uden = driver.next(3000);
        // A fresh boss starts with no U-key bound, so the screen shows the unbound title.
        assertEquals("您还未绑定U盾", waitText(uden, R.id.tvUdenTitle, "您还未绑定U盾"));
        scan(uden, R.id.tvScanCode, "UD-0001");
        // Scanning the key code binds it to factory 1 and closes the screen.
        until(uden::isFinishing);
        assertEquals("1", driver.backend.row("ukeys", "ud_code", "UD-0001").getString("factory_id"));

        // The push-opened screen is built directly with its extras. The same NowDate string is
        // then looked up in ud_logins, so the two values must match.
        Intent push = new Intent(driver.app, UdenLoginActivity.class).putExtra("status", 0).putExtra("NowDate", "2026-12-17 10:00:00");
        Activity confirm = AppDriver.build(push);
        click(confirm, R.id.fbUdenLogin);
        until(confirm::isFinishing);
        assertEquals(1, driver.backend.rows("ud_logins", "NowDate", "2026-12-17 10:00:00", "ud_login_flag", 1).size());

        click(boss, R.id.iv_boss_shop);
        uden = driver.next(3000);
        // Reopening the U-key screen now shows the logged-in title instead of the unbound one.
        assertEquals("小觅U盾已登录", waitText(uden, R.id.tvUdenTitle, "小觅U盾已登录"));
        click(uden, R.id.tvClearUden);
        until(uden::isFinishing);
        // Clearing the key removes every ukeys row, not just the flag.
        assertTrue(driver.backend.rows("ukeys").isEmpty());
    }

    /** A17: my name (an empty one refused first), and an avatar picked, cropped and uploaded. */
    @Test
    public void editProfile() throws Exception {
        Activity boss = login(1);
        click(myTab(boss), R.id.userNameTV);
        Activity edit = driver.next(3000);
        click(edit, R.id.userNameSTV);
        Activity info = driver.next(3000);
        ((TextView) info.findViewById(R.id.infoET)).setText(" ");
        click(info, R.id.cfmBtn);
        assertEquals("姓名不能为空", toast());
        ((TextView) info.findViewById(R.id.infoET)).setText("王大老板");
        click(info, R.id.cfmBtn);
        until(info::isFinishing);
        assertEquals("王大老板", driver.backend.row("users", "user_id", 1).getString("user_name"));

        // A 64 by 64 PNG written to the app's external Pictures directory gives the image picker a
        // file to list.
        File pic = new File(driver.app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "me.png");
        pic.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(edit, R.id.userIconLayout);
        Activity picker = driver.next(3000);
        ((GridView) picker.findViewById(R.id.mis_grid)).performItemClick(null, 1, 1);
        AppDriver.sendResult(picker, edit);
        Activity clip = driver.next(3000);
        click(clip, R.id.textButton);
        until(clip::isFinishing);
        // The backend must hold the uploaded file under the stored path, and the same path must be
        // cached locally as user_icon.
        String icon = driver.backend.row("users", "user_id", 1).getString("user_icon");
        assertNotNull(driver.backend.file(icon));
        assertEquals(icon, new LocalStorage(driver.app).getString("user_icon", ""));
    }

    /** Fills the phone, asks for the SMS code, types the code the stand-in sent, confirms. */
    private void smsConfirm(Activity screen, String phone, int funcType) {
        ((TextView) screen.findViewById(R.id.modifyPhoneET)).setText(phone);
        click(screen, R.id.sendSMSBtn);
        // The code row appears only after the send request reaches the backend; reading it earlier
        // would throw on a null row.
        until(() -> driver.backend.row("sms_codes", "user_phone", phone, "func_type", funcType) != null);
        // func_type tells the code's purpose apart: 3 for changing phone and 4 for cancelling the
        // account, as the two calls below use.
        String code = driver.backend.row("sms_codes", "user_phone", phone, "func_type", funcType).getString("sms_code");
        ((TextView) screen.findViewById(R.id.smsCodeET)).setText(code);
        click(screen, R.id.cfmBtn);
    }

    /** A18: the manager moves to a new phone; the worker cancels the account; both end on the login screen. */
    @Test
    public void changePhoneAndCancelAccount() throws Exception {
        Activity manager = login(2);
        click(myTab(manager), R.id.userNameTV);
        click(driver.next(3000), R.id.userPhoneSTV);
        // After the phone changes, the app goes back to the login screen and the cached user_id is
        // emptied.
        smsConfirm(driver.next(3000), "13900000099", 3);
        assertEquals("MyLoginActivity", driver.next(5000).getClass().getSimpleName());
        assertEquals("13900000099", driver.backend.row("users", "user_id", 2).getString("user_phone"));
        assertEquals("", new LocalStorage(driver.app).getString("user_id", ""));

        Activity worker = login(4);
        click(myTab(worker), R.id.userNameTV);
        click(driver.next(3000), R.id.unbindPhoneSTV);
        smsConfirm(driver.next(3000), "13800000004", 4);
        assertEquals("MyLoginActivity", driver.next(5000).getClass().getSimpleName());
        // Cancelling removes both the user row and all of that user's membership rows.
        assertNull(driver.backend.row("users", "user_id", 4));
        assertTrue(driver.backend.rows("members", "user_id", 4).isEmpty());
    }

    /** A19: a wrong old password is refused; the new one is set, the old one no longer logs in. */
    @Test
    public void changePassword() throws Exception {
        Activity clerk = login(3);
        click(myTab(clerk), R.id.modifyPwdSTV);
        Activity pwd = driver.next(3000);
        // "111111" is not user 3's password, so the confirm dialog leads to the wrong-old-password
        // toast.
        setText(pwd, R.id.oldPwdET, "111111");
        setText(pwd, R.id.newPwdET, "654321");
        setText(pwd, R.id.cfmNewPwdET, "654321");
        click(pwd, R.id.cfmBtn);
        dialogClick("确定");
        until(() -> "原密码错误".equals(toast()));
        // Only the old field is retyped; both new-password fields still hold 654321 from before.
        setText(pwd, R.id.oldPwdET, "123456");
        click(pwd, R.id.cfmBtn);
        dialogClick("确定");
        Activity loginScreen = driver.next(5000);
        assertEquals("MyLoginActivity", loginScreen.getClass().getSimpleName());
        assertEquals("654321", driver.backend.row("users", "user_id", 3).getString("user_password"));
        // A password change also removes the user's device row, as a logout does.
        until(() -> driver.backend.rows("devices", "user_id", 3).isEmpty());
        setText(loginScreen, R.id.loginPhoneET, "13800000003");
        setText(loginScreen, R.id.loginPwdET, "123456");
        click(loginScreen, R.id.loginBtn);
        // The old password no longer works, and only the new one reaches the clerk's main screen.
        until(() -> "密码错误".equals(toast()));
        setText(loginScreen, R.id.loginPwdET, "654321");
        click(loginScreen, R.id.loginBtn);
        assertEquals("MainRecordActivity", driver.next(5000).getClass().getSimpleName());
    }

    /** The list row showing the text: its ancestor holding the view id. */
    private static View rowOf(Activity a, String label, int id) {
        // Starts at the view showing the label and walks up parents until one contains the id. If
        // none does, the walk passes the window root and the test fails with an exception.
        View v = findText(a.getWindow().getDecorView(), label);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v;
    }

    /** A20: fill the boss's missing names, add an employee, change one's role, delete one. */
    @Test
    public void manageEmployees() throws Exception {
        // A placeholder name on the boss makes the first tap on the add button open the
        // complete-your-details dialog instead of the add screen; the second tap below then opens
        // the screen.
        driver.backend.row("users", "user_id", 1).put("user_name", "未知姓名");
        Activity boss = login(1);
        click(myTab(boss), R.id.createUserSTV);
        Activity all = driver.next(3000);
        RecyclerView list = all.findViewById(R.id.xRecyclerView);
        until(() -> findText(list, "赵工人") != null);
        // The row count is taken before adding so the reload can be checked as exactly one more.
        int rows = list.getAdapter().getItemCount();
        click(all, R.id.addEmpolyeeButton);
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) form.findViewById(R.id.et_userName)).setText("王大");
        ((TextView) form.findViewById(R.id.et_FactoryName)).setText("一号工厂");
        dialogClick("确定");
        until(() -> "信息已完善，请继续操作".equals(toast()));
        assertEquals("一号工厂", driver.backend.row("factories", "factory_id", 1).getString("factory_name"));
        assertEquals("王大", driver.backend.row("users", "user_id", 1).getString("user_name"));

        click(all, R.id.addEmpolyeeButton);
        Activity add = driver.next(3000);
        // Lets the add screen finish loading before the role picker is opened.
        AppDriver.settle(300);
        click(add, R.id.roleSTV);
        dialogClick("工人");
        setText(add, R.id.userNameET, "新工人");
        setText(add, R.id.userPhoneET, "13900000088");
        click(add, R.id.cfmBtn);
        dialogClick("确定");
        until(() -> "人员添加成功".equals(toast()));
        // Picking the worker label stores role_id 4 on the invite code for the new phone.
        assertEquals("4", driver.backend.row("invite_codes", "user_phone", "13900000088").getString("role_id"));
        // The add screen's result is delivered to the list by hand with RESULT_OK. That triggers
        // the reload that shows the new row.
        shadowOf(all).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        until(() -> list.getAdapter().getItemCount() == rows + 1);

        click(rowOf(all, "赵工人", R.id.editBtn), R.id.editBtn);
        Activity role = driver.next(3000);
        AppDriver.settle(300);
        click(role, R.id.roleSTV);
        dialogClick("司机");
        click(role, R.id.cfmBtn);
        dialogClick("确定");
        until(role::isFinishing);
        // Picking the driver label changes user 4's membership to role_id 5.
        assertEquals("5", driver.backend.row("members", "user_id", 4).getString("role_id"));

        click(rowOf(all, "钱司机", R.id.deleteBtn), R.id.deleteBtn);
        dialogClick("确定");
        // Deleting the driver row removes all membership rows of user 5.
        until(() -> driver.backend.rows("members", "user_id", 5).isEmpty());
    }

    /** A21: the boss hides customers from staff; reminder items listed and one switched off. */
    @Test
    public void permissionAndReminders() throws Exception {
        Activity boss = login(1);
        click(myTab(boss), R.id.powerSTV);
        Activity power = driver.next(3000);
        CheckBox hide = power.findViewById(R.id.setCustShowCheckBox);
        // Customers start visible to staff, so the box is unchecked.
        assertFalse(hide.isChecked());
        hide.performClick();
        until(() -> driver.backend.row("factories", "factory_id", 1).getIntValue("cust_show") == 0);
        // The default of 1 means this passes only once the app has written 0 locally, not merely
        // when the key is missing.
        until(() -> new LocalStorage(driver.app).getInt("cust_show", 1) == 0);

        // its only entry, RemindFragment's tv_set, is hidden for every role: the screen is started as it is
        Activity remind = AppDriver.build(new Intent(driver.app, RemindSetActivity.class));
        until(() -> findText(remind.getWindow().getDecorView(), "超时订单提醒") != null);
        click(rowOf(remind, "临期订单提醒", R.id.openCheckBox), R.id.openCheckBox);
        // Switching an item off creates a remind_settings row for user 1 and item 1, with is_open
        // 0.
        until(() -> driver.backend.row("remind_settings", "user_id", 1, "item_id", 1) != null);
        assertEquals(0, driver.backend.row("remind_settings", "user_id", 1, "item_id", 1).getIntValue("is_open"));
    }

    /** A22: the help centre shows the type-2 guide images and copies the WeChat id. */
    @Test
    public void helpCentre() throws Exception {
        Activity manager = login(2);
        click(myTab(manager), R.id.helpSTV);
        Activity help = driver.next(3000);
        AdapterView<?> flow = help.findViewById(R.id.fcf_help);
        // Exactly two guide images load into the help flow view.
        until(() -> flow.getAdapter().getCount() == 2);
        assertEquals("400-000-0000", text(help, R.id.servicePhoneTV));
        click(help, R.id.wxServiceLL);
        assertEquals("复制成功", toast());
        ClipboardManager clip = (ClipboardManager) driver.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text lands on the system clipboard as well as raising the toast.
        assertEquals("identify-service", clip.getText().toString());
    }

    private static String loadedUrl(Activity web) {
        // Reads the last URL loaded by the WebView inside the progress-bar wrapper, through its
        // Robolectric shadow.
        return shadowOf(((ProgressBarWebView) web.findViewById(R.id.myProgressBarWebView)).getWebView()).getLastLoadedUrl();
    }

    /** A23: points mall (signed user in the URL), about, PC entry, monitoring report; the page asks for a scan via callMobile. */
    @Test
    public void webPagesAndBridge() throws Exception {
        Activity boss = login(1);
        click(boss, R.id.iv_boss_storage_manage);
        // Only the prefix is checked because an app_package parameter follows.
        assertTrue(loadedUrl(driver.next(3000)).startsWith(Backend.HOST + "/page/bossMonitoringReport?app_package="));
        View my = myTab(boss);
        click(my, R.id.aboutSTV);
        // The about URL is matched exactly, including its "?&" start.
        assertEquals(Backend.HOST + "/page/about?&version=1.0", loadedUrl(driver.next(3000)));
        click(my, R.id.pcRecorderSTV);
        assertEquals(Backend.HOST + "/page/aboutPc", loadedUrl(driver.next(3000)));
        click(my, R.id.pointSTV);
        Activity web = driver.next(3000);
        String url = loadedUrl(web);
        assertTrue(url.startsWith(Backend.HOST + "/page/companyGold?"));
        // Takes everything after "&in=" (4 characters), URL-decodes it as UTF-8 and parses it as
        // JSON. This only works while "in" is the last parameter; for example
        // "...&in=%7B%22userId%22%3A%221%22%7D" gives {"userId":"1"}.
        JSONObject in = JSON.parseObject(URLDecoder.decode(url.substring(url.indexOf("&in=") + 4), "UTF-8"));
        assertEquals("1", in.getString("userId"));
        // The password is sent as the MD5 of the seeded password, not in plain text.
        assertEquals(MD5Util.encode("123456"), in.getString("userPassword"));

        ProgressBarWebView page = web.findViewById(R.id.myProgressBarWebView);
        // The handler returns true once it accepts the call. The scanCode request starts the
        // CaptureActivity that feed takes next.
        assertTrue(page.dispatchHandler("callMobile", "{\"type\":\"scanCode\"}", null));
        AppDriver.settle(0);
        feed(web, "ORDER-3");
        String js = shadowOf(page.getWebView()).getLastEvaluatedJavascript();
        // The evaluated JS is also the failure message, so a mismatch shows the whole callback.
        assertTrue(js, js.contains("callBackMobile") && js.contains("ORDER-3"));
    }

    /** A26: log out from 我的: device token dropped, storage cleared, back on the login screen. */
    @Test
    public void logout() throws Exception {
        Activity worker = login(4);
        // Logging in registers a device row for user 4, so the logout below has one to remove.
        assertFalse(driver.backend.rows("devices", "user_id", 4).isEmpty());
        click(myTab(worker), R.id.logoutBtn);
        dialogClick("确定");
        assertEquals("MyLoginActivity", driver.next(3000).getClass().getSimpleName());
        assertTrue(worker.isFinishing());
        assertEquals("", new LocalStorage(driver.app).getString("user_phone", ""));
        // The device row is removed asynchronously, so it is waited for after the screen change.
        until(() -> driver.backend.rows("devices", "user_id", 4).isEmpty());
    }

    /** A24, A25: share the app to WeChat; an order's photos: one viewed large, one shared as a picture. */
    @Test
    public void shareAndViewPhotos() throws Exception {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // Registering a package under that name makes the app treat the chat app as installed, so
        // sharing goes ahead.
        shadowOf(driver.app.getPackageManager()).installPackage(wx);
        Activity boss = login(1);
        click(myTab(boss), R.id.shareAppSTV);
        // The share targets live in a popup window, not a dialog, so they are reached through the
        // latest popup.
        shadowOf(driver.app).getLatestPopupWindow().getContentView().findViewById(R.id.shareToWeChart).performClick();
        until(() -> "分享成功".equals(toast()));

        click(boss, R.id.iv_boss_share);
        Activity finished = driver.next(3000);
        until(() -> findText(finished.getWindow().getDecorView(), "订单号：DD20261203001") != null);
        // Tapping the order row opens that order's photo list.
        click(rowOf(finished, "订单号：DD20261203001", R.id.itemLayout), R.id.itemLayout);
        Activity photos = driver.next(3000);
        until(() -> findText(photos.getWindow().getDecorView(), "赵工人") != null);
        click(rowOf(photos, "赵工人", R.id.imageView), R.id.imageView);
        Activity big = driver.next(3000);
        assertEquals("PicViewActivity", big.getClass().getSimpleName());
        click(big, R.id.picViewIV);
        // A tap on the enlarged picture closes the viewer.
        assertTrue(big.isFinishing());

        // The text button is tapped before the row's select box and the share button.
        click(photos, R.id.textButton);
        click(rowOf(photos, "赵工人", R.id.selectImage), R.id.selectImage);
        click(photos, R.id.shareTV);
        Activity sharePic = driver.next(3000);
        assertEquals("SharePicAcitivity", sharePic.getClass().getSimpleName());
        LinearLayout pics = sharePic.findViewById(R.id.picLayout);
        // More than one child means the selected picture has been added to the share layout.
        until(() -> pics.getChildCount() > 1);
        click(sharePic, R.id.shareTV);
        // Sharing the picture writes a points row with pointId 5 for user 1.
        until(() -> driver.backend.row("points", "pointId", 5, "userId", 1) != null);
        assertTrue(sharePic.isFinishing());
    }

    /** A14: boss and worker counters from the store's orders; a tile opens its list. */
    @Test
    public void dashboardCountersAndTiles() throws Exception {
        // order 1 new today, orders 2 and 3 earlier in this month (or tomorrow on the 1st)
        LocalDate today = LocalDate.now(), inMonth = today.getDayOfMonth() == 1 ? today.plusDays(1) : today.withDayOfMonth(1);
        // On a mid-month day orders 2 and 3 fall on the 1st; on the 1st they fall on the 2nd.
        // Either way one order is from today and three are from this month.
        driver.backend.row("orders", "order_id", 1).put("create_time", today + " 08:00:00");
        driver.backend.row("orders", "order_id", 2).put("create_time", inMonth + " 09:00:00");
        driver.backend.row("orders", "order_id", 3).put("create_time", inMonth + " 09:00:00");
        Activity boss = login(1);
        // All three orders count, but only order 1 is new today.
        assertEquals("3", waitText(boss, R.id.tv_boss_all_order, "3"));
        assertEquals("1", text(boss, R.id.tv_boss_today_new_order));
        assertEquals("3", text(boss, R.id.tv_boss_month_new_order));
        click(boss, R.id.bossAllOrderLayout);
        // The all-orders tile and the month tile open different list screens.
        assertEquals("AllOrderActivity", driver.next(3000).getClass().getSimpleName());
        click(boss, R.id.bossMonthNewOrderLayout);
        assertEquals("OrderListActivity", driver.next(3000).getClass().getSimpleName());
        boss.finish();

        Activity worker = login(4);
        // Worker 4 has one unfinished and one finished order and ranks first on the performance
        // board.
        assertEquals("1", waitText(worker, R.id.tv_worker_my_not_complete, "1"));
        assertEquals("1", text(worker, R.id.tv_worker_my_complete));
        assertEquals("赵工人", waitText(worker, R.id.tv_performance_first_name, "赵工人"));
        assertEquals("1", text(worker, R.id.tv_current_worker_rank));
        click(worker, R.id.tv_worker_my_complete);
        Activity list = driver.next(3000);
        assertEquals("OrderStatueListActivity", list.getClass().getSimpleName());
    }
}
