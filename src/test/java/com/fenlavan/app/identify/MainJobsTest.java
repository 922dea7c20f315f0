package com.fenlavan.app.identify;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlavan.app.identify.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fenlavan.app.identify.util.CacheUtils;
import com.fenlavan.app.identify.util.LocalStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Core jobs A14-A26 (dashboard, scan, U-key, profile, employees, settings, web, share, logout). */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.app.getSharedPreferences("identify_local_storage", Context.MODE_PRIVATE).edit().clear().commit();
        driver.app.getSharedPreferences("identify_cache", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Logs user N (role N) in through SplashActivity's auto-login and returns the role's main screen. */
    private Activity login(int user) throws Exception {
        CacheUtils.putBoolean(driver.app, "firstlaunch", false);
        LocalStorage ls = new LocalStorage(driver.app);
        ls.putString("user_phone", user == 10 ? "13800000010" : "1380000000" + user);
        ls.putString("user_password", "123456");
        AppDriver.build(new Intent(driver.app, SplashActivity.class));
        Activity main = driver.next(8000);
        assertNotNull(main);
        return main;
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    /** Waits until the view shows the text; returns what it shows. */
    private static String waitText(Activity a, int id, String want) {
        AppDriver.waitFor(() -> want.equals(text(a, id)), 8000);
        return text(a, id);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppDriver.settle(0);
    }


    /** The role's 我的 tab: the last page of the main screen's pager. */
    private static void myTab(Activity main) {
        ViewPager pager = main.findViewById(R.id.mainViewPager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppDriver.settle(200);
    }

    /** Clicks the view showing the text inside the latest dialog. */
    private static void dialogClick(String label) {
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label));
        AppDriver.settle(0);
    }

    private static boolean clickText(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText()) && v.isShown()) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickText(((ViewGroup) v).getChildAt(i), label)) return true;
        }
        return false;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the scan entry, shows CaptureActivity a camera frame holding the QR text, hands its result back. */
    private void scan(Activity host, int entry, String qr) throws Exception {
        click(host, entry);
        CaptureActivity cap = (CaptureActivity) driver.next(3000);
        int n = 240;
        BitMatrix m = new QRCodeWriter().encode(qr, BarcodeFormat.QR_CODE, n, n);
        byte[] frame = new byte[n * n * 3 / 2];
        for (int y = 0; y < n; y++) for (int x = 0; x < n; x++) frame[y * n + x] = (byte) (m.get(x, y) ? 0 : 255);
        assertEquals(qr, cap.decode(frame, n, n));
        assertTrue(cap.isFinishing());
        shadowOf(host).receiveResult(cap.getIntent(), shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
        AppDriver.settle(0);
    }

    /** A15: PC login by QR, PC logout, a work step scanned by the piece-counter, a foreign code. */
    @Test
    public void scanCodes() throws Exception {
        Activity boss = login(1);
        scan(boss, R.id.tv_scan, "{\"type\":\"LOGIN\",\"jsonData\":\"{\\\"sessionId\\\":\\\"pc-77\\\"}\"}");
        AppDriver.waitFor(() -> !driver.backend.rows("pc_sessions", "qrcodeKey", "pc-77", "status", 1).isEmpty(), 5000);
        assertEquals("1", driver.backend.row("pc_sessions", "qrcodeKey", "pc-77").getString("user_id"));
        myTab(boss);
        click(boss, R.id.pcLoginOutSTV);
        dialogClick("确定");
        AppDriver.waitFor(() -> driver.backend.row("pc_sessions", "qrcodeKey", "pc-77").getIntValue("status") == 0, 5000);
        assertEquals(0, driver.backend.row("pc_sessions", "qrcodeKey", "pc-77").getIntValue("status"));
        boss.finish();

        Activity counter = login(7);
        myTab(counter);
        scan(counter, R.id.scanSTV, "{\"type\":\"CODE_WORKING\",\"jsonData\":\"{\\\"orderId\\\":\\\"2\\\",\\\"workingId\\\":\\\"2\\\"}\"}");
        AppDriver.waitFor(() -> "成功".equals(toast()), 5000);
        assertEquals(1, driver.backend.rows("code_scans", "type", "working", "node_id", "2").size());
        assertEquals(1, driver.backend.row("orders", "order_id", "2").getJSONArray("order_content").getJSONObject(0)
                .getJSONArray("node_list").getJSONObject(1).getIntValue("node_status"));
        scan(counter, R.id.scanSTV, "http://example.com/other");
        assertEquals("无效二维码", toast());
    }

    /** A14: boss and worker counters from the store's orders; a tile opens its list. */
    @Test
    public void dashboardCountersAndTiles() throws Exception {
        Activity boss = login(1);
        assertEquals("3", waitText(boss, R.id.tv_boss_all_order, "3"));
        assertEquals("3", text(boss, R.id.tv_boss_month_new_order));
        click(boss, R.id.bossAllOrderLayout);
        assertEquals("AllOrderActivity", driver.next(3000).getClass().getSimpleName());
        click(boss, R.id.bossMonthNewOrderLayout);
        assertEquals("OrderListActivity", driver.next(3000).getClass().getSimpleName());
        boss.finish();

        Activity worker = login(4);
        assertEquals("1", waitText(worker, R.id.tv_worker_my_not_complete, "1"));
        assertEquals("1", text(worker, R.id.tv_worker_my_complete));
        assertEquals("赵工人", waitText(worker, R.id.tv_performance_first_name, "赵工人"));
        assertEquals("1", text(worker, R.id.tv_current_worker_rank));
        click(worker, R.id.tv_worker_my_complete);
        Activity list = driver.next(3000);
        assertEquals("OrderStatueListActivity", list.getClass().getSimpleName());
    }
}
