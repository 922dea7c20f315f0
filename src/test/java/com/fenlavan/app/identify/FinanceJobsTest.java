/*
 * Robolectric tests walk the finance, staff, diagnosis and factory screens end to end through
 * AppDriver. Each test seeds or edits rows in driver.backend, logs in as a numbered user, taps
 * views found by exact visible text or by id, takes each newly started activity from driver.next,
 * and then asserts on screen text, toasts and the backend rows the screens wrote. The static
 * helpers share one depth-first text search, find, which waitText polls and which tap, dialog and
 * row build on. The seeding helpers payment and thisMonth are called before login in every test
 * that uses them. The 4000dp-tall window lets long lists lay out many rows at once, so find can
 * reach those rows without scrolling.
 */
package com.fenlavan.app.identify;

import static com.fenlavan.app.identify.AppDriver.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.activity.finance.AddReturnPriceActivity;
import com.fenlavan.app.identify.activity.finance.CompanyFinanceActivity;
import com.fenlavan.app.identify.activity.finance.FinanceManagerActivity;
import com.fenlavan.app.identify.util.LocalStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Finance, staff, diagnosis and factory jobs B11-B26. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class FinanceJobsTest {
    /**
     * Created anew in setUp and stopped in tearDown, so every test starts from its own driver.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        AppDriver.clearStorage();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Logs user N (role N) in through SplashActivity's auto-login and returns the role's main screen. */
    private Activity login(int user) throws Exception {
        // The user number is appended to a fixed digit prefix. These tests use user 1 for the boss
        // screens, 2 for work groups and 3 for the clerk.
        return driver.autoLogin("1380000000" + user);
    }

    /** The first TextView under the view showing exactly the text, or null. */
    private static TextView find(View v, String text) {
        // Only this view's own visibility is checked. Because the search starts at a root and
        // descends, a GONE or INVISIBLE group hides all of its children too.
        if (v.getVisibility() != View.VISIBLE) return null;
        // The match is on the whole text, so a label that only contains the text, or carries extra
        // spaces, is not found.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            // Children are searched in index order and the first hit is returned, so the result is
            // the first match in pre-order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        // Callers either assert on the result or treat null as "text gone", as b11 does when it
        // waits for the filtered-out customer to vanish.
        return null;
    }

    private static TextView waitText(Activity a, String text) {
        return waitText(a.getWindow().getDecorView(), text);
    }

    private static TextView waitText(View root, String text) {
        // Polls for up to 8000 ms, then searches once more because the waitFor lambda cannot hand
        // back the view it found. The assert turns a timeout into a failure that names the missing
        // text.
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
        // The loop above climbs to the nearest ancestor that has a click listener, since a row's
        // listener may sit on a container rather than on its label. If no ancestor has one, the
        // loop stops at the root and clicks that.
        v.performClick();
        AppDriver.settle(300);
    }

    private static void click(Activity a, int id) {
        // Waits for the id to exist first, so a view that is attached after the activity is
        // returned can still be clicked.
        AppDriver.waitFor(() -> a.findViewById(id) != null, 8000);
        click(a.findViewById(id));
    }

    /** The list row (RecyclerView or ListView item) holding the view. */
    private static View row(View v) {
        // Climbs until the parent is a RecyclerView or an AdapterView such as ListView, so the
        // result is the item view the adapter made. The view passed in must sit inside such a
        // list.
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView || v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Presses the dialog button with the text. */
    private static void dialog(String button) {
        // Takes the most recently shown dialog, so this must be called right after the step that
        // opened the confirmation.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        // The button is matched by its exact text inside the dialog's decor view, and click climbs
        // to its listener as for any other tap.
        click(find(d.getWindow().getDecorView(), button));
    }

    private static void waitToast(String text) {
        // Only the latest toast is compared, so a matching toast that has already been replaced by
        // a newer one does not count.
        AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 8000);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private JSONObject order(String id) {
        // The tests call this again after each action to read the current paid and discounts
        // values.
        return driver.backend.row("orders", "order_id", id);
    }

    /** Stores a payment over the orders whose first order received amount (fen), as the stand-in keeps them. */
    private void payment(String no, int bind, long amount, String... orders) {
        // order_ids lists every given order as a JSON array. is_pay_bind takes bind as given; the
        // tests pass 0 or 1.
        driver.backend.table("payments").add(JSON.parseObject("{pay_bind_order_no:'" + no + "',factory_id:'1',cust_id:'1',is_pay_bind:" + bind
                + ",is_invoice:0,amount_time:'2026-12-10 10:00:00',create_user:'3',create_username:'张录单',order_ids:" + JSON.toJSONString(orders) + "}"));
        // The bind record shares the payment's number and allocates the whole amount to the first
        // order only, with no discount and no old amount.
        driver.backend.table("bind_records").add(JSON.parseObject("{bind_record_id:'" + no + "',pay_bind_order_no:'" + no + "',factory_id:'1',cust_id:'1',"
                + "bind_amount:" + amount + ",old_amount:0,bind_discounts:0,bind_record_time:'2026-12-10 10:00:00',pay_type:0,"
                + "alloc:[{order_id:'" + orders[0] + "',amount:" + amount + ",discount:0}]}"));
        // Only the first order's paid total grows. For HK1 over orders 1 and 3 with 20000, order 1
        // gains 20000 fen (shown as 200.00), while order 3 is listed but receives no allocation.
        order(orders[0]).put("paid", order(orders[0]).getLongValue("paid") + amount);
        driver.backend.table("pay_opers").add(JSON.parseObject("{pay_bind_order_no:'" + no + "',operation_type:1,amount:" + amount
                + ",old_amount:0,discounts:0,create_username:'张录单',create_time:'2026-12-10 10:00:00'}"));
    }

    /** Moves the seeded orders and work steps into this month, as the monthly screens read the current month. */
    private void thisMonth() {
        // yyyy-MM of the current date, which is always seven characters.
        String month = new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date());
        for (Object o : driver.backend.table("orders")) {
            JSONObject order = (JSONObject) o;
            // substring(7) keeps everything after the year and month, so a yyyy-MM-dd HH:mm:ss
            // time keeps its day and clock and takes on the current year and month. Every seeded
            // order therefore needs a create_time of that form.
            order.put("create_time", month + order.getString("create_time").substring(7));
            for (Object c : order.getJSONArray("order_content")) {
                for (Object n : ((JSONObject) c).getJSONArray("node_list")) {
                    // Work steps with no complete_time are left untouched.
                    String t = ((JSONObject) n).getString("complete_time");
                    if (t != null) ((JSONObject) n).put("complete_time", month + t.substring(7));
                }
            }
        }
    }

    /** Clerk: 款项 tab, then the customer's finance screen. */
    private Activity companyFinance() throws Exception {
        // User 3 reaches the customer's finance screen from the customer list on the payments tab.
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
        // Before the search, the two totals cover both customers.
        assertEquals("8500.00", text(fin, R.id.tvYingShowWaitReceivables));
        assertEquals("10000.00", text(fin, R.id.tvOrderAmountWaitReceivables));
        ((EditText) fin.findViewById(R.id.etSearchWaitPriceHeader)).setText("宁波");
        // Typing the term filters without any button press. Waiting for the other customer's row
        // to vanish shows the filter has run before the total is read again.
        AppDriver.waitFor(() -> find(fin.getWindow().getDecorView(), "杭州明家装饰") == null, 5000);
        waitText(fin, "宁波华府家居");
        // The total now covers only the matching customer.
        assertEquals("3000.00", text(fin, R.id.tvYingShowWaitReceivables));
    }

    @Test
    public void b12_b13_clerkSelectsOrderAndRecordsPayment() throws Exception {
        Activity a = companyFinance();
        TextView row = waitText(a, "DD20261201001");
        waitText(a, "DD20261203001");
        // The grandparent of the order-number label is the list item that holds its check area.
        View item = (View) row.getParent().getParent();
        // With order 1 selected on its own, the total to collect is 4000.00.
        click(item.findViewById(R.id.llCheckComWaitRecItem));
        assertEquals("4000.00", text(a, R.id.tvTotalMoneyWaitFgmt));
        click(a, R.id.tvConfirmCompanyWaitReceivables);
        Activity add = driver.next(5000);
        assertTrue(add instanceof AddReturnPriceActivity);
        assertEquals("4000.00", text(add, R.id.tvWaitAmountAddReturnPriceHeader));
        EditText amount = (EditText) add.findViewById(R.id.etAddReturnPriceHeader);
        // 5000 exceeds the 4000.00 outstanding, so the confirm is refused with a toast.
        amount.setText("5000");
        click(add, R.id.fbConfirmAddReturnPrice);
        assertEquals("回款金额+优惠金额不能大于待收款总金额", ShadowToast.getTextOfLatestToast());
        amount.setText("1000");
        ((EditText) add.findViewById(R.id.etNotesAddReturnPriceHeader)).setText("首款");
        click(add, R.id.fbConfirmAddReturnPrice);
        waitToast("添加回款成功");
        // Amounts are stored in fen: the 1000 entered becomes a bind_amount of 100000, and order
        // 1's paid rises to 200000.
        assertEquals(200000, order("1").getLongValue("paid"));
        JSONObject pay = driver.backend.row("payments", "cust_id", "1");
        // With the bind switch untouched, the payment is stored unbound (is_pay_bind 0), and its
        // notes are stored as typed.
        assertEquals(0, pay.getIntValue("is_pay_bind"));
        assertEquals("首款", pay.getString("notes"));
        assertEquals(100000, driver.backend.row("bind_records", "pay_bind_order_no", pay.getString("pay_bind_order_no")).getLongValue("bind_amount"));

        // settle order 3 in full with a discount: the bind switch fills in the rest
        click(item.findViewById(R.id.llCheckComWaitRecItem));
        // Order 1's check area was tapped again on the line before, and this tap selects order 3.
        click(row(waitText(a, "DD20261203001")).findViewById(R.id.llCheckComWaitRecItem));
        click(a, R.id.tvConfirmCompanyWaitReceivables);
        Activity bind = driver.next(5000);
        bind.findViewById(R.id.svIsPayBindHeaderAddReturnPrice).performClick();
        ((EditText) bind.findViewById(R.id.etDiscountsAddReturnPriceHeader)).setText("100");
        // With the switch on and a 100 discount, the amount field is filled with 1400.00.
        // Afterwards order 3 holds 200000 fen paid and 10000 fen of discount.
        assertEquals("1400.00", text(bind, R.id.etAddReturnPriceHeader));
        click(bind, R.id.fbConfirmAddReturnPrice);
        waitToast("添加回款成功");
        // The only bound payment is the one just made.
        assertEquals(1, driver.backend.rows("payments", "is_pay_bind", 1).size());
        assertEquals(200000, order("3").getLongValue("paid"));
        assertEquals(10000, order("3").getLongValue("discounts"));
    }

    @Test
    public void b14_paymentsReceivedAndRemoveOrder() throws Exception {
        // HK1 is unbound and spans orders 1 and 3, while HK2 is bound to order 3 alone.
        payment("HK1", 0, 20000, "1", "3");
        payment("HK2", 1, 150000, "3");
        Activity a = companyFinance();
        tap(a, "已回款");
        waitText(a, "HK1");
        // Expands the order list of HK1.
        click(a, R.id.llShowListPartAllReturnPriceItem);
        View list = a.findViewById(R.id.lvPartAllReturnPriceItem);
        View line = row(waitText(list, "DD20261203001"));
        // Order 1, which payment() allocated HK1's amount to, shows no remove button, while order
        // 3, which is listed but has no allocation, shows one.
        assertEquals(View.GONE, row(waitText(list, "DD20261201001")).findViewById(R.id.tvRemoveLvPartAllReturnPrice).getVisibility());
        click(line.findViewById(R.id.tvRemoveLvPartAllReturnPrice));
        waitToast("移除成功");
        // After the removal, HK1 lists order 1 only.
        assertEquals("[\"1\"]", driver.backend.row("payments", "pay_bind_order_no", "HK1").getString("order_ids"));
        tap(a, "全部回款");
        waitText(a, "HK2");
    }

    @Test
    public void b15_addEditDeleteBoundPayment() throws Exception {
        payment("HK1", 0, 20000, "1", "3");
        Activity a = companyFinance();
        tap(a, "已回款");
        tap(a, "继续添加回款");
        Activity add = driver.next(5000);
        // The add screen lists HK1's existing 200.00 allocation, which is 20000 fen, and shows
        // 5300.00 still outstanding.
        waitText(add, "200.00");
        assertEquals("5300.00", text(add, R.id.tvWaitAmountAddReturnPriceHeader));
        ((EditText) add.findViewById(R.id.etAddReturnPriceHeader)).setText("100");
        click(add, R.id.fbConfirmAddReturnPrice);
        waitToast("添加回款成功");
        assertTrue(add.isFinishing());
        // The 100 entered adds 10000 fen, taking order 1's paid to 130000. That means it stood at
        // 120000 after the seeded HK1 payment.
        assertEquals(130000, order("1").getLongValue("paid"));

        tap(a, "继续添加回款");
        Activity edit = driver.next(5000);
        View r = row(waitText(edit, "100.00"));
        // The 100.00 record's row is switched to edit mode before its amount field is changed.
        click(r.findViewById(R.id.tvEditAddReturnPrice));
        ((EditText) r.findViewById(R.id.etReturnPriceAddReturnPriceItem)).setText("150");
        click(r.findViewById(R.id.tvConfirmAddReturnPrice));
        dialog("确定");
        waitToast("修改成功");
        // Changing 100 to 150 adds the 5000 fen difference, taking paid from 130000 to 135000.
        assertEquals(135000, order("1").getLongValue("paid"));
        click(row(waitText(edit, "200.00")).findViewById(R.id.ivDelAddReturnPriceItem));
        dialog("确定");
        waitToast("删除成功");
        // Deleting the 200.00 record takes its 20000 fen off again, from 135000 to 115000. One
        // bind record, the edited one, is left under HK1.
        assertEquals(115000, order("1").getLongValue("paid"));
        assertEquals(1, driver.backend.rows("bind_records", "pay_bind_order_no", "HK1").size());
    }

    @Test
    public void b16_orderPaymentDetailAndHistory() throws Exception {
        payment("HK1", 0, 20000, "1", "3");
        Activity a = companyFinance();
        tap(a, "已回款");
        click(a, R.id.llShowListPartAllReturnPriceItem);
        // Opens order 1's detail from its row in HK1's expanded list.
        click(row(waitText(a.findViewById(R.id.lvPartAllReturnPriceItem), "DD20261201001")).findViewById(R.id.tvOrderDetailsLv));
        Activity detail = driver.next(5000);
        assertEquals("DD20261201001", waitText(detail, "DD20261201001").getText().toString());
        tap(detail, "回款详情");
        waitText(detail, "200.00");
        // Includes the spaces around the colon, since find compares whole texts.
        waitText(detail, "预付款 : ");
    }

    @Test
    public void b17_returnPriceReminderSavedOnLeaving() throws Exception {
        Activity a = companyFinance();
        click(a, R.id.ivRemindCompanyFinanceActivity);
        Activity remind = driver.next(5000);
        AppDriver.settle(1000);
        remind.findViewById(R.id.svSetReturnPriceRemind).performClick();
        click(remind, R.id.tvRemindDate); // the time first, before any field has the focus
        Dialog picker = ShadowDialog.getLatestDialog();
        // Tapping the date opens a picker dialog, and only its hour and minute are set.
        assertTrue(picker.isShowing());
        ((NumberPicker) picker.findViewById(R.id.utilv_hourNP)).setValue(9);
        ((NumberPicker) picker.findViewById(R.id.utilv_minNP)).setValue(30);
        click(picker.findViewById(R.id.utilv_btnSubmit));
        // The chosen time appears at the end of the date text, zero-padded.
        assertTrue(text(remind, R.id.tvRemindDate).endsWith(" 09:30"));
        ((EditText) remind.findViewById(R.id.etNotes)).setText("月底催款");
        // The reminder is saved on leaving through the back icon, so the row is read only once the
        // screen is finishing.
        click(remind, R.id.ivBackSetReturnPriceRemind);
        AppDriver.waitFor(remind::isFinishing, 5000);
        JSONObject row = driver.backend.row("cust_reminds", "cust_id", "1");
        assertEquals(1, row.getIntValue("remind_type"));
        // remind_time is in epoch milliseconds. Date.toString formats it in the default time zone,
        // so the check matches a clock time of 09:30:00 in whatever zone the test runs.
        assertTrue(new java.util.Date(row.getLongValue("remind_time")).toString().contains(" 09:30:00 "));
        assertEquals("月底催款", row.getString("notes"));
        click(a, R.id.ivRemindCompanyFinanceActivity);
        // Reopening the reminder screen shows the saved notes.
        waitText(driver.next(5000), "月底催款");
    }

    @Test
    public void b18_workGroups() throws Exception {
        Activity main = login(2);
        tap(main, "订单");
        // The menu button is found through the parent of the tab label. The create item is then
        // taken from the latest popup window's content.
        click(((View) waitText(main, "有效订单").getParent()).findViewById(R.id.rightButton));
        click(shadowOf(driver.app).getLatestPopupWindow().getContentView().findViewById(R.id.createGroupTV));
        Activity add = driver.next(5000);
        ((EditText) add.findViewById(R.id.groupNameET)).setText("一组");
        click(add, R.id.cfmBtn);
        dialog("确定");
        waitToast("创建成功");
        View group = row(waitText(add, "一组"));
        click(group.findViewById(R.id.addUserBtn));
        Activity select = driver.next(5000);
        tap(select, "赵工人");
        click(select, R.id.textButton);
        waitToast("添加成功");
        assertTrue(select.isFinishing());
        // The select screen has finished with a result, so the group screen's started intent is
        // fed back with RESULT_OK, after which the group screen shows the added member.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitText(add, "赵工人");
        // Member user 4 now carries the group's name.
        assertEquals("一组", driver.backend.row("members", "user_id", "4").getString("group_name"));
        group = row(waitText(add, "一组"));
        ((android.widget.CheckBox) ((ViewGroup) group).getChildAt(4)).setChecked(true);
        AppDriver.settle(300);
        click(row(waitText(group, "赵工人")).findViewById(R.id.delUserBtn));
        waitToast("删除成功");
        // Removing the member clears its group_id.
        assertNull(driver.backend.row("members", "user_id", "4").getString("group_id"));
        click(group.findViewById(R.id.delGroupBtn));
        dialog("确定");
        // The group delete is confirmed in a dialog, and the test waits until the groups table is
        // empty.
        AppDriver.waitFor(() -> driver.backend.table("groups").isEmpty(), 5000);
        assertTrue(driver.backend.table("groups").isEmpty());
    }

    @Test
    public void b19_b20_staffAndCompanyRanking() throws Exception {
        // The seeded orders and work steps are moved into the current month before login.
        thisMonth();
        Activity main = login(1);
        click(main, R.id.iv_boss_performance_ranking);
        Activity rank = driver.next(5000);
        View workers = row(waitText(rank, "赵工人"));
        assertNotNull(find(workers, "共2件"));
        // On the boss's ranking screen, the textButton is hidden.
        assertEquals(View.GONE, rank.findViewById(R.id.textButton).getVisibility());
        assertEquals("工人排名", text(rank, R.id.currRoleNameTV));
        assertEquals("录单员排名", text(rank, R.id.roleNameTV));
        // changeLayout swaps the current and the other role's ranking, so the labels read the
        // other way round afterwards.
        click(rank, R.id.changeLayout);
        assertEquals("录单员排名", text(rank, R.id.currRoleNameTV));
        View clerks = row(waitText(rank, "张录单"));
        assertNotNull(find(clerks, "共3单"));
        tap(rank, "我公司排名");
        assertEquals("26", waitText(rank, "26").getText().toString());
        waitText(rank, "33%");
    }

    @Test
    public void b21_b22_diagnosis() throws Exception {
        thisMonth();
        Activity main = login(1);
        tap(main, "诊断");
        View sale = row(waitText(main, "衣柜"));
        assertNotNull(find(sale, "33.3%"));
        waitText(main, "总计：3单");
        tap(main, "趋势");
        // After thisMonth, the trend tab must show the current month in yyyy-MM form.
        waitText(main, new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date()));
        tap(main, "整体诊断");
        click(main, R.id.checkBtn);
        Activity staff = driver.next(5000);
        assertTrue(staff instanceof com.fenlavan.app.identify.activity.common.XStaffActivity);
        click(staff, R.id.xcmbiBtn);
        // Only the action of the started intent is checked.
        assertEquals(Intent.ACTION_VIEW, shadowOf(driver.app).getNextStartedActivity().getAction());
    }

    @Test
    public void b23_monitoringReportWhenStarted() throws Exception {
        // Ten extra role-2 members of factory 1, with user ids 90 to 99, make the managers list
        // need a second page.
        for (int i = 0; i < 10; i++) {
            JSONObject m = new JSONObject();
            m.put("user_id", "9" + i);
            m.put("factory_id", "1");
            m.put("role_id", "2");
            driver.backend.table("members").add(m);
        }
        login(1);
        // ReportActivity is built straight from an intent rather than reached by taps.
        Activity report = AppDriver.build(new Intent(driver.app, com.fenlavan.app.identify.activity.employee.ReportActivity.class));
        waitText(report, "杭州明家装饰");
        tap(report, "工厂状况");
        waitText(report, "李厂长");
        // the managers come in two pages, none of them twice
        com.fenlavan.app.library.recyclerview.XRecyclerView managers = AppDriver.views(report.getWindow().getDecorView(),
                com.fenlavan.app.library.recyclerview.XRecyclerView.class, R.id.statusRecyclerView).get(0);
        // The first page holds 10 data rows.
        assertTrue(AppDriver.waitFor(() -> statusRows(managers) == 10, 5000));
        // Scrolling to the last item and then reporting an idle scroll state stands for the user
        // reaching the end of the list, which should load the next page.
        managers.scrollToPosition(managers.getAdapter().getItemCount() - 1);
        AppDriver.settle(300);
        managers.onScrollStateChanged(android.support.v7.widget.RecyclerView.SCROLL_STATE_IDLE);
        // The expected count comes from the backend itself, seeded rows plus the ten added, so a
        // repeated page would push the count past it.
        int all = driver.backend.rows("members", "factory_id", "1", "role_id", "2").size();
        assertTrue(AppDriver.waitFor(() -> statusRows(managers) == all, 5000));
    }

    /** The data rows of an XRecyclerView (its header and footer have view types from 10000). */
    private static int statusRows(android.support.v7.widget.RecyclerView list) {
        // Counts only view types below 10000. For example, with a header, 10 data rows and a
        // footer, the adapter reports 12 items and this returns 10.
        int n = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) < 10000) n++;
        }
        return n;
    }

    @Test
    public void b24_editFactoryInfoAndImage() throws Exception {
        Activity main = login(1);
        tap(main, "我的");
        click(main, R.id.factoryNameSTV);
        Activity edit = driver.next(5000);
        ((EditText) edit.findViewById(R.id.factorySloganET)).setText("匠心品质");
        // Tapping the icon area opens the image picker, which is answered with a file.
        click(edit, R.id.factoryIconLayout);
        AppDriver.answerImagePicker(edit, new java.io.File("/sdcard/promo.png"));
        Intent clip = shadowOf(edit).getNextStartedActivityForResult().intent;
        String png = java.util.Base64.getEncoder().encodeToString(driver.backend.file("guide1.png"));
        // The crop step that the picker answer started is answered with RESULT_OK and a base64 PNG
        // in avatarBase64.
        shadowOf(edit).receiveResult(clip, Activity.RESULT_OK, new Intent().putExtra("avatarBase64", png));
        click(edit, R.id.cfmBtn);
        dialog("确定");
        waitToast("修改成功");
        // The save is checked in three places: the backend factory row, LocalStorage and the local
        // Factory table.
        JSONObject f = driver.backend.row("factories", "factory_id", "1");
        assertEquals("匠心品质", f.getString("catchword"));
        assertNotNull(driver.backend.file(f.getString("spread_image")));
        LocalStorage ls = new LocalStorage(driver.app);
        assertEquals("匠心品质", ls.getString("factory_slogan", ""));
        assertEquals(f.getString("spread_image"), ls.getString("factory_icon", ""));
        // After saving, avatarBase64 is read back from LocalStorage as empty.
        assertEquals("", ls.getString("avatarBase64", ""));
        String county = null;
        for (com.fenlavan.app.identify.entify.Factory local : new com.fenlavan.app.identify.util.DBUtil().findAll(com.fenlavan.app.identify.entify.Factory.class)) {
            if ("1".equals(local.getFactory_id())) county = local.getCounty_code();
        }
        assertEquals("330106", county);
    }

    @Test
    public void b25_uploadAndReviewQualification() throws Exception {
        java.io.File img = new java.io.File(driver.app.getCacheDir(), "licence.png");
        // Writes PNG bytes to the cache directory so the picker can return the same file for all
        // three image slots.
        java.nio.file.Files.write(img.toPath(), driver.backend.file("guide1.png"));
        Activity main = login(1);
        tap(main, "我的");
        click(main, R.id.factoryQualitySTV);
        Activity up = driver.next(5000);
        ((EditText) up.findViewById(R.id.cpyNameET)).setText("示例家具有限公司");
        ((EditText) up.findViewById(R.id.cpyLegalPersonET)).setText("王老板");
        for (int id : new int[]{R.id.addCpyQualityImageIV, R.id.idcardFrontIV, R.id.idcardBackIV}) {
            click(up, id);
            AppDriver.answerImagePicker(up, img);
        }
        click(up, R.id.commitTV);
        Activity ok = driver.next(8000);
        assertTrue(ok instanceof com.fenlavan.app.identify.activity.factory.UploadSuccessActivity);
        waitText(ok, "公司资质已提交，请等待审核");
        assertEquals(View.GONE, ok.findViewById(R.id.textButton).getVisibility());
        JSONObject lic = driver.backend.row("licenses", "factory_id", "1");
        // A newly submitted licence has status 0.
        assertEquals(0, lic.getIntValue("status"));
        assertNotNull(driver.backend.file(lic.getString("iccid_image2")));

        click(main, R.id.factoryQualitySTV);
        // With status 0, tapping the entry again opens a screen started with UPLOAD_TAG 10.
        assertEquals(10, driver.next(5000).getIntent().getIntExtra("UPLOAD_TAG", 0));
        // Changing the status between taps walks each branch: 1 opens the check screen, and 2 with
        // a reason opens a screen that shows that reason.
        lic.put("status", 1);
        click(main, R.id.factoryQualitySTV);
        assertTrue(driver.next(5000) instanceof com.fenlavan.app.identify.activity.factory.CheckCpyQualificationActivity);
        lic.put("status", 2);
        lic.put("reason", "营业执照模糊");
        click(main, R.id.factoryQualitySTV);
        Activity fail = driver.next(5000);
        waitText(fail, "营业执照模糊");
        click(fail, R.id.btnReUpload);
        // The re-upload button leads back to the upload screen.
        assertTrue(driver.next(5000) instanceof com.fenlavan.app.identify.activity.factory.UploadCpyQualificationActivity);
    }

    @Test
    public void b26_leaveTheCompany() throws Exception {
        Activity main = login(3);
        tap(main, "我的");
        click(main, R.id.factoryNameSTV);
        Activity info = driver.next(5000);
        click(info, R.id.exitCpy);
        dialog("确定");
        // Leaving the company ends on the login screen and deletes user 3's member row.
        assertTrue(driver.next(5000) instanceof com.fenlavan.app.identify.activity.MyLoginActivity);
        assertNull(driver.backend.row("members", "user_id", "3"));
    }
}
