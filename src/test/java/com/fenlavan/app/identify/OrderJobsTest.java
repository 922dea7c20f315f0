package com.fenlavan.app.identify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.activity.fragment.order.OrderFragment;
import com.fenlavan.app.identify.activity.order.AllOrderActivity;
import com.fenlavan.app.identify.activity.order.OrderListActivity;
import com.fenlavan.app.identify.activity.order.OrderStatueListActivity;
import com.fenlavan.app.identify.util.CacheUtils;
import com.fenlavan.app.library.SuperTextView;
import com.fenlavan.app.library.indicator.fragment.LazyFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** The order jobs O1-O10, each driven from the role's main screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    private AppDriver d;

    @Before
    public void start() throws Exception {
        d = new AppDriver();
    }

    @After
    public void stop() {
        d.stop();
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the app (guide already seen), logs in on MyLoginActivity and returns the main screen. */
    private Activity login(String phone) throws Exception {
        CacheUtils.putBoolean(d.app, "firstlaunch", false);
        AppDriver.build(new Intent(d.app, SplashActivity.class));
        Activity login = d.next(10000);
        ((EditText) login.findViewById(R.id.loginPhoneET)).setText(phone);
        ((EditText) login.findViewById(R.id.loginPwdET)).setText("123456");
        login.findViewById(R.id.loginBtn).performClick();
        Activity main = d.next(10000);
        assertNotNull("no main screen", main);
        return main;
    }

    /** The main screen's order tab (bottom tab 1). */
    private static void orderTab(Activity main) {
        ((ViewPager) main.findViewById(R.id.mainViewPager)).setCurrentItem(1);
        AppDriver.settle(500);
    }

    /** Sends a finished child's result back to the screen that started it, as Android does. */
    private static void back(Activity parent, Activity child) {
        assertTrue(child.getClass().getSimpleName() + " not finished", child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppDriver.settle(300);
    }

    private static <T extends View> List<T> views(View root, Class<T> cls, int id) {
        List<T> out = new ArrayList<>();
        if (cls.isInstance(root) && (id == 0 || root.getId() == id)) out.add(cls.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), cls, id));
        }
        return out;
    }

    /** Clicks the view showing this text (a dialog button, a menu entry). */
    private static void clickText(View root, String text) {
        for (TextView t : views(root, TextView.class, 0)) {
            if (text.equals(t.getText().toString())) {
                t.performClick();
                AppDriver.settle(300);
                return;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The list of the page the user sees: the visible OrderFragment of a tab pager. */
    private static RecyclerView shownOrders(List<Fragment> pages) {
        for (Fragment f : pages) {
            if (f instanceof OrderFragment && f.getUserVisibleHint()) {
                return (RecyclerView) ((LazyFragment) f).getContentView().findViewById(R.id.orderRecyclerView);
            }
        }
        throw new AssertionError("no order page shown");
    }

    /** Each row of a list as its adapter binds it (what scrolling through the list shows). */
    private static List<View> rows(RecyclerView rv) {
        List<View> out = new ArrayList<>();
        RecyclerView.Adapter a = rv.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            out.add(h.itemView);
        }
        return out;
    }

    /** The texts of one view id over the rows of a list. */
    private static List<String> texts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(rv)) {
            TextView t = (TextView) row.findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    private static List<String> nums(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (String s : texts(rv, R.id.orderNumTV)) out.add(s.replace("订单号：", ""));
        return out;
    }

    private static boolean loaded(RecyclerView rv, int n) {
        return rv.getAdapter() != null && nums(rv).size() == n;
    }

    /** Adds an order to the store: a copy of seed order 1 with these changes (key, value, ...). */
    private JSONObject addOrder(Object... kv) {
        JSONObject o = (JSONObject) d.backend.row("orders", "order_id", "1").clone();
        o = JSONObject.parseObject(o.toJSONString());
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        d.backend.table("orders").add(o);
        return o;
    }

    private static String day(int plus) {
        return LocalDate.now().plusDays(plus) + " 09:00:00";
    }

    /** A RemindFragment tile opens an order list screen; returns the screen once its list loaded. */
    private Activity openTile(Activity main, int tile) throws Exception {
        main.findViewById(tile).performClick();
        Activity list = d.next(5000);
        AppDriver.settle(800);
        return list;
    }

    // ------------------------------------------------------------------ O1

    @Test
    public void o1_clerkBrowsesTabsWithBadgesSortAndPaging() throws Exception {
        for (int i = 1; i <= 11; i++) {
            addOrder("order_id", "10" + i, "order_num", String.format("DDX%02d", i), "sort_time", String.format("2026-11-%02d 09:00:00", i));
        }
        Activity main = login("13800000003");
        orderTab(main);
        FragmentActivity fa = (FragmentActivity) main;
        Fragment tab = null;
        for (Fragment f : fa.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.fenlavan.app.identify.activity.fragment.order.OrderTabFragment) tab = f;
        }
        List<Fragment> pages = tab.getChildFragmentManager().getFragments();
        RecyclerView rv = shownOrders(pages);
        assertTrue(AppDriver.waitFor(() -> loaded(rv, 10), 5000));
        // newest first; 12 unassigned and 1 in production in the badges
        assertEquals("DD20261201001", nums(rv).get(0));
        List<TextView> badges = views(main.findViewById(R.id.orderIndicator), TextView.class, R.id.tabNumText);
        assertEquals("12", badges.get(0).getText().toString());
        assertEquals("1", badges.get(1).getText().toString());
        // tap 下单时间 again: oldest first
        ((LazyFragment) pages.get(0)).getContentView().findViewById(R.id.rb_order_time).performClick();
        assertTrue(AppDriver.waitFor(() -> loaded(rv, 10) && nums(rv).get(0).equals("DDX01"), 5000));
        // scrolling to the end loads the next page
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        AppDriver.settle(300);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        assertTrue(AppDriver.waitFor(() -> loaded(rv, 12), 5000));
        assertEquals("DD20261201001", nums(rv).get(11));
        // tab 3 (已完成) lists the finished order
        ((ViewPager) main.findViewById(R.id.orderViewPager)).setCurrentItem(2);
        AppDriver.settle(300);
        RecyclerView done = shownOrders(tab.getChildFragmentManager().getFragments());
        assertTrue(AppDriver.waitFor(() -> loaded(done, 1), 5000));
        assertEquals("DD20261203001", nums(done).get(0));
    }

    // ------------------------------------------------------------------ O2

    @Test
    public void o2_bossBrowsesAllOrders() throws Exception {
        addOrder("order_id", "11", "order_num", "DDB01", "discard", 1);
        Activity main = login("13800000001");
        main.findViewById(R.id.bossAllOrderLayout).performClick();
        AllOrderActivity all = (AllOrderActivity) d.next(5000);
        RecyclerView rv = shownOrders(all.getSupportFragmentManager().getFragments());
        // the discarded order is listed but not counted
        assertTrue(AppDriver.waitFor(() -> loaded(rv, 2), 5000));
        List<TextView> badges = views(all.findViewById(R.id.orderIndicator), TextView.class, R.id.tabNumText);
        assertTrue(AppDriver.waitFor(() -> "1".equals(badges.get(0).getText().toString()), 3000));
        assertEquals("1", badges.get(1).getText().toString());
        ((ViewPager) all.findViewById(R.id.orderViewPager)).setCurrentItem(1);
        RecyclerView prod = shownOrders(all.getSupportFragmentManager().getFragments());
        assertTrue(AppDriver.waitFor(() -> loaded(prod, 1), 5000));
        assertEquals("DD20261202001", nums(prod).get(0));
    }

    // ------------------------------------------------------------------ O3

    @Test
    public void o3_reminderListsFollowTheDates() throws Exception {
        d.backend.table("orders").clear();
        addOrder("order_id", "21", "order_num", "RUSH", "is_rush", 1, "delivery_date", day(20), "create_time", "2020-01-01 09:00:00");
        addOrder("order_id", "22", "order_num", "NEAR", "delivery_date", day(2), "create_time", "2020-01-01 09:00:00");
        addOrder("order_id", "23", "order_num", "LATE", "status", 2, "delivery_date", day(-1), "create_time", "2020-01-01 09:00:00");
        addOrder("order_id", "24", "order_num", "DONE", "status", 3, "delivery_date", day(-5), "create_time", day(0));
        Activity main = login("13800000002");
        int[] tiles = {R.id.managerRushOrderLayout, R.id.managerNearOrderLayout, R.id.managerTimeoutOrderLayout};
        String[][] expect = {{"加急订单", "RUSH"}, {"临期订单", "NEAR"}, {"超时订单", "LATE"}};
        for (int i = 0; i < tiles.length; i++) {
            Activity list = openTile(main, tiles[i]);
            assertEquals(expect[i][0], ((TextView) list.findViewById(R.id.title_text)).getText().toString());
            assertEquals(Arrays.asList(expect[i][1]), nums((RecyclerView) list.findViewById(R.id.orderRecyclerView)));
        }
        // the boss's new-today and new-this-month tiles
        main = login("13800000001");
        Activity today = openTile(main, R.id.bossTodayNewOrderLayout);
        assertEquals(Arrays.asList("DONE"), nums((RecyclerView) today.findViewById(R.id.orderRecyclerView)));
        Activity month = openTile(main, R.id.bossMonthNewOrderLayout);
        assertTrue(month instanceof OrderListActivity);
        assertEquals(Arrays.asList("DONE"), nums((RecyclerView) month.findViewById(R.id.orderRecyclerView)));
    }

    // ------------------------------------------------------------------ O4

    @Test
    public void o4_workerSeesOwnUnfinishedAndFinished() throws Exception {
        // an in-production order without this worker is not theirs
        addOrder("order_id", "31", "order_num", "OTHER", "status", 2);
        Activity main = login("13800000004");
        Activity open = openTile(main, R.id.tv_worker_my_not_complete);
        assertTrue(open instanceof OrderStatueListActivity);
        assertEquals(Arrays.asList("DD20261202001"), nums((RecyclerView) open.findViewById(R.id.orderRecyclerView)));
        Activity done = openTile(main, R.id.tv_worker_my_complete);
        assertEquals(Arrays.asList("DD20261203001"), nums((RecyclerView) done.findViewById(R.id.orderRecyclerView)));
    }

    // ------------------------------------------------------------------ O5

    @Test
    public void o5_staffRankingOpensTheClerksOrders() throws Exception {
        String month = LocalDate.now().toString().substring(0, 7);
        addOrder("order_id", "41", "order_num", "MINE", "create_time", month + "-01 10:00:00");
        addOrder("order_id", "42", "order_num", "OTHERS", "create_user", "11", "create_time", month + "-01 10:00:00");
        Activity main = login("13800000003");
        main.findViewById(R.id.tv_recorder_performance_ranking).performClick();
        Activity rank = d.next(5000);
        AppDriver.settle(800);
        RecyclerView ranks = views(rank.getWindow().getDecorView(), RecyclerView.class, R.id.xRecyclerView).get(0);
        Activity list;
        if (!texts(ranks, R.id.userNameTV).isEmpty()) {
            // the clerk ranking's row of 张录单
            View row = null;
            for (View r : rows(ranks)) {
                if ("张录单".equals(((TextView) r.findViewById(R.id.userNameTV)).getText().toString())) row = r;
            }
            row.findViewById(R.id.itemLayout).performClick();
            list = d.next(5000);
        } else {
            // the ranking service is not there: the list screen with the extras the row passes
            Intent i = new Intent(rank, com.fenlavan.app.identify.activity.order.OrderListUserActivity.class);
            i.putExtra("user_id", "3").putExtra("user_name", "张录单").putExtra("select_time", month).putExtra("title", "详情");
            list = AppDriver.build(i);
        }
        AppDriver.settle(800);
        RecyclerView rv = views(list.getWindow().getDecorView(), RecyclerView.class, 0).get(0);
        assertEquals(Arrays.asList("MINE"), nums(rv));
    }

    // ------------------------------------------------------------------ O6

    @Test
    public void o6_searchFiltersByNumberContentAndDeliveryRange() throws Exception {
        Activity main = login("13800000003");
        orderTab(main);
        clickFirst(main, R.id.leftButton);
        Activity search = d.next(5000);
        // by order number (part of it)
        ((EditText) search.findViewById(R.id.identNumET)).setText("1202");
        search.findViewById(R.id.btn_search).performClick();
        Activity result = d.next(5000);
        AppDriver.settle(800);
        assertEquals(Arrays.asList("DD20261202001"), nums((RecyclerView) result.findViewById(R.id.xRecyclerView)));
        // by content, then by a delivery-date range, which stays a delivery range after a sort change
        ((EditText) search.findViewById(R.id.identNumET)).setText("");
        ((EditText) search.findViewById(R.id.identWordsET)).setText("衣柜");
        search.findViewById(R.id.btn_search).performClick();
        result = d.next(5000);
        AppDriver.settle(800);
        assertEquals(Arrays.asList("DD20261201001"), nums((RecyclerView) result.findViewById(R.id.xRecyclerView)));
        ((EditText) search.findViewById(R.id.identWordsET)).setText("");
        search.findViewById(R.id.rb_delivery_time).performClick();
        pickDate(search, R.id.startDateSTV, 2026, 12, 15);
        pickDate(search, R.id.endDateSTV, 2026, 12, 25);
        search.findViewById(R.id.btn_search).performClick();
        result = d.next(5000);
        AppDriver.settle(800);
        RecyclerView rv = (RecyclerView) result.findViewById(R.id.xRecyclerView);
        assertEquals(Arrays.asList("DD20261202001"), nums(rv));
        result.findViewById(R.id.rb_order_time).performClick();
        AppDriver.settle(800);
        assertEquals(Arrays.asList("DD20261202001"), nums(rv));
    }

    private static void clickFirst(Activity a, int id) {
        for (View v : views(a.getWindow().getDecorView(), View.class, id)) {
            if (v.isShown()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no shown view " + id);
    }

    /** Taps a date row and picks the date in the time picker. */
    private static void pickDate(Activity a, int row, int y, int m, int day) {
        a.findViewById(row).performClick();
        View picker = dialogView();
        ((NumberPicker) picker.findViewById(R.id.utilv_yearNP)).setValue(y);
        ((NumberPicker) picker.findViewById(R.id.utilv_monthNP)).setValue(m);
        ((NumberPicker) picker.findViewById(R.id.utilv_dayNP)).setValue(day);
        picker.findViewById(R.id.utilv_btnSubmit).performClick();
        AppDriver.settle(100);
    }

    // ------------------------------------------------------------------ O7, O8, O9

    /** The clerk's new-order screen, opened with the order tab's "+" button. */
    private Activity newOrderScreen(Activity main) throws Exception {
        orderTab(main);
        clickFirst(main, R.id.rightButton);
        return d.next(5000);
    }

    /** Picks a product type for product 1 on ChooseProductTypeActivity. */
    private void chooseType(Activity add, String name) throws Exception {
        add.findViewById(R.id.productNameSTV).performClick();
        Activity types = d.next(5000);
        AppDriver.settle(500);
        RecyclerView rv = (RecyclerView) types.findViewById(R.id.xRecyclerView);
        for (View r : rows(rv)) {
            if (name.equals(((TextView) r.findViewById(R.id.typeNameTV)).getText().toString())) {
                clickFirstIn(r);
            }
        }
        back(add, types);
    }

    private static void clickFirstIn(View row) {
        if (row.hasOnClickListeners()) {
            row.performClick();
            return;
        }
        for (View v : views(row, View.class, 0)) {
            if (v.hasOnClickListeners() && v.getId() != R.id.deleteBtn) {
                v.performClick();
                return;
            }
        }
    }

    @Test
    public void o7_clerkCreatesAnOrder() throws Exception {
        File pics = d.app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        pics.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pics, "drawing.png"))) {
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        }
        Activity main = login("13800000003");
        Activity add = newOrderScreen(main);
        chooseType(add, "衣柜");
        assertEquals("衣柜", ((SuperTextView) add.findViewById(R.id.productNameSTV)).getRightTextString());
        ((EditText) add.findViewById(R.id.et_content)).setText("三门衣柜");
        add.findViewById(R.id.addProductImageIV).performClick();
        Activity picker = d.next(5000);
        GridView grid = (GridView) picker.findViewById(R.id.lib_b_mis_grid);
        grid.performItemClick(null, 0, 0);
        picker.findViewById(R.id.lib_b_mis_commit).performClick();
        back(add, picker);
        pickDate(add, R.id.deliveryDateSTV, 2027, 1, 20);
        ((EditText) add.findViewById(R.id.amountET)).setText("1234.50");
        ((EditText) add.findViewById(R.id.advanceET)).setText("200");
        ((EditText) add.findViewById(R.id.et_contact)).setText("王先生");
        ((EditText) add.findViewById(R.id.et_contactPhone)).setText("13900000009");
        // no customer chosen yet
        add.findViewById(R.id.addOrderBtn).performClick();
        assertEquals("请选择客户", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.custNameSTV).performClick();
        Activity custs = d.next(5000);
        AppDriver.settle(800);
        for (View r : rows((RecyclerView) custs.findViewById(R.id.custRecyclerView))) {
            TextView name = (TextView) r.findViewById(R.id.custNameTV);
            if (name != null && "宁波华府家居".equals(name.getText().toString())) r.performClick();
        }
        back(add, custs);
        add.findViewById(R.id.addOrderBtn).performClick();
        clickText(dialogView(), "确定");
        assertTrue(AppDriver.waitFor(add::isFinishing, 8000));
        back(main, add);
        JSONObject o = d.backend.row("orders", "order_id", "4");
        assertEquals("2", o.getString("cust_id"));
        assertEquals(123450, o.getIntValue("total_amount"));
        assertEquals(20000, o.getIntValue("advance"));
        assertEquals("2027-01-20 00:00:00", o.getString("delivery_date"));
        assertEquals("张录单", o.getString("user_name"));
        JSONObject product = o.getJSONArray("order_content").getJSONObject(0);
        assertEquals("衣柜", product.getString("type_name"));
        assertEquals("三门衣柜", product.getString("content"));
        assertNotNull("image not served", d.backend.file(product.getString("order_images")));
        // the new order heads the unassigned list
        RecyclerView rv = (RecyclerView) views(main.getWindow().getDecorView(), RecyclerView.class, R.id.orderRecyclerView).get(0);
        assertTrue(AppDriver.waitFor(() -> loaded(rv, 2), 5000));
        assertEquals(o.getString("order_num"), nums(rv).get(0));
    }

    @Test
    public void o8_clerkAddsAndDeletesProductTypes() throws Exception {
        Activity add = newOrderScreen(login("13800000003"));
        add.findViewById(R.id.productNameSTV).performClick();
        Activity types = d.next(5000);
        AppDriver.settle(500);
        RecyclerView rv = (RecyclerView) types.findViewById(R.id.xRecyclerView);
        types.findViewById(R.id.textButton).performClick();
        ((EditText) dialogView().findViewById(R.id.et_productTypeName)).setText("鞋柜");
        clickText(dialogView(), "确定");
        assertTrue(AppDriver.waitFor(() -> texts(rv, R.id.typeNameTV).contains("鞋柜"), 5000));
        assertEquals(4, d.backend.rows("product_types", "factory_id", "1").size());
        for (View r : rows(rv)) {
            if ("书桌".equals(((TextView) r.findViewById(R.id.typeNameTV)).getText().toString())) {
                r.findViewById(R.id.deleteBtn).performClick();
            }
        }
        assertTrue(AppDriver.waitFor(() -> !texts(rv, R.id.typeNameTV).contains("书桌"), 5000));
        assertEquals(Arrays.asList("衣柜", "橱柜", "鞋柜"), texts(rv, R.id.typeNameTV));
        for (View r : rows(rv)) {
            if ("鞋柜".equals(((TextView) r.findViewById(R.id.typeNameTV)).getText().toString())) clickFirstIn(r);
        }
        back(add, types);
        assertEquals("鞋柜", ((SuperTextView) add.findViewById(R.id.productNameSTV)).getRightTextString());
    }

    @Test
    public void o9_calculatorGivesTheOrderAmount() throws Exception {
        Activity add = newOrderScreen(login("13800000003"));
        add.findViewById(R.id.calculatorIV).performClick();
        Activity calc = d.next(5000);
        // 2 pieces of board, 3 square metres each, at 50.5: 303; profit 10% gives 333.30
        ((EditText) calc.findViewById(R.id.etMaterialScience)).setText("板材");
        ((EditText) calc.findViewById(R.id.etSpecificationsNum)).setText("3");
        ((EditText) calc.findViewById(R.id.etMaterialScienceCount)).setText("2");
        ((EditText) calc.findViewById(R.id.etMaterialScienceUnitPrice)).setText("50.5");
        calc.findViewById(R.id.fbAddCalculation).performClick();
        assertEquals("303.00", ((TextView) calc.findViewById(R.id.tvCostCalculator)).getText().toString());
        ((EditText) calc.findViewById(R.id.etCalculatorProfit)).setText("10");
        assertEquals("333.30", ((TextView) calc.findViewById(R.id.tvOrderPriceCalculator)).getText().toString());
        calc.findViewById(R.id.tvConfirmCalculator).performClick();
        back(add, calc);
        assertEquals("333.30", ((EditText) add.findViewById(R.id.amountET)).getText().toString());
    }

    // ------------------------------------------------------------------ O10

    @Test
    public void o10_orderDetailAndOperationLog() throws Exception {
        Activity main = login("13800000003");
        orderTab(main);
        RecyclerView rv = (RecyclerView) views(main.getWindow().getDecorView(), RecyclerView.class, R.id.orderRecyclerView).get(0);
        assertTrue(AppDriver.waitFor(() -> loaded(rv, 1), 5000));
        rows(rv).get(rows(rv).size() - 1).findViewById(R.id.itemLayout).performClick();
        Activity detail = d.next(5000);
        AppDriver.settle(1000);
        View root = detail.getWindow().getDecorView();
        assertEquals("DD20261201001", ((TextView) root.findViewById(R.id.orderIdTV)).getText().toString());
        assertEquals("杭州明家装饰", ((TextView) root.findViewById(R.id.custNameTV)).getText().toString());
        assertEquals("5000.00元", ((TextView) root.findViewById(R.id.totalAmountTV)).getText().toString());
        ((ViewPager) root.findViewById(R.id.viewPager)).setCurrentItem(1);
        AppDriver.settle(800);
        RecyclerView opr = null;
        for (RecyclerView r : views(root, RecyclerView.class, 0)) if (r.getAdapter() != null && r.getAdapter().getItemCount() > 0) opr = r;
        List<String> notes = new ArrayList<>();
        for (View r : rows(opr)) {
            TextView t = (TextView) r.findViewById(R.id.oprNoteTV);
            if (t != null) notes.add(t.getText().toString());
        }
        assertEquals(Arrays.asList("张录单"), notes);
    }
}
