package com.fenlavan.app.identify;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.activity.finance.AddReturnPriceActivity;
import com.fenlavan.app.identify.activity.finance.CompanyFinanceActivity;
import com.fenlavan.app.identify.activity.finance.FinanceManagerActivity;
import com.fenlavan.app.identify.util.CacheUtils;
import com.fenlavan.app.identify.util.LocalStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Finance, staff, diagnosis and factory jobs B11-B26. */
@RunWith(RobolectricTestRunner.class)
public class FinanceJobsTest {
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
        ls.putString("user_phone", "1380000000" + user);
        ls.putString("user_password", "123456");
        AppDriver.build(new Intent(driver.app, SplashActivity.class));
        Activity main = driver.next(8000);
        assertNotNull(main);
        return main;
    }

    /** The first TextView under the view showing exactly the text, or null. */
    private static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static TextView waitText(Activity a, String text) {
        View root = a.getWindow().getDecorView();
        AppDriver.waitFor(() -> find(root, text) != null, 8000);
        TextView t = find(root, text);
        assertNotNull("no text " + text, t);
        return t;
    }

    /** Taps the view showing the text (or its first clickable parent). */
    private static void tap(Activity a, String text) {
        click(waitText(a, text));
    }

    private static void click(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        AppDriver.settle(300);
    }

    private static void click(Activity a, int id) {
        AppDriver.waitFor(() -> a.findViewById(id) != null, 8000);
        click(a.findViewById(id));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Presses the dialog button with the text. */
    private static void dialog(String button) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        click(find(d.getWindow().getDecorView(), button));
    }

    private static void waitToast(String text) {
        AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 8000);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private JSONObject order(String id) {
        return driver.backend.row("orders", "order_id", id);
    }

    /** Stores a payment over the orders whose first order received amount (fen), as the stand-in keeps them. */
    private void payment(String no, int bind, long amount, String... orders) {
        driver.backend.table("payments").add(JSON.parseObject("{pay_bind_order_no:'" + no + "',factory_id:'1',cust_id:'1',is_pay_bind:" + bind
                + ",is_invoice:0,amount_time:'2026-12-10 10:00:00',create_user:'3',create_username:'张录单',order_ids:" + JSON.toJSONString(orders) + "}"));
        driver.backend.table("bind_records").add(JSON.parseObject("{bind_record_id:'" + no + "',pay_bind_order_no:'" + no + "',factory_id:'1',cust_id:'1',"
                + "bind_amount:" + amount + ",old_amount:0,bind_discounts:0,bind_record_time:'2026-12-10 10:00:00',pay_type:0,"
                + "alloc:[{order_id:'" + orders[0] + "',amount:" + amount + ",discount:0}]}"));
        order(orders[0]).put("paid", order(orders[0]).getLongValue("paid") + amount);
    }

    /** Clerk: 款项 tab, then the customer's finance screen. */
    private Activity companyFinance() throws Exception {
        Activity main = login(3);
        tap(main, "款项");
        tap(main, "杭州明家装饰");
        Activity a = driver.next(5000);
        assertTrue(a instanceof CompanyFinanceActivity);
        return a;
    }

    @Test
    public void b11_bossSeesReceivablesAndSearches() throws Exception {
        Activity main = login(1);
        click(main, R.id.iv_boss_money_manage);
        Activity fin = driver.next(5000);
        assertTrue(fin instanceof FinanceManagerActivity);
        waitText(fin, "杭州明家装饰");
        waitText(fin, "宁波华府家居");
        assertEquals("8500.00", text(fin, R.id.tvYingShowWaitReceivables));
        assertEquals("10000.00", text(fin, R.id.tvOrderAmountWaitReceivables));
        ((EditText) fin.findViewById(R.id.etSearchWaitPriceHeader)).setText("宁波");
        AppDriver.waitFor(() -> find(fin.getWindow().getDecorView(), "杭州明家装饰") == null, 5000);
        waitText(fin, "宁波华府家居");
        assertEquals("3000.00", text(fin, R.id.tvYingShowWaitReceivables));
    }

    @Test
    public void b12_b13_clerkSelectsOrderAndRecordsPayment() throws Exception {
        Activity a = companyFinance();
        TextView row = waitText(a, "DD20261201001");
        waitText(a, "DD20261203001");
        View item = (View) row.getParent().getParent();
        click(item.findViewById(R.id.llCheckComWaitRecItem));
        assertEquals("4000.00", text(a, R.id.tvTotalMoneyWaitFgmt));
        click(a, R.id.tvConfirmCompanyWaitReceivables);
        Activity add = driver.next(5000);
        assertTrue(add instanceof AddReturnPriceActivity);
        assertEquals("4000.00", text(add, R.id.tvWaitAmountAddReturnPriceHeader));
        EditText amount = (EditText) add.findViewById(R.id.etAddReturnPriceHeader);
        amount.setText("5000");
        click(add, R.id.fbConfirmAddReturnPrice);
        assertEquals("回款金额+优惠金额不能大于待收款总金额", ShadowToast.getTextOfLatestToast());
        amount.setText("1000");
        ((EditText) add.findViewById(R.id.etNotesAddReturnPriceHeader)).setText("首款");
        click(add, R.id.fbConfirmAddReturnPrice);
        waitToast("添加回款成功");
        assertEquals(200000, order("1").getLongValue("paid"));
        JSONObject pay = driver.backend.row("payments", "cust_id", "1");
        assertEquals(0, pay.getIntValue("is_pay_bind"));
        assertEquals("首款", pay.getString("notes"));
        assertEquals(100000, driver.backend.row("bind_records", "pay_bind_order_no", pay.getString("pay_bind_order_no")).getLongValue("bind_amount"));
    }
}
