/*
 * Drives the app end to end under Robolectric through AppDriver, which builds activities, waits
 * for the next one to open and exposes driver.backend, whose tables the tests read and seed. Each
 * test starts from a new driver and cleared storage and reaches the app through the splash and
 * login screens with loginScreen, login and loginAs. Tests then assert on toasts, dialogs, the
 * class of the next activity and backend rows. toast() clears the recorded toast after reading it,
 * so consecutive calls wait for distinct toasts. The seeded phone numbers map to fixed roles and
 * factories that the assertions rely on.
 */
package com.fenlavan.app.identify;

import static com.fenlavan.app.identify.AppDriver.findText;
import static com.fenlavan.app.identify.AppDriver.setText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.activity.MyLoginActivity;
import com.fenlavan.app.identify.activity.UMengDialogActivity;
import com.fenlavan.app.identify.activity.common.ViewUrlActivity;
import com.fenlavan.app.identify.activity.factory.AllFactoryActivity;
import com.fenlavan.app.identify.activity.factory.UploadCpyQualificationActivity;
import com.fenlavan.app.identify.activity.main.MainBossActivity;
import com.fenlavan.app.identify.activity.main.MainCommonActivity;
import com.fenlavan.app.identify.activity.main.MainDriverActivity;
import com.fenlavan.app.identify.activity.main.MainEmployeeActivity;
import com.fenlavan.app.identify.activity.main.MainManagerActivity;
import com.fenlavan.app.identify.activity.main.MainRecordActivity;
import com.fenlavan.app.identify.activity.user.AccountNameEditActivity;
import com.fenlavan.app.identify.activity.user.FindPwdActivity;
import com.fenlavan.app.identify.activity.user.MyBossRegActivity;
import com.fenlavan.app.identify.activity.user.MyUserRegActivity;
import com.fenlavan.app.identify.broadcast.NotificationBroadcast;
import com.fenlavan.app.identify.util.CacheUtils;
import com.fenlavan.app.identify.util.LocalStorage;
import com.umeng.message.PushAgent;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Account jobs A4-A13: registration, agreement, password reset, account name, invitations, push, main screens, factories. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        // A new driver and emptied storage for each test keep saved login state from carrying
        // over; tearDown stops the driver.
        driver = new AppDriver();
        AppDriver.clearStorage();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    // ------------------------------------------------------------ helpers

    /** Starts the app (after the first-run guide) and returns the login screen. */
    private Activity loginScreen() throws Exception {
        // Marks the first launch as done so the splash leads to the login screen rather than the
        // guide.
        CacheUtils.putBoolean(driver.app, "firstlaunch", false);
        Activity splash = AppDriver.build(new Intent(driver.app, SplashActivity.class));
        // Waits up to 8000 ms for the splash to hand over to the next activity.
        Activity login = driver.next(splash, 8000);
        assertEquals(MyLoginActivity.class, login.getClass());
        return login;
    }

    /** Types phone and password on the login screen and taps 登录; returns the next screen. */
    private Activity login(Activity login, String phone, String password) throws Exception {
        setText(login, R.id.loginPhoneET, phone);
        setText(login, R.id.loginPwdET, password);
        login.findViewById(R.id.loginBtn).performClick();
        return driver.next(login, 8000);
    }

    /** Logs in from the app's start; with several factories, picks the row of factoryName. */
    private Activity loginAs(String phone, String factoryName) throws Exception {
        Activity next = login(loginScreen(), phone, "123456");
        // AllFactoryActivity opens only for accounts in several factories; otherwise factoryName
        // is unused, which is why single-factory callers pass null.
        if (next instanceof AllFactoryActivity) {
            clickText(next.getWindow().getDecorView(), factoryName, 3000);
            next = driver.next(next, 8000);
        }
        return next;
    }

    private String sentCode(String phone, int funcType) {
        // Reads the code the app's request stored in sms_codes, matched by phone and func_type: 1
        // in boss registration and 2 in password reset in these tests.
        JSONObject c = driver.backend.row("sms_codes", "user_phone", phone, "func_type", funcType);
        assertNotNull("no code sent", c);
        return c.getString("sms_code");
    }

    /** The toast shown (waiting for it); it is then forgotten, so the next call waits for a new one. */
    private static String toast() {
        // Waits up to 5 s; if no toast appears, t is null and the caller's assertEquals fails with
        // that.
        AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        String t = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return t;
    }

    /** Taps the text (or the nearest clickable parent of it), waiting for it to show. */
    private static void clickText(View root, String text, long millis) {
        TextView[] t = new TextView[1];
        // The lambda writes each lookup into t[0] because lambdas can capture only effectively
        // final locals, and the one-element array serves as the holder.
        assertTrue("no text " + text, AppDriver.waitFor(() -> (t[0] = findText(root, text)) != null, millis));
        View v = t[0];
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        AppDriver.settle(0);
    }

    private static View latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        // Returns the dialog's decor view so clickText and findText can search its whole tree.
        return d.getWindow().getDecorView();
    }

    private static List<String> texts(View v, List<String> l) {
        // Collects texts depth-first in child order, so tab titles come out left to right as the
        // A11 table expects.
        if (v instanceof TextView) l.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), l);
        return l;
    }

    private LocalStorage storage() {
        return new LocalStorage(driver.app);
    }

    // ------------------------------------------------------------ jobs

    /** A4 + A8: a boss registers, skips the qualification upload, logs in and names the account. */
    @Test
    public void bossRegistersThenNamesTheAccount() throws Exception {
        Activity login = loginScreen();
        login.findViewById(R.id.tvBossReg).performClick();
        Activity reg = driver.next(login, 3000);
        assertEquals(MyBossRegActivity.class, reg.getClass());
        // A three-digit phone must be refused before any code is sent.
        setText(reg, R.id.loginPhoneET, "123");
        reg.findViewById(R.id.sendSMSBtn).performClick();
        assertEquals("请输入正确的手机号码", toast());
        String phone = "13900000001";
        setText(reg, R.id.loginPhoneET, phone);
        reg.findViewById(R.id.sendSMSBtn).performClick();
        assertEquals("短信验证码已发送成功，请注意查收", toast());
        setText(reg, R.id.etUserNameBossReg, "刘总");
        setText(reg, R.id.loginCpyNameET, "新兴木业");
        setText(reg, R.id.loginPwdET, "abc123");
        setText(reg, R.id.smsCodeET, "000000"); // codes handed out are 100000-999999
        reg.findViewById(R.id.regTV).performClick();
        assertEquals("验证码错误", toast());
        // Reads the real code back from sms_codes (func_type 1) after the wrong one is refused.
        setText(reg, R.id.smsCodeET, sentCode(phone, 1));
        reg.findViewById(R.id.regTV).performClick();

        // Successful registration opens the qualification upload, with the company name carried
        // into cpyNameET.
        Activity upload = driver.next(reg, 5000);
        assertEquals(UploadCpyQualificationActivity.class, upload.getClass());
        assertEquals("新兴木业", ((EditText) upload.findViewById(R.id.cpyNameET)).getText().toString());
        // Registration must have created the factory, the user with the typed name, and a
        // membership linking them with role_id 1.
        JSONObject factory = driver.backend.row("factories", "factory_name", "新兴木业");
        JSONObject user = driver.backend.row("users", "user_phone", phone);
        assertEquals("刘总", user.getString("user_name"));
        assertNotNull(driver.backend.row("members", "user_id", user.getString("user_id"),
                "factory_id", factory.getString("factory_id"), "role_id", "1"));

        upload.findViewById(R.id.textButton).performClick(); // 跳过 → log in
        Activity main = driver.next(upload, 8000);
        assertEquals(MainBossActivity.class, main.getClass());
        // Logging in after skipping must store the new factory's name locally.
        assertEquals("新兴木业", storage().getString("factory_name", ""));

        Activity name = driver.next(main, 3000); // no account name yet
        assertEquals(AccountNameEditActivity.class, name.getClass());
        // A name containing a space breaks the 4-10 letters-or-digits rule, so the screen stays
        // open.
        setText(name, R.id.infoET, "a b");
        name.findViewById(R.id.cfmBtn).performClick();
        assertEquals("用户名为4-10位英文或数字", toast());
        setText(name, R.id.infoET, "liuzong");
        name.findViewById(R.id.cfmBtn).performClick();
        AppDriver.waitFor(name::isFinishing, 5000);
        assertEquals("创建成功", toast());
        // The new account name must reach both the backend's user row and local storage.
        assertEquals("liuzong", user.getString("u_name"));
        assertEquals("liuzong", storage().getString("u_name", ""));
    }

    /** A5: an employee registers with the factory's invite code and lands on the worker's main screen. */
    @Test
    public void employeeRegistersWithAnInviteCode() throws Exception {
        Activity login = loginScreen();
        login.findViewById(R.id.tvEmployeeReg).performClick();
        Activity reg = driver.next(login, 3000);
        assertEquals(MyUserRegActivity.class, reg.getClass());
        setText(reg, R.id.etUserNameUserReg, "newhand");
        setText(reg, R.id.loginPhoneET, "13900000002");
        setText(reg, R.id.loginPwdET, "abc123");
        // On this screen smsCodeET carries the invite code: 999999 is rejected, while 100001 is
        // accepted and puts the new worker in factory 1.
        setText(reg, R.id.smsCodeET, "999999");
        reg.findViewById(R.id.regBtn).performClick();
        assertEquals("邀请码错误", toast());
        setText(reg, R.id.smsCodeET, "100001");
        reg.findViewById(R.id.regBtn).performClick();
        Activity main = driver.next(reg, 8000);
        assertEquals(MainEmployeeActivity.class, main.getClass());
        assertEquals("newhand", storage().getString("u_name", ""));
        // The invite code decides the factory: the worker is stored in factory 1 and its company,
        // with a role_id 4 membership.
        assertEquals("1", storage().getString("factory_id", ""));
        assertEquals("1", storage().getString("company_id", ""));
        String userId = driver.backend.row("users", "user_phone", "13900000002").getString("user_id");
        assertNotNull(driver.backend.row("members", "user_id", userId, "factory_id", "1", "role_id", "4"));
    }

    /** A6: the registration screens open the user agreement from the config. */
    @Test
    public void registrationShowsTheUserAgreement() throws Exception {
        Activity login = loginScreen();
        login.findViewById(R.id.tvEmployeeReg).performClick();
        Activity reg = driver.next(login, 3000);
        reg.findViewById(R.id.agreementTV).performClick();
        Activity page = driver.next(reg, 3000);
        assertEquals(ViewUrlActivity.class, page.getClass());
        WebView web = page.findViewById(R.id.viewUrlWebView);
        // The WebView must load exactly the agreement_url found in the backend's config.
        assertEquals(driver.backend.store.getJSONObject("config").getString("agreement_url"), shadowOf(web).getLastLoadedUrl());
    }

    /** A7: a forgotten password is reset with the SMS code; the old one then fails, the new one works. */
    @Test
    public void forgottenPasswordIsResetBySms() throws Exception {
        Activity login = loginScreen();
        login.findViewById(R.id.forgetTV).performClick();
        Activity find = driver.next(login, 3000);
        assertEquals(FindPwdActivity.class, find.getClass());
        String phone = "13800000004";
        setText(find, R.id.loginPhoneET, phone);
        find.findViewById(R.id.sendSMSBtn).performClick();
        assertEquals("短信验证码已发送成功，请注意查收", toast());
        // func_type 2 marks the code sent from the reset screen.
        setText(find, R.id.smsCodeET, sentCode(phone, 2));
        setText(find, R.id.newPwdET, "654321");
        find.findViewById(R.id.cfmBtn).performClick();
        // The reset asks for confirmation in a dialog; only after 确定 does the screen finish with
        // its toast.
        clickText(latestDialog(), "确定", 2000);
        AppDriver.waitFor(find::isFinishing, 5000);
        assertEquals("密码修改成功", toast());

        // The login screen is still open underneath; the old password must now be refused and the
        // new one accepted.
        setText(login, R.id.loginPhoneET, phone);
        setText(login, R.id.loginPwdET, "123456");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("密码错误", toast());
        assertEquals(MainEmployeeActivity.class, login(login, phone, "654321").getClass());
    }

    /** A9: an employee accepts an invitation in the main screen's dialog; a boss is told in UMengDialogActivity type 6. */
    @Test
    public void invitationsAreAnswered() throws Exception {
        Activity main = loginAs("13800000012", null); // seeded: a worker of factory 2, invited to factory 1 as clerk
        assertEquals(MainEmployeeActivity.class, main.getClass());
        // Accepting moves the worker to factory 1 and sends the app back to login; the old
        // membership is gone, leaving exactly one.
        clickText(latestDialog(), "接受", 3000);
        Activity login = driver.next(main, 5000);
        assertEquals(MyLoginActivity.class, login.getClass());
        List<JSONObject> members = driver.backend.rows("members", "user_id", "12");
        assertEquals(1, members.size());
        assertEquals("1", members.get(0).getString("factory_id"));
        assertEquals("3", members.get(0).getString("role_id"));
        // Logging in again with role_id 3 opens MainRecordActivity.
        assertEquals(MainRecordActivity.class, login(login, "13800000012", "123456").getClass());

        // Copies the worker's invite row, points it at the boss's phone with invite_status 1 and
        // adds it, so the boss has a pending invite at the next login.
        JSONObject invite = new JSONObject();
        invite.putAll(driver.backend.row("invites", "user_phone", "13800000012"));
        invite.put("user_phone", "13800000001");
        invite.put("invite_status", 1);
        driver.backend.table("invites").add(invite);
        // Clearing storage drops the saved login so loginAs starts again from the login screen.
        storage().clear();
        Activity boss = loginAs("13800000001", "示例家具一厂");
        assertEquals(MainBossActivity.class, boss.getClass());
        Activity dialog = driver.next(boss, 3000);
        assertEquals(UMengDialogActivity.class, dialog.getClass());
        assertTrue(((TextView) dialog.findViewById(R.id.tvMessageExit)).getText().toString().startsWith("示例家具一厂公司邀请您加入"));
        dialog.findViewById(R.id.tvConfirmExit).performClick(); // 知道了
        AppDriver.waitFor(dialog::isFinishing, 5000);
        // After 知道了, the invite must read status 0 and user 1 must belong to two factories.
        assertEquals(0, invite.getIntValue("invite_status"));
        assertEquals(2, driver.backend.rows("members", "user_id", "1").size());
    }

    /** A request to the stand-in as another user's app makes it, from another device; it must succeed. */
    private static void request(String service, String... kv) throws Exception {
        JSONObject in = new JSONObject();
        // kv holds alternating keys and values, packed into the JSON sent as the in query
        // parameter.
        for (int i = 0; i < kv.length; i += 2) in.put(kv[i], kv[i + 1]);
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.HOST + "/api/" + service + "?in="
                + URLEncoder.encode(in.toJSONString(), "UTF-8")).openConnection();
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // retCode 0 means success; the raw reply doubles as the assertion message when it isn't.
        assertEquals(reply, 0, JSONObject.parseObject(reply).getIntValue("retCode"));
    }

    /** A10: what others do reaches the logged-in user as a push; each type's dialog buttons do what they say. */
    @Test
    public void pushMessagesOpenTheirDialogs() throws Exception {
        Activity main = loginAs("13800000002", null);
        assertEquals(MainManagerActivity.class, main.getClass());
        // Login must already have stored this device's token for user 2.
        String token = IdentifyApplication.deviceToken;
        assertNotNull(driver.backend.row("devices", "user_id", "2", "device_token", token));

        // the token the push service hands over reaches the stand-in for the logged-in user
        driver.backend.table("devices").clear();
        // Feeds the token to the broadcast receiver as the push service would; after the devices
        // table was emptied, the token must be registered again.
        new NotificationBroadcast().onReceive(driver.app, new Intent(driver.app, NotificationBroadcast.class).putExtra("deviceToken", token));
        assertTrue(AppDriver.waitFor(() -> driver.backend.row("devices", "user_id", "2", "device_token", token) != null, 5000));

        // the boss adds the driver role
        request("addEmployee", "user_phone", "13800000002", "factory_id", "1", "role_id", "5", "user_name", "李厂长", "invitename", "王老板");
        // Without a source activity, next waits for whatever opens, here the push dialog.
        Activity d = driver.next(5000);
        assertEquals("您已新增司机角色，请在【我的】切换角色", ((TextView) d.findViewById(R.id.tvMessageExit)).getText().toString());
        d.findViewById(R.id.tvConfirmExit).performClick();
        assertTrue(d.isFinishing());

        // an operator's text
        PushAgent.push(token, Map.of("type", "7", "customMap", "今晚系统维护"));
        d = driver.next(5000);
        assertEquals("今晚系统维护", ((TextView) d.findViewById(R.id.tvMessageExit)).getText().toString());
        d.findViewById(R.id.tvCancelExit).performClick();
        assertTrue(d.isFinishing());

        // the boss of the second factory invites this registered phone
        request("addEmployee", "user_phone", "13800000002", "factory_id", "2", "role_id", "3", "user_name", "李厂长", "invitename", "王老板");
        d = driver.next(5000);
        assertEquals("您有示例家具二厂公司的邀请加入请求，确认接受？", ((TextView) d.findViewById(R.id.tvMessageExit)).getText().toString());
        d.findViewById(R.id.tvCancelExit).performClick(); // 拒绝
        assertTrue(AppDriver.waitFor(d::isFinishing, 5000));
        // Refusing sets the invite's status to 0 and leaves the manager's role_id at 2.
        assertEquals(0, driver.backend.row("invites", "user_phone", "13800000002").getIntValue("invite_status"));
        assertEquals("2", driver.backend.row("members", "user_id", "2").getString("role_id"));

        // the same user logs in on another device
        request("saveUserDevice", "user_id", "2", "device_token", "token-other");
        d = driver.next(5000);
        assertEquals("下线通知", ((TextView) d.findViewById(R.id.tvTitleExit)).getText().toString());
        d.findViewById(R.id.tvConfirmExit).performClick(); // 重新登录
        // Pressing 重新登录 logs back in and reopens the manager's main screen.
        assertEquals(MainManagerActivity.class, driver.next(d, 5000).getClass());

        // the boss changes this manager's role
        request("editUserOther", "type", "1", "factory_id", "1", "role_user", "2", "role_id", "4", "old_roleId", "2");
        d = driver.next(5000);
        assertEquals("您的角色已变更，请重新登录！", ((TextView) d.findViewById(R.id.tvMessageExit)).getText().toString());
        d.findViewById(R.id.tvConfirmExit).performClick();
        assertEquals(MyLoginActivity.class, driver.next(d, 5000).getClass());
        assertTrue(AppDriver.waitFor(() -> driver.backend.row("devices", "user_id", "2", "device_token", token) == null, 5000));
        assertEquals("", storage().getString("user_id", ""));
    }

    /** A11: each role's main screen opens from the login with its tabs. */
    @Test
    public void eachRoleOpensItsMainScreen() throws Exception {
        // Each row holds a seeded phone, the main activity expected for its role in factory 1, and
        // the tab titles in the order texts() collects them.
        Object[][] roles = {
                {"13800000001", MainBossActivity.class, "[提醒, 诊断, 我的]"},
                {"13800000002", MainManagerActivity.class, "[提醒, 订单, 我的]"},
                {"13800000003", MainRecordActivity.class, "[提醒, 订单, 款项, 我的]"},
                {"13800000004", MainEmployeeActivity.class, "[提醒, 订单, 我的]"},
                {"13800000005", MainDriverActivity.class, "[配送, 我的]"},
                {"13800000008", MainCommonActivity.class, "[我的]"}};
        for (Object[] r : roles) {
            // Storage is cleared each round so every login starts logged out.
            storage().clear();
            Activity main = loginAs((String) r[0], "示例家具一厂");
            assertEquals(r[1], main.getClass());
            assertEquals(r[2], texts(main.findViewById(R.id.mainIndicator), new ArrayList<>()).toString());
            if (main instanceof MainBossActivity) assertNotNull(main.findViewById(R.id.createFactoryLayout)); // side menu
        }
    }

    /** A12: the boss's side menu lists the factories, switches to one, and adds one with its region. */
    @Test
    public void bossSideMenuSwitchesAndAddsFactories() throws Exception {
        MainBossActivity boss = (MainBossActivity) loginAs("13800000001", "示例家具一厂");
        // Opens the sliding menu so its factory list is shown before the click.
        boss.showLeftMenu();
        View menu = boss.findViewById(R.id.menuLayout);
        clickText(menu, "示例家具二厂", 5000);
        // Switching must store factory 2 locally and lead to a points row with pointId 1 for
        // factory 2.
        assertEquals("2", storage().getString("factory_id", ""));
        assertTrue(AppDriver.waitFor(() -> driver.backend.row("points", "pointId", "1", "factoryId", "2") != null, 5000));

        boss.findViewById(R.id.createFactoryLayout).performClick();
        View form = latestDialog();
        // Confirming with an empty name must be refused.
        clickText(form, "确定", 0);
        assertEquals("请输入工厂名称", toast());
        ((EditText) form.findViewById(R.id.factoryNameET)).setText("示例家具三厂");
        ((EditText) form.findViewById(R.id.factoryAddrET)).setText("江南大道3号");
        form.findViewById(R.id.factoryPosTV).performClick();
        // The region picker has three nested levels, each loaded after the previous pick, hence
        // the waits before each click.
        clickText(latestDialog(), "浙江省", 3000);
        AppDriver.waitFor(() -> findText(latestDialog(), "杭州市") != null, 5000);
        clickText(latestDialog(), "杭州市", 0);
        AppDriver.waitFor(() -> findText(latestDialog(), "滨江区") != null, 5000);
        clickText(latestDialog(), "滨江区", 0);
        assertEquals("浙江省 杭州市 滨江区", ((TextView) form.findViewById(R.id.factoryPosTV)).getText().toString());
        clickText(form, "确定", 0);
        assertEquals("添加成功", toast());
        JSONObject added = driver.backend.row("factories", "factory_name", "示例家具三厂");
        // The county code of the picked district must be saved with the new factory.
        assertEquals("330108", added.getString("county_code"));
        clickText(menu, "示例家具三厂", 5000); // listed after the refresh
        assertEquals(added.getString("factory_id"), storage().getString("factory_id", ""));
    }

    /** A13: 我的 → 切换工厂 logs in again in the chosen factory and role. */
    @Test
    public void switchingFactoryOpensThatFactorysMainScreen() throws Exception {
        Activity main = loginAs("13800000011", "示例家具一厂");
        assertEquals(MainManagerActivity.class, main.getClass());
        // The 切换工厂 entry lives on the 我的 tab.
        clickText(main.findViewById(R.id.mainIndicator), "我的", 0);
        clickText(main.getWindow().getDecorView(), "切换工厂", 3000);
        Activity pick = driver.next(main, 3000);
        assertEquals(AllFactoryActivity.class, pick.getClass());
        clickText(pick.getWindow().getDecorView(), "示例家具二厂", 5000);
        Activity next = driver.next(pick, 8000);
        // In factory 2 this account has role_id 3, so it opens MainRecordActivity.
        assertEquals(MainRecordActivity.class, next.getClass());
        assertEquals("2", storage().getString("factory_id", ""));
        assertEquals("3", storage().getString("role_id", ""));
        // Android hands the picker's result to the old main screen, which closes
        ShadowActivity.IntentForResult asked;
        // Skips other activities the main screen started for a result until it finds the request
        // that opened the factory picker.
        do asked = shadowOf(main).getNextStartedActivityForResult();
        while (!asked.intent.getComponent().getClassName().equals(AllFactoryActivity.class.getName()));
        // receiveResult hands the picker's result code to the old main screen by hand, which must
        // then finish.
        shadowOf(main).receiveResult(asked.intent, shadowOf(pick).getResultCode(), null);
        assertTrue(AppDriver.waitFor(main::isFinishing, 2000));
    }
}
