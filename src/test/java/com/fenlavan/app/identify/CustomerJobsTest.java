/*
 * Drives the app's customer and payment screens one job per test, each starting from a fresh
 * auto-login in factory one as user "1" (the boss) or "3" (the clerk). A test reaches a screen by
 * clicking views, takes each screen the app starts from driver.next, and then checks what is shown
 * and the rows driver.backend holds. Results are not passed between screens on their own here:
 * returnResult hands a finished child's result to its parent before the parent is read again. Each
 * helper that clicks, types or returns a result then calls AppDriver.settle with a short delay, so
 * posted work runs before the next step.
 */
package com.fenlavan.app.identify;

import static com.fenlavan.app.identify.AppDriver.listRow;
import static com.fenlavan.app.identify.AppDriver.shownTexts;
import static com.fenlavan.app.identify.AppDriver.shownViews;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.activity.cust.CustActivity;
import com.fenlavan.app.identify.activity.cust.CustLevelActivity;
import com.fenlavan.app.library.SuperTextView;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Customers and their money (jobs B1-B10), each from the role's main screen after the auto-login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class CustomerJobsTest {
    /**
     * Built anew for each test; it owns the app and driver.backend, and tearDown stops it after
     * every test.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        // Storage is cleared before the driver is built, so login or cached state from an earlier
        // test cannot reach the next auto-login.
        AppDriver.clearStorage();
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** B1: the boss opens 我的 → 客户, sees the customers, searches one and calls it. */
    @Test
    public void browseSearchAndCallCustomer() throws Exception {
        Activity cust = openCustomers();
        // Both seeded customers are listed in this order; the search below is expected to narrow
        // them to one.
        assertEquals(List.of("杭州明家装饰", "宁波华府家居"), shownTexts(cust, R.id.custNameTV));
        type(cust, R.id.searchET, "宁波");
        // The list is polled until the filter applies; only a one-row list makes get(0) below
        // refer to the searched customer.
        assertTrue(AppDriver.waitFor(() -> shownTexts(cust, R.id.custNameTV).size() == 1, 5000));
        assertEquals("宁波华府家居", shownTexts(cust, R.id.custNameTV).get(0));
        // The call icon starts a dial intent, so the check reads it back from the application's
        // started activities.
        shownViews(cust, R.id.callCustIV).get(0).performClick();
        Intent dial = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000002", dial.getDataString());
    }

    /** B2: adding a customer; saving the untouched form is refused first; the new one is listed. */
    @Test
    public void addCustomer() throws Exception {
        Activity cust = openCustomers();
        cust.findViewById(R.id.rightButton).performClick();
        Activity add = driver.next(5000);
        // Saving the untouched form must fail on the company name first, although contact and
        // phone are empty too.
        add.findViewById(R.id.addCustBtn).performClick();
        assertEquals("公司名称不能为空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.contactsET, "林经理");
        type(add, R.id.custPhoneET, "13900000003");
        type(add, R.id.custNameET, "温州林氏木业");
        add.findViewById(R.id.addCustBtn).performClick();
        // Saving asks for confirmation; the add screen finishes only after 确定 is clicked.
        confirm();
        assertTrue(AppDriver.waitFor(add::isFinishing, 5000));
        JSONObject row = driver.backend.row("custs", "cust_name", "温州林氏木业");
        assertEquals("林经理", row.getString("contacts"));
        // The new row is tied to factory one, the factory the auto-login used.
        assertEquals("1", row.getString("factory_id"));
        returnResult(add, cust);
        assertTrue(AppDriver.waitFor(() -> shownTexts(cust, R.id.custNameTV).contains("温州林氏木业"), 5000));
    }

    /** B3: editing a customer's phone and delivery address, then deleting another one. */
    @Test
    public void editAndDeleteCustomer() throws Exception {
        Activity cust = openCustomers();
        // listRow climbs from the name text to its clickable row; row 0 is the customer with
        // cust_id 1, which the asserts below read.
        listRow(shownViews(cust, R.id.custNameTV).get(0)).performClick();
        Activity edit = driver.next(5000);
        assertEquals("杭州明家装饰", ((EditText) edit.findViewById(R.id.custNameET)).getText().toString());
        type(edit, R.id.custPhoneET, "13911112222");
        // The address row opens a map picker, and its result is handed back before saving so the
        // saved row carries the picked place.
        edit.findViewById(R.id.addressRL).performClick();
        Activity map = driver.next(5000);
        type(map, R.id.etSearch, "江南大道");
        assertTrue(AppDriver.waitFor(() -> shownTexts(map, R.id.tvLocAdrsList).contains("江南大道"), 5000));
        // The confirm view is taken at the same index as the matching tip text, so the two lists
        // must stay in step.
        shownViews(map, R.id.llTvLocAdrsConfirm).get(shownTexts(map, R.id.tvLocAdrsList).indexOf("江南大道")).performClick();
        type(map, R.id.etAdrsDetails, "5楼");
        map.findViewById(R.id.tvConfirmSerhAdrs).performClick();
        returnResult(map, edit);
        edit.findViewById(R.id.addCustBtn).performClick();
        confirm();
        assertTrue(AppDriver.waitFor(edit::isFinishing, 5000));
        JSONObject row = driver.backend.row("custs", "cust_id", "1");
        assertEquals("13911112222", row.getString("cust_phone"));
        // location takes the tip's name, distribut_address a longer text containing it, and
        // detailed_address the typed detail.
        assertEquals("江南大道", row.getString("location"));
        assertTrue(row.getString("distribut_address").contains("江南大道")); // was 文一路100号
        assertEquals("5楼", row.getString("detailed_address"));
        returnResult(edit, cust);
        // Settling lets the list reload after the edit before its second row is read.
        AppDriver.settle(300);

        // Row 1 is the customer with cust_id 2; opening an existing customer shows the delete text
        // button.
        listRow(shownViews(cust, R.id.custNameTV).get(1)).performClick();
        Activity del = driver.next(5000);
        assertEquals(View.VISIBLE, del.findViewById(R.id.textButton).getVisibility());
        del.findViewById(R.id.textButton).performClick();
        confirm();
        assertTrue(AppDriver.waitFor(del::isFinishing, 5000));
        // Deleting keeps the row in custs and sets cust_status to 0; the list then no longer shows
        // it.
        assertEquals(0, driver.backend.row("custs", "cust_id", "2").getIntValue("cust_status"));
        returnResult(del, cust);
        assertTrue(AppDriver.waitFor(() -> shownTexts(cust, R.id.custNameTV).equals(List.of("杭州明家装饰")), 5000));
    }

    /** B4: setting the three level amounts; they are stored, rank the customers and load back. */
    @Test
    public void setCustomerLevels() throws Exception {
        Activity cust = openCustomers();
        cust.findViewById(R.id.exprotButton).performClick();
        Activity level = driver.next(5000);
        assertTrue(level instanceof CustLevelActivity);
        // Settling lets the level screen finish loading before the amounts are typed.
        AppDriver.settle(300);
        type(level, R.id.et_level_one, "1000");
        type(level, R.id.et_level_two, "5000");
        type(level, R.id.et_level_three, "6000");
        level.findViewById(R.id.saveBtn).performClick();
        assertTrue(AppDriver.waitFor(level::isFinishing, 5000));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, driver.backend.rows("cust_ranks", "factory_id", "1").size());
        // Amounts are stored in hundredths: 5000 typed for level two becomes 500000 in
        // rank_amount.
        assertEquals(500000, driver.backend.row("cust_ranks", "rank", "2").getIntValue("rank_amount"));
        // The asserts expect ranks from order totals against the levels: 7000 is at or above 6000,
        // so rank 3, and 3000 lies between 1000 and 5000, so rank 1.
        assertEquals("3", driver.backend.row("custs", "cust_id", "1").getString("rank")); // 7000 元 of orders
        assertEquals("1", driver.backend.row("custs", "cust_id", "2").getString("rank")); // 3000 元

        cust.findViewById(R.id.exprotButton).performClick();
        Activity again = driver.next(5000);
        EditText two = again.findViewById(R.id.et_level_two);
        // Reopened, the stored 500000 loads back as 5000.00, with two decimals.
        assertTrue(AppDriver.waitFor(() -> two.getText().toString().equals("5000.00"), 5000));

        // levels that fail to load can still be typed and saved
        driver.backend.table("cust_ranks").clear();
        // With the table emptied and getCustRank replaced by a handler throwing Backend.Fail, the
        // screen's load fails.
        driver.backend.register("getCustRank", r -> { throw new Backend.Fail("加载失败"); });
        cust.findViewById(R.id.exprotButton).performClick();
        Activity failed = driver.next(5000);
        AppDriver.settle(300);
        type(failed, R.id.et_level_one, "2000");
        failed.findViewById(R.id.saveBtn).performClick();
        assertTrue(AppDriver.waitFor(failed::isFinishing, 5000));
        // The typed 2000 is still saved, as 200000, though nothing loaded.
        assertEquals(200000, driver.backend.row("cust_ranks", "rank", "1").getIntValue("rank_amount"));
    }

    /** B5, B6: the clerk's 本月待收款 tile lists the overdue customer; its open bills and totals. */
    @Test
    public void owingCustomersAndOpenBills() throws Exception {
        Activity bills = openBills();
        TextView owed = bills.findViewById(R.id.receiptAmountTV);
        // Two open bills must be listed before the totals are read, so the reads see the loaded
        // screen.
        assertTrue(AppDriver.waitFor(() -> shownTexts(bills, R.id.projectNameTV).size() == 2, 5000));
        // Owed is 5500.00 and finished 1500.00; the payment test below subtracts from the owed
        // figure.
        assertEquals("￥5,500.00", owed.getText().toString());
        assertEquals("￥1,500.00", ((TextView) bills.findViewById(R.id.finishAmountTV)).getText().toString());
        assertEquals(List.of("衣柜", "书桌"), shownTexts(bills, R.id.projectNameTV));
    }

    /** B7, B8, B9: a payment larger than owed is refused; a right one settles the oldest bill. */
    @Test
    public void recordPaymentSettledBillsAndRecords() throws Exception {
        Activity bills = openBills();
        TextView owed = bills.findViewById(R.id.receiptAmountTV);
        assertTrue(AppDriver.waitFor(() -> owed.getText().toString().equals("￥5,500.00"), 5000));
        // 6000 is above the 5500 owed, so it is refused with a toast.
        pay(bills, "6000");
        assertEquals("添加回款金额不能超过待收款合计金额", ShadowToast.getTextOfLatestToast());
        // 4000 leaves 5500 − 4000 = 1500 owed.
        pay(bills, "4000");
        assertTrue(AppDriver.waitFor(() -> owed.getText().toString().equals("￥1,500.00"), 5000));
        assertEquals("回款成功", ShadowToast.getTextOfLatestToast());
        // paid 500000 is 5000.00 in hundredths, the full amount of 衣柜, so that bill leaves the
        // open list and only 书桌 remains.
        assertEquals(500000, driver.backend.row("orders", "order_id", "1").getIntValue("paid"));
        assertEquals(List.of("书桌"), shownTexts(bills, R.id.projectNameTV));

        bills.findViewById(R.id.finishBillSTV).performClick();
        Activity settled = driver.next(5000);
        assertTrue(AppDriver.waitFor(() -> shownTexts(settled, R.id.projectNameTV).equals(List.of("衣柜")), 5000));
        assertEquals("¥5,000.00", shownTexts(settled, R.id.payAmountTV).get(0));

        bills.findViewById(R.id.recordPayLayout).performClick();
        Activity records = driver.next(5000);
        // Three records: the new payment first as 4,000.00元, then two prepayments.
        assertTrue(AppDriver.waitFor(() -> shownTexts(records, R.id.amountTV).size() == 3, 5000));
        assertEquals("4,000.00元", shownTexts(records, R.id.amountTV).get(0));
        assertEquals(List.of("回款", "预付款", "预付款"), shownTexts(records, R.id.billDateStrTV));
    }

    /** B1 as a picker and B10: the clerk's order search picks a customer and a recorder. */
    @Test
    public void pickCustomerAndRecorderForOrderSearch() throws Exception {
        Activity main = driver.autoLoginInFactoryOne("3");
        click(main.getWindow().getDecorView(), "订单");
        main.findViewById(R.id.leftButton).performClick();
        Activity search = driver.next(5000);
        search.findViewById(R.id.custNameSTV).performClick();
        Activity pick = driver.next(5000);
        assertTrue(pick instanceof CustActivity);
        assertTrue(AppDriver.waitFor(() -> shownTexts(pick, R.id.custNameTV).size() == 2, 5000));
        // Opened as a picker, the customer list shows no call icons, and picking a row returns it
        // to the search screen.
        assertTrue(shownViews(pick, R.id.callCustIV).isEmpty());
        listRow(shownViews(pick, R.id.custNameTV).get(1)).performClick();
        returnResult(pick, search);
        assertEquals("宁波华府家居", ((SuperTextView) search.findViewById(R.id.custNameSTV)).getRightTextString());

        AppDriver.settle(400); // xUtils drops a click that comes within 300 ms of the last one
        search.findViewById(R.id.reocrderSTV).performClick();
        Activity staff = driver.next(5000);
        // The staff list is polled until the recorder shows, and that row is found by its text
        // rather than a fixed index.
        assertTrue(AppDriver.waitFor(() -> shownTexts(staff, R.id.userNameTV).contains("张录单"), 5000));
        listRow(shownViews(staff, R.id.userNameTV).get(shownTexts(staff, R.id.userNameTV).indexOf("张录单"))).performClick();
        returnResult(staff, search);
        assertEquals("张录单", ((SuperTextView) search.findViewById(R.id.reocrderSTV)).getRightTextString());
    }

    // ------------------------------------------------------------------ helpers

    /** The boss: 我的 tab → 客户 row → CustActivity with its first page loaded. */
    private Activity openCustomers() throws Exception {
        // Role "1" is the boss; the 我的 tab is found by its shown text, and settling lets that
        // tab's views appear before the customer row is clicked.
        Activity main = driver.autoLoginInFactoryOne("1");
        click(main.getWindow().getDecorView(), "我的");
        AppDriver.settle(200);
        main.findViewById(R.id.modifyCutSTV).performClick();
        Activity cust = driver.next(5000);
        assertTrue(cust instanceof CustActivity);
        // At least two names must show, so tests can rely on both seeded customers being listed.
        assertTrue(AppDriver.waitFor(() -> shownTexts(cust, R.id.custNameTV).size() >= 2, 5000));
        return cust;
    }

    /** The clerk: 提醒 tab → 本月待收款 → the one overdue customer (明家) → its bills. */
    private Activity openBills() throws Exception {
        Activity main = driver.autoLoginInFactoryOne("3");
        main.findViewById(R.id.tv_recorder_out_time_proj).performClick();
        Activity owing = driver.next(5000);
        assertTrue(AppDriver.waitFor(() -> shownTexts(owing, R.id.custNameTV).size() == 1, 5000));
        assertEquals("杭州明家装饰", shownTexts(owing, R.id.custNameTV).get(0));
        // The one owing customer owes 5,500.00, the figure the bills screen shows in
        // receiptAmountTV.
        assertEquals("待收款：5,500.00元", shownTexts(owing, R.id.proceedsSumTV).get(0));
        owing.findViewById(R.id.itemLayout).performClick();
        return driver.next(5000);
    }

    private static void pay(Activity bills, String yuan) {
        // The button opens an input dialog, taken as the latest dialog; the amount is typed in
        // yuan.
        bills.findViewById(R.id.addPayBtn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.contentET)).setText(yuan);
        click(d.getWindow().getDecorView(), "确定");
        AppDriver.settle(100);
    }

    private static void confirm() {
        // The confirmation dialog comes from AppDriver.dialogView; its 确定 text is found and
        // clicked.
        click(AppDriver.dialogView(), "确定");
        AppDriver.settle(100);
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    private static void returnResult(Activity from, Activity to) {
        AppDriver.sendResult(from, to);
        // Settling lets the receiving screen handle the result before the caller checks it.
        AppDriver.settle(100);
    }

    private static void type(Activity a, int id, String text) {
        AppDriver.type(a, id, text);
        // A short settle lets text watchers such as the search filter react before the next step.
        AppDriver.settle(50);
    }

    /** Clicks the shown view with this text, or its nearest clickable parent. */
    private static void click(View root, String text) {
        // find returns the first shown TextView with exactly this text, depth first; the assert
        // names any text not found.
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        AppDriver.settle(100);
    }

    private static View find(View v, String text) {
        // Only shown views count, so text on hidden tabs or pages is skipped.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
