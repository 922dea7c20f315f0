/*
 * Drives the app end to end under Robolectric and checks what its order screens show. Each test
 * seeds rows in d.backend by copying order 1 with some fields changed, then logs in by phone
 * number through the splash and login screens. It then clicks through screens and compares the
 * order numbers the lists bind against expected values. The helpers share the AppDriver d, the
 * JSON of order 1 read in start, and the main screen kept by login. Screen changes go through
 * next, which waits for the new activity and then pauses so the next click is not dropped, and a
 * child's result reaches its parent through back.
 */
package com.fenlavan.app.identify;

import static com.fenlavan.app.identify.AppDriver.dialogView;
import static com.fenlavan.app.identify.AppDriver.type;
import static com.fenlavan.app.identify.AppDriver.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.activity.factory.AllFactoryActivity;
import com.fenlavan.app.identify.activity.fragment.order.OrderFragment;
import com.fenlavan.app.identify.activity.fragment.order.OrderTabFragment;
import com.fenlavan.app.identify.util.CacheUtils;
import com.fenlavan.app.identify.util.LocalStorage;
import com.fenlavan.app.library.SuperTextView;
import com.fenlavan.app.library.indicator.fragment.LazyFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The order jobs O1-O10, each driven from the role's main screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class OrderJobsTest {
    /**
     * Created anew before each test and stopped after it; the tests read and change its backend
     * tables directly, and some of its helpers are used through static imports.
     */
    private AppDriver d;
    /**
     * JSON text of order row 1, which addOrder parses anew on each call, so each added row starts
     * from order 1's fields and not from an earlier copy.
     */
    private String template;
    /**
     * Set by login, so a later login overwrites it; o7 relies on it as the screen that receives
     * the new-order screen's result.
     */
    private Activity main;

    @Before
    public void start() throws Exception {
        d = new AppDriver();
        // Taken before the test adds or changes rows, so the template holds order 1's fields as
        // the backend first holds them.
        template = d.backend.row("orders", "order_id", "1").toJSONString();
    }

    @After
    public void stop() {
        d.stop();
    }

    // ------------------------------------------------------------------ helpers

    /** Runs the looper, letting the clock move so layout passes run, until the condition holds. */
    private static boolean waitFor(BooleanSupplier condition, long millis) {
        return AppDriver.waitFor(() -> {
            // Each poll first idles the main looper for 20 ms of clock time, so posted work and
            // delayed layout passes run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        }, millis);
    }

    /** Also a user's pause: xUtils drops a click that comes within 300 ms of the previous one. */
    private static void settle(long millis) {
        // A condition that never holds makes waitFor spend the whole time idling the looper, so
        // settle(400) lets about 400 ms of clock time pass.
        waitFor(() -> false, millis);
    }

    private Activity next() throws Exception {
        // Waits for the next started activity, then settles 400 ms so the caller's following click
        // lands past the 300 ms guard.
        Activity a = d.next(10000);
        settle(400);
        return a;
    }

    /** Starts the app (guide seen), logs in on MyLoginActivity (factory 1) and returns the main screen. */
    private Activity login(String phone) throws Exception {
        // Clearing local storage and setting firstlaunch to false means the splash screen opens
        // the login screen, not the guide, with no user already stored.
        new LocalStorage(d.app).clear();
        CacheUtils.putBoolean(d.app, "firstlaunch", false);
        AppDriver.build(new Intent(d.app, SplashActivity.class));
        Activity login = next();
        type(login, R.id.loginPhoneET, phone);
        // The same password is used for every test account; only the phone number selects the
        // role.
        type(login, R.id.loginPwdET, "123456");
        login.findViewById(R.id.loginBtn).performClick();
        Activity main = next();
        // When login lands on the factory list, the first row is clicked to choose factory 1, and
        // the screen opened after that is taken as the main screen.
        if (main instanceof AllFactoryActivity) {
            rows((RecyclerView) main.findViewById(R.id.xRecyclerView)).get(0).findViewById(R.id.itemLayout).performClick();
            main = next();
        }
        assertNotNull(main);
        this.main = main;
        return main;
    }

    /** Sends a finished child's result back to the screen that started it, as Android does. */
    private static void back(Activity parent, Activity child) {
        // A child that is still open fails the test here, because Android only hands a result back
        // once the child finishes.
        assertTrue(child.isFinishing());
        AppDriver.sendResult(child, parent);
        settle(400);
    }

    private static View clickShown(Activity a, int id) {
        // Several views can carry the same id, so the first one that is actually on screen is
        // clicked; if none is shown, the test fails.
        for (View v : views(a.getWindow().getDecorView(), View.class, id)) {
            if (v.isShown()) {
                v.performClick();
                return v;
            }
        }
        throw new AssertionError("no shown view " + id);
    }

    private static void clickText(View root, String text) {
        // Clicks every TextView whose text matches exactly, not just the first, then settles so
        // the dialog's handler can run.
        for (TextView t : views(root, TextView.class, 0)) if (text.equals(t.getText().toString())) t.performClick();
        settle(400);
    }

    /** Each data row of a list as its adapter binds it (what scrolling through the list shows). */
    private static List<View> rows(RecyclerView rv) {
        List<View> out = new ArrayList<>();
        RecyclerView.Adapter a = rv.getAdapter();
        // Binds a fresh holder for each adapter position instead of reading the attached children,
        // so rows scrolled off screen are included; with no adapter the result is empty.
        for (int i = 0; a != null && i < a.getItemCount(); i++) {
            try {
                RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
                a.bindViewHolder(h, i);
                out.add(h.itemView);
            } catch (IllegalStateException refreshHeaderOrFooter) {
                // the list's own header and footer rows
            }
        }
        return out;
    }

    private static List<String> texts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(rv)) {
            TextView t = (TextView) row.findViewById(id);
            // Drops the 订单号： prefix so texts compare directly with order_num values such as
            // DD20261201001; rows that lack the view are skipped.
            if (t != null) out.add(t.getText().toString().replace("订单号：", ""));
        }
        return out;
    }

    private static View rowWith(RecyclerView rv, int id, String text) {
        for (View row : rows(rv)) {
            TextView t = (TextView) row.findViewById(id);
            // Matches on the end of the text, so a label with a prefix before the name still
            // matches; the first matching row wins.
            if (t != null && t.getText().toString().endsWith(text)) return row;
        }
        throw new AssertionError("no row " + text);
    }

    private static List<String> nums(RecyclerView rv) {
        return texts(rv, R.id.orderNumTV);
    }

    private static List<String> nums(Activity a, int id) {
        return nums((RecyclerView) a.findViewById(id));
    }

    /** The list of the shown OrderFragment page of a tab pager. */
    private static RecyclerView shownOrders(List<Fragment> pages) {
        for (Fragment f : pages) {
            // Only a page whose user-visible hint is set counts, so calling this again after
            // setCurrentItem follows the newly chosen tab even with the same list of pages.
            if (f instanceof OrderFragment && f.getUserVisibleHint()) {
                return (RecyclerView) ((LazyFragment) f).getContentView().findViewById(R.id.orderRecyclerView);
            }
        }
        throw new AssertionError("no order page shown");
    }

    /** Adds a copy of seed order 1 with these changes (key, value, ...) to the store. */
    private void addOrder(Object... kv) {
        JSONObject o = JSONObject.parseObject(template);
        // Keys and values alternate, e.g. addOrder("order_id", "11", "discard", 1) copies order 1
        // and overwrites those two fields; an odd count throws on kv[i + 1], and a key that is not
        // a String throws on the cast.
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        d.backend.table("orders").add(o);
    }

    private static String day(int plus) {
        // LocalDate prints as yyyy-MM-dd, so day(-1) is yesterday at 09:00:00 in the same form the
        // order rows use.
        return LocalDate.now().plusDays(plus) + " 09:00:00";
    }

    private Activity openTile(Activity main, int tile) throws Exception {
        main.findViewById(tile).performClick();
        Activity a = next();
        // Comes on top of next's own pause, so the opened list gets about 800 ms to load before
        // the caller reads it.
        settle(400);
        return a;
    }

    private static void pickDate(Activity a, int row, int y, int m, int day) {
        a.findViewById(row).performClick();
        View picker = dialogView();
        ((NumberPicker) picker.findViewById(R.id.utilv_yearNP)).setValue(y);
        ((NumberPicker) picker.findViewById(R.id.utilv_monthNP)).setValue(m);
        ((NumberPicker) picker.findViewById(R.id.utilv_dayNP)).setValue(day);
        // The values go straight onto the wheels before submitting; NumberPicker clamps or wraps a
        // value outside a wheel's range, so it must lie within that range.
        picker.findViewById(R.id.utilv_btnSubmit).performClick();
        settle(400);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void o1_clerkBrowsesTabsWithBadgesSortAndPaging() throws Exception {
        for (int i = 1; i <= 11; i++) {
            // Eleven copies of order 1, DDX01 to DDX11, with one sort_time per day; with the
            // seeded row the first tab holds 12 orders, more than a page of 10.
            addOrder("order_id", "10" + i, "order_num", String.format("DDX%02d", i), "sort_time", String.format("2026-11-%02d 09:00:00", i));
        }
        Activity main = login("13800000003");
        ((ViewPager) main.findViewById(R.id.mainViewPager)).setCurrentItem(1);
        settle(400);
        Fragment tab = null;
        // Of the main screen's fragments, the last OrderTabFragment found is the order tab; its
        // child fragments are the per-status pages.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) if (f instanceof OrderTabFragment) tab = f;
        List<Fragment> pages = tab.getChildFragmentManager().getFragments();
        RecyclerView rv = shownOrders(pages);
        // The first page binds 10 of the 12 rows, and the default sort puts the seeded
        // DD20261201001 on top.
        assertTrue(waitFor(() -> nums(rv).size() == 10, 5000));
        assertEquals("DD20261201001", nums(rv).get(0));
        List<TextView> badges = views(main.findViewById(R.id.orderIndicator), TextView.class, R.id.tabNumText);
        // The first badge counts all 12 orders of the first tab, the second counts the one seeded
        // order on the next tab.
        assertEquals("12", badges.get(0).getText().toString());
        assertEquals("1", badges.get(1).getText().toString());
        // 下单时间 again: oldest first; scrolling to the end loads the next page
        ((LazyFragment) pages.get(0)).getContentView().findViewById(R.id.rb_order_time).performClick();
        assertTrue(waitFor(() -> nums(rv).size() == 10 && nums(rv).get(0).equals("DDX01"), 5000));
        // The scroll is repeated after a 300 ms settle; the count then reaching 12 means page two
        // added the remaining 2 rows to the 10 of page one.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        settle(300);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        assertTrue(waitFor(() -> nums(rv).size() == 12, 5000));
        // 已完成
        ((ViewPager) main.findViewById(R.id.orderViewPager)).setCurrentItem(2);
        RecyclerView done = shownOrders(tab.getChildFragmentManager().getFragments());
        // The third page lists only the seeded DD20261203001; none of the DDX copies of order 1
        // appear there.
        assertTrue(waitFor(() -> nums(done).equals(Arrays.asList("DD20261203001")), 5000));
    }

    @Test
    public void o2_bossBrowsesAllOrders() throws Exception {
        // A discarded copy of order 1 with its own number, so the boss's first tab binds two rows.
        addOrder("order_id", "11", "order_num", "DDB01", "discard", 1);
        Activity all = openTile(login("13800000001"), R.id.bossAllOrderLayout);
        List<Fragment> pages = ((FragmentActivity) all).getSupportFragmentManager().getFragments();
        // the discarded order is listed, not counted
        assertTrue(waitFor(() -> nums(shownOrders(pages)).size() == 2, 5000));
        List<TextView> badges = views(all.findViewById(R.id.orderIndicator), TextView.class, R.id.tabNumText);
        // Both badges read 1, so DDB01 adds nothing to the first tab's count although it is
        // listed.
        assertEquals("1", badges.get(0).getText().toString());
        assertEquals("1", badges.get(1).getText().toString());
        ((ViewPager) all.findViewById(R.id.orderViewPager)).setCurrentItem(1);
        // The second tab lists only the seeded DD20261202001.
        assertTrue(waitFor(() -> nums(shownOrders(pages)).equals(Arrays.asList("DD20261202001")), 5000));
    }

    @Test
    public void o3_reminderListsFollowTheDates() throws Exception {
        // Emptying the order table lets each reminder list be checked for exactly one expected
        // row.
        d.backend.table("orders").clear();
        String old = "2020-01-01 09:00:00";
        // RUSH is flagged is_rush and due in 20 days, NEAR is due in 2 days, and LATE is status 2
        // and a day past due. All three were created long ago, which keeps them out of the boss's
        // new-order lists. NEW is also past due, yet the timeout list must show only LATE.
        addOrder("order_id", "21", "order_num", "RUSH", "is_rush", 1, "delivery_date", day(20), "create_time", old);
        addOrder("order_id", "22", "order_num", "NEAR", "delivery_date", day(2), "create_time", old);
        addOrder("order_id", "23", "order_num", "LATE", "status", 2, "delivery_date", day(-1), "create_time", old);
        addOrder("order_id", "24", "order_num", "NEW", "status", 3, "delivery_date", day(-5), "create_time", day(0));
        Activity main = login("13800000002");
        int[] tiles = {R.id.managerRushOrderLayout, R.id.managerNearOrderLayout, R.id.managerTimeoutOrderLayout};
        String[][] expect = {{"加急订单", "RUSH"}, {"临期订单", "NEAR"}, {"超时订单", "LATE"}};
        // The tiles and expect rows pair by index: each tile opens a list whose title and single
        // row are checked.
        for (int i = 0; i < tiles.length; i++) {
            Activity list = openTile(main, tiles[i]);
            assertEquals(expect[i][0], ((TextView) list.findViewById(R.id.title_text)).getText().toString());
            assertEquals(Arrays.asList(expect[i][1]), nums(list, R.id.orderRecyclerView));
        }
        // Logging in again as the boss replaces the manager's session; both new-order lists must
        // show only NEW, the one row created today.
        main = login("13800000001");
        assertEquals(Arrays.asList("NEW"), nums(openTile(main, R.id.bossTodayNewOrderLayout), R.id.orderRecyclerView));
        assertEquals(Arrays.asList("NEW"), nums(openTile(main, R.id.bossMonthNewOrderLayout), R.id.orderRecyclerView));
    }

    @Test
    public void o4_workerSeesOwnUnfinishedAndFinished() throws Exception {
        // A status 2 copy of order 1 under another number, which must stay out of the worker's
        // unfinished list alongside DD20261202001.
        addOrder("order_id", "31", "order_num", "OTHER", "status", 2);
        Activity main = login("13800000004");
        assertEquals(Arrays.asList("DD20261202001"), nums(openTile(main, R.id.tv_worker_my_not_complete), R.id.orderRecyclerView));
        assertEquals(Arrays.asList("DD20261203001"), nums(openTile(main, R.id.tv_worker_my_complete), R.id.orderRecyclerView));
    }

    @Test
    public void o5_staffRankingOpensTheClerksOrders() throws Exception {
        // The first seven characters of today's ISO date, yyyy-MM, so both added orders fall on
        // the first day of the current month.
        String month = LocalDate.now().toString().substring(0, 7);
        addOrder("order_id", "41", "order_num", "MINE", "create_time", month + "-01 10:00:00");
        // create_user 11 makes OTHERS another user's order, while MINE keeps order 1's creator and
        // must show under 张录单.
        addOrder("order_id", "42", "order_num", "OTHERS", "create_user", "11", "create_time", month + "-01 10:00:00");
        Activity rank = openTile(login("13800000003"), R.id.tv_recorder_performance_ranking);
        RecyclerView ranks = views(rank.getWindow().getDecorView(), RecyclerView.class, R.id.xRecyclerView).get(0);
        rowWith(ranks, R.id.userNameTV, "张录单").findViewById(R.id.itemLayout).performClick();
        Activity list = next();
        settle(400);
        // The first RecyclerView of the opened screen is taken, whatever its id, as the list of
        // the chosen clerk's orders.
        List<String> nums = nums(views(list.getWindow().getDecorView(), RecyclerView.class, 0).get(0));
        assertTrue(nums.contains("MINE"));
        assertFalse(nums.contains("OTHERS"));
        // the manager's worker ranking: the orders where 赵工人 finished a step this month
        d.backend.row("orders", "order_id", "2").getJSONArray("order_content").getJSONObject(0)
                .getJSONArray("node_list").getJSONObject(0).put("complete_time", day(0));
        // The manager's worker ranking must then list order 2 for 赵工人 and leave out order 1.
        rank = openTile(login("13800000002"), R.id.tv_manager_performance_ranking);
        ranks = views(rank.getWindow().getDecorView(), RecyclerView.class, R.id.xRecyclerView).get(0);
        rowWith(ranks, R.id.userNameTV, "赵工人").findViewById(R.id.itemLayout).performClick();
        list = next();
        settle(400);
        nums = nums(views(list.getWindow().getDecorView(), RecyclerView.class, 0).get(0));
        assertTrue(nums.contains("DD20261202001"));
        assertFalse(nums.contains("DD20261201001"));
    }

    @Test
    public void o6_searchFiltersByNumberContentAndDeliveryRange() throws Exception {
        Activity main = login("13800000003");
        ((ViewPager) main.findViewById(R.id.mainViewPager)).setCurrentItem(1);
        settle(400);
        // With the order tab shown, its left header button opens the search screen.
        clickShown(main, R.id.leftButton);
        Activity search = next();
        // A partial number; 1202 matches only DD20261202001.
        type(search, R.id.identNumET, "1202");
        search.findViewById(R.id.btn_search).performClick();
        assertEquals(Arrays.asList("DD20261202001"), nums(next(), R.id.xRecyclerView));
        // Each criterion is cleared before the next is set, so the searches do not combine.
        type(search, R.id.identNumET, "");
        type(search, R.id.identWordsET, "衣柜");
        search.findViewById(R.id.btn_search).performClick();
        assertEquals(Arrays.asList("DD20261201001"), nums(next(), R.id.xRecyclerView));
        // the worker 赵工人's orders
        type(search, R.id.identWordsET, "");
        search.findViewById(R.id.workerSTV).performClick();
        Activity workers = next();
        rowWith((RecyclerView) workers.findViewById(R.id.custRecyclerView), R.id.userNameTV, "赵工人").performClick();
        back(search, workers);
        search.findViewById(R.id.btn_search).performClick();
        // Both orders of 赵工人 come back, with DD20261203001 listed first.
        assertEquals(Arrays.asList("DD20261203001", "DD20261202001"), nums(next(), R.id.xRecyclerView));
        // a delivery-date range stays a delivery range after sorting by order time
        search.findViewById(R.id.rb_delivery_time).performClick();
        pickDate(search, R.id.startDateSTV, 2026, 12, 15);
        pickDate(search, R.id.endDateSTV, 2026, 12, 25);
        search.findViewById(R.id.btn_search).performClick();
        // Of the two orders of 赵工人 still selected, only DD20261202001 falls in the chosen delivery
        // range.
        Activity result = next();
        assertEquals(Arrays.asList("DD20261202001"), nums(result, R.id.xRecyclerView));
        // Switching the result to order-time sort must keep the same single row, not drop the
        // delivery filter.
        result.findViewById(R.id.rb_order_time).performClick();
        settle(400);
        assertEquals(Arrays.asList("DD20261202001"), nums(result, R.id.xRecyclerView));
    }

    /** The clerk's new-order screen, from the order tab's "+" button. */
    private Activity newOrderScreen() throws Exception {
        Activity main = login("13800000003");
        ((ViewPager) main.findViewById(R.id.mainViewPager)).setCurrentItem(1);
        settle(400);
        clickShown(main, R.id.rightButton);
        return next();
    }

    @Test
    public void o7_clerkCreatesAnOrder() throws Exception {
        File pics = d.app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        pics.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pics, "drawing.png"))) {
            // The decoded bytes are written to drawing.png in the app's pictures directory, so the
            // picker grid has an entry at position 0 to choose.
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        }
        Activity add = newOrderScreen();
        add.findViewById(R.id.productNameSTV).performClick();
        Activity types = next();
        rowWith((RecyclerView) types.findViewById(R.id.xRecyclerView), R.id.typeNameTV, "衣柜").findViewById(R.id.typeNameTV).performClick();
        back(add, types);
        type(add, R.id.et_content, "三门衣柜");
        add.findViewById(R.id.addProductImageIV).performClick();
        Activity picker = next();
        ((GridView) picker.findViewById(R.id.mis_grid)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.mis_commit).performClick();
        back(add, picker);
        // The 20th of next month, so the day wheel gets 20 and the stored delivery_date is that
        // day at 00:00:00.
        LocalDate due = LocalDate.now().plusMonths(1).withDayOfMonth(20);
        pickDate(add, R.id.deliveryDateSTV, due.getYear(), due.getMonthValue(), 20);
        type(add, R.id.amountET, "1234.50");
        type(add, R.id.advanceET, "200");
        type(add, R.id.et_contact, "王先生");
        type(add, R.id.et_contactPhone, "13900000009");
        add.findViewById(R.id.addOrderBtn).performClick();
        // Submitting without a customer shows this toast and leaves the screen open, so the same
        // form can be completed and sent again.
        assertEquals("请选择客户", ShadowToast.getTextOfLatestToast());
        settle(400);
        add.findViewById(R.id.custNameSTV).performClick();
        Activity custs = next();
        rowWith((RecyclerView) custs.findViewById(R.id.custRecyclerView), R.id.custNameTV, "宁波华府家居").performClick();
        back(add, custs);
        add.findViewById(R.id.addOrderBtn).performClick();
        // Confirming the dialog sends the order; the screen finishes once the backend has it.
        clickText(dialogView(), "确定");
        assertTrue(waitFor(add::isFinishing, 8000));
        // The new row gets order_id 4, after the seeded ids 1 to 3.
        JSONObject o = d.backend.row("orders", "order_id", "4");
        assertEquals("2", o.getString("cust_id"));
        // Amounts are stored in cents: 1234.50 becomes 123450 and the 200 advance becomes 20000.
        assertEquals(123450, o.getIntValue("total_amount"));
        assertEquals(20000, o.getIntValue("paid"));
        assertEquals(due + " 00:00:00", o.getString("delivery_date"));
        JSONObject product = o.getJSONArray("order_content").getJSONObject(0);
        assertEquals("衣柜", product.getString("type_name"));
        assertEquals("三门衣柜", product.getString("content"));
        // order_images holds a key under which d.backend has the uploaded picture.
        assertNotNull(d.backend.file(product.getString("order_images")));
        // back on the order tab the new order heads the unassigned list
        back(main, add);
        RecyclerView rv = views(main.getWindow().getDecorView(), RecyclerView.class, R.id.orderRecyclerView).get(0);
        // After the result reaches the main screen kept by login, the unassigned list shows the
        // new order_num ahead of DD20261201001.
        assertTrue(waitFor(() -> nums(rv).equals(Arrays.asList(o.getString("order_num"), "DD20261201001")), 5000));
    }

    @Test
    public void o8_clerkAddsAndDeletesProductTypes() throws Exception {
        Activity add = newOrderScreen();
        add.findViewById(R.id.productNameSTV).performClick();
        Activity types = next();
        RecyclerView rv = (RecyclerView) types.findViewById(R.id.xRecyclerView);
        // The header text button opens the dialog for naming a new product type.
        types.findViewById(R.id.textButton).performClick();
        ((EditText) dialogView().findViewById(R.id.et_productTypeName)).setText("鞋柜");
        clickText(dialogView(), "确定");
        assertTrue(waitFor(() -> texts(rv, R.id.typeNameTV).contains("鞋柜"), 5000));
        rowWith(rv, R.id.typeNameTV, "书桌").findViewById(R.id.deleteBtn).performClick();
        // After 书桌 is deleted the list reads 衣柜, 橱柜, 鞋柜, and the store holds those 3 types for
        // factory 1.
        assertTrue(waitFor(() -> texts(rv, R.id.typeNameTV).equals(Arrays.asList("衣柜", "橱柜", "鞋柜")), 5000));
        assertEquals(3, d.backend.rows("product_types", "factory_id", "1").size());
        // Tapping a type's name chooses it and finishes the type screen; back then hands the
        // choice to the form.
        rowWith(rv, R.id.typeNameTV, "鞋柜").findViewById(R.id.typeNameTV).performClick();
        back(add, types);
        assertEquals("鞋柜", ((SuperTextView) add.findViewById(R.id.productNameSTV)).getRightTextString());
    }

    @Test
    public void o9_calculatorGivesTheOrderAmount() throws Exception {
        Activity add = newOrderScreen();
        add.findViewById(R.id.calculatorIV).performClick();
        Activity calc = next();
        // 2 boards of 3 square metres at 50.5: 303.00; 10% profit: 333.30
        type(calc, R.id.etMaterialScience, "板材");
        type(calc, R.id.etSpecificationsNum, "3");
        type(calc, R.id.etMaterialScienceCount, "2");
        type(calc, R.id.etMaterialScienceUnitPrice, "50.5");
        calc.findViewById(R.id.fbAddCalculation).performClick();
        assertEquals("303.00", ((TextView) calc.findViewById(R.id.tvCostCalculator)).getText().toString());
        type(calc, R.id.etCalculatorProfit, "10");
        // Profit is a percentage on cost: 303.00 × 1.10 = 333.30, which comes back to the form as
        // the order amount.
        calc.findViewById(R.id.tvConfirmCalculator).performClick();
        back(add, calc);
        assertEquals("333.30", ((EditText) add.findViewById(R.id.amountET)).getText().toString());
    }

    @Test
    public void o10_orderDetailAndOperationLog() throws Exception {
        Activity main = login("13800000003");
        ((ViewPager) main.findViewById(R.id.mainViewPager)).setCurrentItem(1);
        settle(400);
        RecyclerView rv = views(main.getWindow().getDecorView(), RecyclerView.class, R.id.orderRecyclerView).get(0);
        // For the clerk only DD20261201001 is unassigned, so the list binds one row.
        assertTrue(waitFor(() -> nums(rv).size() == 1, 5000));
        rowWith(rv, R.id.orderNumTV, "DD20261201001").findViewById(R.id.itemLayout).performClick();
        Activity detail = next();
        // A longer pause than next's, so the detail's data has loaded before its views are read.
        settle(600);
        View root = detail.getWindow().getDecorView();
        assertEquals("DD20261201001", ((TextView) root.findViewById(R.id.orderIdTV)).getText().toString());
        assertEquals("杭州明家装饰", ((TextView) root.findViewById(R.id.custNameTV)).getText().toString());
        // The amount shows with a thousands separator, two decimals and 元.
        assertEquals("5,000.00元", ((TextView) root.findViewById(R.id.totalAmountTV)).getText().toString());
        assertEquals("编辑", ((TextView) root.findViewById(R.id.textButton)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.textButton).getVisibility());
        ((ViewPager) root.findViewById(R.id.viewPager)).setCurrentItem(1);
        settle(600);
        List<String> notes = new ArrayList<>();
        // Notes are gathered from every RecyclerView in the window, since the log page's list is
        // found by type; the log holds one entry, 张录单.
        for (RecyclerView r : views(root, RecyclerView.class, 0)) notes.addAll(texts(r, R.id.oprNoteTV));
        assertEquals(Arrays.asList("张录单"), notes);
        // a worker may not edit: the detail shows no header button
        Activity list = openTile(login("13800000004"), R.id.tv_worker_my_not_complete);
        RecyclerView mine = (RecyclerView) list.findViewById(R.id.orderRecyclerView);
        assertTrue(waitFor(() -> nums(mine).size() == 1, 5000));
        rowWith(mine, R.id.orderNumTV, "DD20261202001").findViewById(R.id.itemLayout).performClick();
        Activity workerDetail = next();
        settle(600);
        // GONE means the worker's detail shows no header button at all, not just one that cannot
        // be clicked.
        assertEquals(View.GONE, workerDetail.findViewById(R.id.textButton).getVisibility());
    }
}
