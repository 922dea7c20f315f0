/*
 * Robolectric tests for the notice board and for the school and live-room flows, reached from the
 * main screens, the login screen and the classroom web page. Each test builds its own AppDriver
 * with storage cleared and the first-launch flag set to false. It logs in a seeded user by phone
 * and walks screens by view id, then checks screen texts, toasts and the in-process backend
 * tables. The web page's requests to the app are simulated by passing a link to the page's
 * WebViewClient, and the live chat runs on the in-process IM, so a viewer message sent there shows
 * in the host's list. Rows in lists are found by id and by the text they show.
 */
package com.fenlavan.app.identify;

import static com.fenlavan.app.identify.AppDriver.findText;
import static com.fenlavan.app.identify.AppDriver.setText;
import static com.fenlavan.app.identify.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.activity.MyLoginActivity;
import com.fenlavan.app.identify.activity.main.ShoppingMallActivity;
import com.fenlavan.app.identify.activity.notice.AddNoticeActivity;
import com.fenlavan.app.identify.activity.notice.EditNoticeActivity;
import com.fenlavan.app.identify.activity.notice.NoticeActivity;
import com.fenlavan.app.identify.activity.notice.NoticeDetailsActivity;
import com.fenlavan.app.identify.activity.school.IndetifySchoolActivity;
import com.fenlavan.app.identify.activity.school.SchoolLoginActivity;
import com.fenlavan.app.identify.activity.school.SchoolLoginMainActivity;
import com.fenlavan.app.identify.activity.school.SchoolMissPwdActivity;
import com.fenlavan.app.identify.activity.school.SchoolRegActivity;
import com.fenlavan.app.identify.activity.school.SchoolVideoPlayActivity;
import com.fenlavan.app.identify.activity.sign.SignHeroListActivity;
import com.fenlavan.app.identify.activity.user.ClipImageActivity;
import com.fenlavan.app.identify.util.CacheUtils;
import com.fenlavan.app.identify.util.LocalStorage;
import com.fenlavan.app.library.recyclerview.XRecyclerView;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Notice jobs N1-N3 and school jobs S1-S5. */
@RunWith(RobolectricTestRunner.class)
public class NoticeSchoolJobsTest {
    /**
     * One driver per test, created in setUp and stopped in tearDown.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        AppDriver.clearStorage();
        // Written after the storage clear so the clear cannot undo it; the flag holds for every
        // test in this class.
        CacheUtils.putBoolean(driver.app, "firstlaunch", false);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    // ------------------------------------------------------------------ helpers

    /** Logs user N (role N) in through SplashActivity's auto-login and returns the role's main screen. */
    private Activity login(int user) throws Exception {
        // No special case here, so only single-digit user ids give 11-digit phones: user 1 gives
        // "13800000001".
        return driver.autoLoginAnsweringPermissions("1380000000" + user);
    }

    /** Main screen → 我的 tab → 公告. */
    private Activity notices(int user) throws Exception {
        Activity main = login(user);
        ViewPager pager = main.findViewById(R.id.mainViewPager);
        // The 我的 tab is the last page, index count - 1.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // The wait result is ignored; if the notice entry never appears, the click below fails
        // with a NullPointerException.
        AppDriver.waitFor(() -> main.findViewById(R.id.noticeTV) != null, 3000);
        main.findViewById(R.id.noticeTV).performClick();
        Activity list = driver.next(3000);
        // An exact class match, so a subclass of the notice screen would fail.
        assertEquals(NoticeActivity.class, list.getClass());
        return list;
    }

    /** Texts of the TextViews with this id under root. */
    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        // Every match is cast to TextView, so an id used on any other view type fails with a
        // ClassCastException.
        for (View v : AppDriver.views(root, View.class, id)) out.add(((TextView) v).getText().toString());
        return out;
    }

    /** Taps the list row (a view with rowId) that shows this text. */
    private static void tapRow(Activity a, int rowId, String text) {
        // Only the first row with this id that contains the text is clicked.
        for (View row : AppDriver.views(a.getWindow().getDecorView(), View.class, rowId)) {
            if (findText(row, text) != null) {
                row.performClick();
                return;
            }
        }
        // The message names the missing text, so a failure shows which row was expected.
        throw new AssertionError("no row " + text);
    }

    /** Taps a button of the dialog on top. */
    private static void tapDialog(String button) {
        findText(AppDriver.dialogView(), button).performClick();
        // A short settle lets the dialog's click handler run before the next step.
        AppDriver.settle(50);
    }

    private static boolean toast(String text) {
        // Polls the latest toast for up to 5000 ms and returns the outcome, so callers wrap it in
        // assertTrue.
        return AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** A picture on the phone, as the image picker hands it back. */
    private File picture() throws Exception {
        // The same file name is reused, so each call overwrites the earlier picture.
        File f = new File(driver.app.getCacheDir(), "pic.jpg");
        // A 16 by 16 RGB image, all pixels zero, written as JPEG through javax.imageio; it is
        // small but a valid picture to upload.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /** Answers the image picker the activity started last with this picture. */
    private void pick(Activity a, File f) {
        // Settling after the answer lets the screen show the picked picture before the next tap.
        AppDriver.answerImagePicker(a, f);
        AppDriver.settle(100);
    }

    private static List<JSONObject> notes(AppDriver d, String title) {
        // Matches on the exact title; an empty list means no such notice exists.
        return d.backend.rows("notices", "notice_title", title);
    }

    // ------------------------------------------------------------------ notices

    @Test
    public void readsCompanyAndSystemNotices() throws Exception {
        Activity list = notices(1);
        View root = list.getWindow().getDecorView();
        // The company page is loaded first, and the title is waited for before tapping.
        assertTrue(AppDriver.waitFor(() -> texts(root, R.id.tvTitleNoticeListItem).contains("年终盘点安排"), 5000));
        tapRow(list, R.id.llItemClickNoticeListItem, "年终盘点安排");
        Activity details = driver.next(3000);
        assertEquals(NoticeDetailsActivity.class, details.getClass());
        // The content is checked by its start only.
        assertTrue(AppDriver.waitFor(() -> text(details, R.id.tvContentNoticeDetailsActivity).startsWith("12月28日全厂盘点"), 5000));
        assertEquals("年终盘点安排", text(details, R.id.tvTitleNoticeDetailsActivity));

        ((ViewPager) list.findViewById(R.id.vpNoticeActivity)).setCurrentItem(1);
        // Page 1 of the notice pager holds system notices. The same root is searched, so the wait
        // is on contains rather than on an exact list.
        assertTrue(AppDriver.waitFor(() -> texts(root, R.id.tvTitleNoticeListItem).contains("系统升级通知"), 5000));
        tapRow(list, R.id.llItemClickNoticeListItem, "系统升级通知");
        Activity system = driver.next(3000);
        // A system notice also fills the notes field.
        assertTrue(AppDriver.waitFor(() -> text(system, R.id.tvNotesNoticeDetailsActivity).equals("12月5日凌晨升级"), 5000));
        assertTrue(text(system, R.id.tvContentNoticeDetailsActivity).contains("系统升级"));
    }

    @Test
    public void managerPublishesANoticeWithAPhotoButNotWithoutATitle() throws Exception {
        Activity list = notices(2);
        list.findViewById(R.id.ivAddNoticeNoticeActivity).performClick();
        Activity add = driver.next(3000);
        assertEquals(AddNoticeActivity.class, add.getClass());
        setText(add, R.id.etContentAddNotice, "明天开始试用新刨床。");
        add.findViewById(R.id.tvConfirmAddNotice).performClick();
        // Confirming with content but no title is refused with a toast and no row is written.
        assertTrue(toast("请输入标题名称"));

        File pic = picture();
        add.findViewById(R.id.ivImage1AddNotice).performClick();
        pick(add, pic);
        setText(add, R.id.etTitleAddNotice, "新设备试用");
        add.findViewById(R.id.tvConfirmAddNotice).performClick();
        // With the title set, publishing succeeds and closes the screen.
        assertTrue(toast("成功"));
        assertTrue(add.isFinishing());
        JSONObject n = notes(driver, "新设备试用").get(0);
        // A published notice is stored with notice_type 2, under the manager's name.
        assertEquals(2, n.getIntValue("notice_type"));
        assertEquals("李厂长", n.getString("create_username"));
        // notice_image holds URLs joined by ';', and the first belongs to the picture picked for
        // the first image slot.
        String url = n.getString("notice_image").split(";")[0];
        // The stored upload must match the picked file byte for byte.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(pic.toPath()), driver.backend.file(url)));
    }

    @Test
    public void bossEditsADraftThenDeletesIt() throws Exception {
        // the factory has no published notice: the boss's draft is the only row of the list
        driver.backend.table("notices").remove(driver.backend.row("notices", "notice_id", "2"));
        // Notice 2 was removed above, so the draft is the only row.
        Activity list = notices(1);
        View root = list.getWindow().getDecorView();
        assertTrue(AppDriver.waitFor(() -> texts(root, R.id.tvTitleNoticeListItem).contains("元旦放假（草稿）"), 5000));
        // The draft row shows the draft label in its name field.
        assertEquals("草稿", texts(root, R.id.tvNameNoticeListItem).get(0));
        tapRow(list, R.id.llItemClickNoticeListItem, "元旦放假（草稿）");
        Activity edit = driver.next(3000);
        assertEquals(EditNoticeActivity.class, edit.getClass());
        assertTrue(AppDriver.waitFor(() -> text(edit, R.id.etContentAddNotice).equals("元旦放假三天。"), 5000));
        setText(edit, R.id.etTitleAddNotice, "元旦放假安排");
        // Saving as a draft again keeps notice_type 1 under the new title.
        edit.findViewById(R.id.tvDraftConfirmAddNotice).performClick();
        assertTrue(toast("成功"));
        assertEquals(1, notes(driver, "元旦放假安排").get(0).getIntValue("notice_type"));

        XRecyclerView rows = list.findViewById(R.id.xrvNoticeListActivity);
        // Refreshing reloads the list so the renamed title shows up.
        rows.setRefreshing(true);
        assertTrue(AppDriver.waitFor(() -> texts(root, R.id.tvTitleNoticeListItem).contains("元旦放假安排"), 5000));
        tapRow(list, R.id.llItemClickNoticeListItem, "元旦放假安排");
        Activity again = driver.next(3000);
        // The wait result is not asserted; the delete below goes ahead either way.
        AppDriver.waitFor(() -> text(again, R.id.etTitleAddNotice).equals("元旦放假安排"), 5000);
        again.findViewById(R.id.tvDeleteEditNoticeActivity).performClick();
        tapDialog("确定");
        // Deleting after the confirm closes the edit screen and removes the notice row.
        assertTrue(AppDriver.waitFor(again::isFinishing, 5000));
        assertTrue(notes(driver, "元旦放假安排").isEmpty());
        rows.setRefreshing(true);
        assertTrue(AppDriver.waitFor(() -> texts(root, R.id.tvTitleNoticeListItem).isEmpty(), 5000));
        // With no rows left, the list is empty and its no-data view is shown.
        assertEquals(View.VISIBLE, list.findViewById(R.id.llNoDataNoticeListActivity).getVisibility());
    }

    // ------------------------------------------------------------------ school

    /** A worker's study tile opens the classroom site. */
    private ShoppingMallActivity classroom() throws Exception {
        // The study tile belongs to the worker's main screen, user 4.
        Activity main = login(4);
        AppDriver.waitFor(() -> main.findViewById(R.id.tv_worker_study) != null, 3000);
        main.findViewById(R.id.tv_worker_study).performClick();
        // The cast fails if the tile opens any other screen.
        return (ShoppingMallActivity) driver.next(3000);
    }

    /** The web page asks the app for something through a link. */
    private static void link(ShoppingMallActivity site, String url) {
        // The web view is read straight from the activity's field.
        WebView web = site.wvShoppingMall;
        // Calling the client's URL hook acts as if the page had navigated to the link, which is
        // how the page asks the app for something. The boolean result is ignored.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        AppDriver.settle(50);
    }

    @Test
    public void classroomOpensWithTheUserAndItsPaymentAnswersUnpaid() throws Exception {
        ShoppingMallActivity site = classroom();
        String loaded = shadowOf(site.wvShoppingMall).getLastLoadedUrl();
        // The classroom URL carries the worker's id, phone, name, password, factory and role; the
        // loaded URL is the failure message.
        assertTrue(loaded, loaded.endsWith("/page/classroom?user_id=4&user_phone=13800000004&user_name=worker&user_pass=123456&factory_id=1&role_id=4"));
        // After the "@_@" marker comes a command with "~"-separated arguments. No payment is made
        // here, so the pay command answers with the failure toast.
        link(site, "http://www.identify-app.example/page/classroom@_@pay~app_id=1&biz_content=course");
        assertTrue(toast("支付失败"));

        // the login screen's school link opens the site for a school user who has not logged in
        Activity login = AppDriver.build(new Intent(driver.app, MyLoginActivity.class));
        login.findViewById(R.id.tvLoginIndetifySchool).performClick();
        ShoppingMallActivity school = (ShoppingMallActivity) driver.next(3000);
        // Without a logged-in school user, the site is opened with the no_login user name.
        assertTrue(shadowOf(school.wvShoppingMall).getLastLoadedUrl().endsWith("login.do?user_name=no_login"));
    }

    @Test
    public void hostStartsALiveWithACoverChatsAndEndsIt() throws Exception {
        // Set before logging in, so the boss who logs in carries the flag.
        driver.backend.row("users", "user_id", "1").put("live_flag", 1);
        Activity main = login(1);
        main.findViewById(R.id.iv_boss_study).performClick();
        PopupWindow popup = shadowOf(driver.app).getLatestPopupWindow();
        ((View) findText(popup.getContentView(), "直播").getParent()).performClick();
        Activity host = driver.next(3000);
        assertEquals(IndetifySchoolActivity.class, host.getClass());
        // The host screen shows the boss's name once the room details load.
        assertTrue(AppDriver.waitFor(() -> text(host, R.id.tvNameIndetifySchool).equals("王老板"), 5000));

        host.findViewById(R.id.ivAddCoverSchool).performClick();
        pick(host, picture());
        // The crop screen is the host's next started-for-result intent. It is built by hand, and
        // its result code and intent are then copied back to the host.
        Intent clipIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity clip = AppDriver.build(clipIntent);
        assertEquals(ClipImageActivity.class, clip.getClass());
        findText(clip.getWindow().getDecorView(), "上传").performClick();
        assertTrue(AppDriver.waitFor(clip::isFinishing, 5000));
        shadowOf(host).receiveResult(clipIntent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());

        setText(host, R.id.etTitleSchool, "红木鉴定");
        host.findViewById(R.id.tvStartIndetifySchool).performClick();
        // The video area becomes visible only after the live starts.
        assertTrue(AppDriver.waitFor(() -> host.findViewById(R.id.llVideoVisiable).getVisibility() == View.VISIBLE, 5000));
        // Starting the live writes room 1001 with status 1, the typed title and the uploaded
        // cover.
        JSONObject room = driver.backend.row("live_rooms", "roomId", "1001");
        assertEquals(1, room.getIntValue("live_status"));
        assertEquals("红木鉴定", room.getString("roomName"));
        assertTrue(driver.backend.file(room.getString("coverUrl")) != null);

        // a viewer's message reaches the host's room
        assertTrue(AppDriver.waitFor(() -> "王老板".equals(TIMManager.getInstance().getLoginUser()), 3000));
        TIMManager.getInstance().login("游客7", "", null); // a viewer, on the one in-process IM
        // A message with one text element, sent to the group named "@live" plus the room id.
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText("老板好");
        msg.addElement(elem);
        TIMManager.getInstance().getConversation(TIMConversationType.Group, "@live1001").sendMessage(msg, null);
        View root = host.getWindow().getDecorView();
        assertTrue(AppDriver.waitFor(() -> texts(root, R.id.tvMessageIndetifySchoolItem).contains("老板好"), 3000));
        // The sender's nickname is shown with a " : " suffix.
        assertTrue(texts(root, R.id.tvNickNameIndetifySchoolItem).contains("游客7 : "));

        host.findViewById(R.id.llFinishIndetifySchoolStart).performClick();
        // Ending the live needs the dialog's confirm, which closes the host screen and sets the
        // room's status to 0.
        tapDialog("确定");
        assertTrue(AppDriver.waitFor(host::isFinishing, 5000));
        assertEquals(0, room.getIntValue("live_status"));
    }

    @Test
    public void anEndedRoomSaysSoAndItsButtonsDoNothing() throws Exception {
        ShoppingMallActivity site = classroom();
        // Room 1001 has not been started in this test, so opening it shows the ended-live toast.
        link(site, "http://www.identify-app.example/page/classroom@_@liveVideo~1001~7");
        Activity video = driver.next(3000);
        assertTrue(toast("直播已结束"));
        video.findViewById(R.id.ivLoveMessageSchoolVideoPlay).performClick();
        video.findViewById(R.id.ivHeaderSchoolVideoPlay).performClick();
        setText(video, R.id.etInputSchoolVideoPlay, "在吗");
        video.findViewById(R.id.tvSendMessageSchoolVideoPlay).performClick();
        // After the taps and a settle, the screen is still open, which shows the buttons did
        // nothing.
        AppDriver.settle(300);
        assertFalse(video.isFinishing());
    }

    @Test
    public void viewerWatchesChatsAndLikes() throws Exception {
        ShoppingMallActivity site = classroom();
        link(site, "http://www.identify-app.example/page/classroom@_@liveVideo~1002~7");
        Activity video = driver.next(3000);
        assertEquals(SchoolVideoPlayActivity.class, video.getClass());
        assertTrue(AppDriver.waitFor(() -> text(video, R.id.tvNameSchoolVideoPlay).equals("李老师"), 5000));
        // Joining as the worker records a viewer row under the worker's name.
        assertEquals("赵工人", driver.backend.row("live_viewers", "roomId", "1002").getString("nickName"));
        View root = video.getWindow().getDecorView();
        // A welcome line with the viewer's name is the first message.
        assertTrue(AppDriver.waitFor(() -> texts(root, R.id.tvMessageIndetifySchoolItem).contains("欢迎 赵工人 进入直播间"), 3000));

        video.findViewById(R.id.ivMessageSendSchoolVideoPlay).performClick();
        setText(video, R.id.etInputSchoolVideoPlay, "这是什么木");
        video.findViewById(R.id.tvSendMessageSchoolVideoPlay).performClick();
        assertTrue(AppDriver.waitFor(() -> texts(root, R.id.tvMessageIndetifySchoolItem).contains("这是什么木"), 3000));
        video.findViewById(R.id.ivLoveMessageSchoolVideoPlay).performClick();
        // The like button posts its own line to the message list.
        assertTrue(AppDriver.waitFor(() -> texts(root, R.id.tvMessageIndetifySchoolItem).contains("赞一个"), 3000));
        assertTrue(texts(root, R.id.tvNickNameIndetifySchoolItem).contains("赵工人 : "));
        // Three lines: the welcome, the sent message and the like. The sent message appears once,
        // not twice.
        assertEquals(3, ((ListView) video.findViewById(R.id.lvMessageSchoolVideoPlay)).getCount()); // no echo
    }

    /** The login screen's school link → a live link in the site → the room as a guest → send → log in first. */
    private Activity schoolLoginMain() throws Exception {
        // Starts from the splash screen with nobody logged in, so the driver's next screen is the
        // login screen.
        Activity splash = AppDriver.build(new Intent(driver.app, SplashActivity.class));
        Activity login = driver.next(splash, 8000);
        login.findViewById(R.id.tvLoginIndetifySchool).performClick();
        ShoppingMallActivity site = (ShoppingMallActivity) driver.next(3000);
        link(site, "http://www.school-login.example/portal/login.do@_@liveVideo~1002~7");
        Activity video = driver.next(3000);
        assertTrue(AppDriver.waitFor(() -> text(video, R.id.tvNameSchoolVideoPlay).equals("李老师"), 5000));
        // A guest enters the room under a guest nickname.
        assertEquals("游客7", driver.backend.row("live_viewers", "roomId", "1002").getString("nickName"));
        video.findViewById(R.id.tvSendMessageSchoolVideoPlay).performClick();
        // Sending as a guest asks for a login first, and confirming opens the school login main
        // screen.
        tapDialog("确定");
        Activity main = driver.next(3000);
        assertEquals(SchoolLoginMainActivity.class, main.getClass());
        return main;
    }

    /** The SMS code the stand-in handed out for this phone. */
    private String smsCode(String phone) {
        // Fails with a NullPointerException if no code was sent to this phone.
        return driver.backend.row("school_sms_codes", "user_phone", phone).getString("sms_code");
    }

    @Test
    public void registersASchoolAccountAndEntersTheRoomUnderItsName() throws Exception {
        Activity main = schoolLoginMain();
        main.findViewById(R.id.tvRegSchoolLoginMain).performClick();
        Activity reg = driver.next(3000);
        assertEquals(SchoolRegActivity.class, reg.getClass());
        setText(reg, R.id.etNickNameSchoolReg, "木友");
        setText(reg, R.id.etUserNameSchoolReg, "13900000009");
        reg.findViewById(R.id.tvSendCheckPwdSchoolReg).performClick();
        // The code is read from the backend only after the sent toast.
        assertTrue(toast("短信验证码已发送成功，请注意查收"));
        setText(reg, R.id.etCheckPwdSchoolReg, smsCode("13900000009"));
        setText(reg, R.id.etPwdSchoolReg, "pass99");
        reg.findViewById(R.id.tvRegSchoolReg).performClick();
        Activity video = driver.next(5000);
        assertEquals(SchoolVideoPlayActivity.class, video.getClass());
        // Registering stores the school password and takes the user straight into the room.
        assertEquals("pass99", driver.backend.row("school_users", "user_phone", "13900000009").getString("user_pass"));
        // The wait result is ignored; the assertion right after checks for exactly one viewer row.
        AppDriver.waitFor(() -> driver.backend.rows("live_viewers", "nickName", "木友").size() == 1, 5000);
        assertEquals(1, driver.backend.rows("live_viewers", "nickName", "木友").size());
    }

    @Test
    public void resetsTheSchoolPasswordAndLogsInWithIt() throws Exception {
        Activity main = schoolLoginMain();
        main.findViewById(R.id.tvSchoolUserLogin).performClick();
        Activity login = driver.next(3000);
        assertEquals(SchoolLoginActivity.class, login.getClass());
        login.findViewById(R.id.tvForgetSchoolLogin).performClick();
        Activity miss = driver.next(3000);
        assertEquals(SchoolMissPwdActivity.class, miss.getClass());
        setText(miss, R.id.etUserNameSchoolMissPwd, "13900000001");
        miss.findViewById(R.id.tvSendCheckPwdSchoolMissPwd).performClick();
        assertTrue(toast("短信验证码已发送成功，请注意查收"));
        setText(miss, R.id.etCheckPwdSchoolMissPwd, smsCode("13900000001"));
        setText(miss, R.id.etPwdSchoolMissPwd, "newpw1");
        miss.findViewById(R.id.tvConfirmChangeSchoolMissPwd).performClick();
        assertTrue(AppDriver.waitFor(miss::isFinishing, 5000));
        // The reset writes the new password, and the reset screen closes.
        assertEquals("newpw1", driver.backend.row("school_users", "user_phone", "13900000001").getString("user_pass"));

        // The login screen is still open under the reset screen, so it is filled in directly.
        setText(login, R.id.etUserNameSchoolLogin, "13900000001");
        setText(login, R.id.etPwdSchoolLogin, "newpw1");
        login.findViewById(R.id.tvLoginSchoolLogin).performClick();
        Activity video = driver.next(5000);
        assertEquals(SchoolVideoPlayActivity.class, video.getClass());
        // Logging in caches the school nickname, which is then used in the room's viewer row.
        assertEquals("小张", new LocalStorage(driver.app).getString("schoolNickName", ""));
        assertTrue(AppDriver.waitFor(() -> driver.backend.row("live_viewers", "nickName", "小张") != null, 5000));
    }

    @Test
    public void signLeaderboardShowsWhoSignedInFirst() throws Exception {
        // The boss logs in first; the returned screen is not used and the board is built directly.
        login(1);
        // two staff signed in today (the sign-in button itself is never shown)
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // User 2 signs in at 08:15 and user 3 at 08:01. The earlier time ranks first, so user 3
        // comes first, user 2 second, and the third place shows the empty placeholder.
        for (String[] s : new String[][]{{"2", "08:15"}, {"3", "08:01"}}) {
            JSONObject row = new JSONObject();
            row.put("user_id", s[0]);
            row.put("factory_id", "1");
            row.put("signin_date", today);
            row.put("signin_time", s[1]);
            driver.backend.table("signins").add(row);
        }
        // Built straight from an intent; the board loads today's sign-ins from the backend.
        Activity board = AppDriver.build(new Intent(driver.app, SignHeroListActivity.class));
        assertTrue(AppDriver.waitFor(() -> text(board, R.id.tv_first_name_sign_hero_list_activity).equals("张录单"), 5000));
        assertEquals("08:01", text(board, R.id.tv_first_time_sign_hero_list_activity));
        assertEquals("李厂长", text(board, R.id.tv_second_name_sign_hero_list_activity));
        assertEquals("虚位以待", text(board, R.id.tv_third_name_sign_hero_list_activity));
    }
}
