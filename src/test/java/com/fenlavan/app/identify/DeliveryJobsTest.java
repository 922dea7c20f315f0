/*
 * Drives the app's logistics screens as the factory manager (user 2), the clerk (user 3) and
 * driver 5, each test seeding orders and dispatches rows in d.backend before logging in through
 * the auto-login. Lists are read by driving their RecyclerView adapters through rows, so checks do
 * not depend on what is laid out; waitRows polls those bindings until a count shows. Dialogs are
 * answered with dialogClick, pickDriver and pickTime, and back hands a finished child screen's
 * result to its parent before the parent is read again. Each test ends by checking the screens and
 * the changed backend rows.
 */
package com.fenlavan.app.identify;

import static com.fenlavan.app.identify.AppDriver.findText;
import static com.fenlavan.app.identify.AppDriver.text;
import static com.fenlavan.app.identify.AppDriver.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.fenlavan.app.identify.activity.fragment.logistics.DeliveryTabFragment;
import com.fenlavan.app.identify.activity.logistics.AllDeliveryActivity;
import com.fenlavan.app.identify.activity.logistics.DeliveryOprActivity;
import com.fenlavan.app.identify.activity.logistics.LogisticsInformationActivity;
import com.fenlavan.app.identify.activity.logistics.SearchAddressActivity;
import com.fenlavan.app.identify.broadcast.LocationService;
import com.fenlavan.app.library.indicator.fragment.LazyFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Logistics jobs L1-L7, from the role's main screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryJobsTest {
    /**
     * Built for each test and stopped in tearDown; d.app is the application and d.backend holds
     * the rows the app's requests read and write.
     */
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        // The local storage and the static myList are cleared so login state and the kept
        // deliveries cannot pass from one test to the next; myList, being static, would outlive
        // the driver.
        d.app.getSharedPreferences("identify_local_storage", Context.MODE_PRIVATE).edit().clear().commit();
        IdentifyApplication.myList.clear();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    // ------------------------------------------------------------------ helpers

    /** Logs user N (role N) in through SplashActivity's auto-login; returns the main screen. */
    private Activity login(int user) throws Exception {
        // The phone is the prefix plus the user number; user 5 gives the phone dispatch stores for
        // driver 5.
        Activity main = d.autoLogin("1380000000" + user);
        AppDriver.settle(300);
        return main;
    }

    /** Manager (2) or clerk (3): main screen → 待发货 tile → AllDeliveryActivity. */
    private Activity deliveries(int user) throws Exception {
        Activity main = login(user);
        // Only user 2 uses the manager tile; any other number clicks the clerk's tile.
        main.findViewById(user == 2 ? R.id.rl_manager_wait_send : R.id.rl_recorder_wait_send).performClick();
        return next(AllDeliveryActivity.class);
    }

    /** The next activity the app started (of this class when given). */
    private Activity next(Class<?> cls) throws Exception {
        Activity a;
        do {
            // Started screens of other classes are skipped until one of the wanted class comes; a
            // null from d.next ends the loop and fails the assert.
            a = d.next(5000);
        } while (a != null && cls != null && !cls.isInstance(a));
        assertNotNull(a);
        AppDriver.settle(300);
        return a;
    }

    /** Shows tab i of the deliveries pager; returns the page (DeliveryFragment content) of that tab. */
    private static View tab(Activity a, int i) {
        ((ViewPager) a.findViewById(R.id.orderViewPager)).setCurrentItem(i);
        // Settling after the page change lets the lazy page load; the page then shown is the child
        // fragment whose user-visible hint is set.
        AppDriver.settle(300);
        // The first DeliveryTabFragment with a visible child wins; with none the helper fails
        // instead of returning a wrong page.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (!(f instanceof DeliveryTabFragment)) continue;
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c.getUserVisibleHint()) return ((LazyFragment) c).getContentView();
            }
        }
        throw new AssertionError("no delivery page");
    }

    /** The rows of a list with this view id, each bound twice as a data change rebinds a row. */
    private static List<View> rows(View list, int id) {
        List<View> out = new ArrayList<>();
        // The view must be a RecyclerView; the adapter is driven with fresh holders, so rows off
        // screen count too and the returned views are not the ones in the layout.
        RecyclerView rv = (RecyclerView) list;
        RecyclerView.Adapter a = rv.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            if (a.getItemViewType(i) >= 10000) continue; // XRecyclerView's header and footer
            // Every position gets its own holder, so views of different rows are never shared and
            // a click on one reaches that row's bindings.
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            a.bindViewHolder(h, i);
            // Rows lacking the given id are left out, so the same list can count differently by
            // id.
            if (h.itemView.findViewById(id) != null) out.add(h.itemView);
        }
        return out;
    }

    private static List<View> waitRows(View page, int listId, int id, int n) {
        // Polls until exactly n rows with the id are bound, then binds again to return fresh
        // views; more than n fails as well.
        assertTrue("rows " + n, AppDriver.waitFor(() -> rows(page.findViewById(listId), id).size() == n, 5000));
        return rows(page.findViewById(listId), id);
    }

    private static List<View> deliveryRows(View page, int n) {
        // Delivery rows are counted by their customer-name view.
        return waitRows(page, R.id.deliveryRecyclerView, R.id.custNameTV, n);
    }

    /** Clicks the text (a button) in the latest dialog, once that dialog shows it. */
    private static void dialogClick(String text) {
        // The dialog must exist, be showing and hold the text; only the dialog's views are
        // searched, so the same text on the screen does not count.
        assertTrue("dialog with " + text, AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && findText(AppDriver.dialogView(), text) != null, 5000));
        findText(AppDriver.dialogView(), text).performClick();
        AppDriver.settle(300);
    }

    /** Answers the photo picker that a confirmed arrival opened with one small image. */
    private void pickArrivalPhoto(Activity main) throws Exception {
        // The arrival confirm must have started an activity for a result; answering that same
        // intent routes the result to its request.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        File photo = new File(d.app.getCacheDir(), "arrive.jpg");
        // Four bytes are written, the length l6 later checks on the uploaded file.
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        ArrayList<String> images = new ArrayList<>();
        images.add(photo.getPath());
        // The image path returns under select_result as a one-entry list.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", images));
    }

    /** Taps the driver row and picks entry `which` (0 外来司机, 1 钱司机) of the driver list. */
    private static void pickDriver(Activity info, int which) {
        info.findViewById(R.id.llDriver).performClick();
        // The driver list is a support-library AlertDialog; waiting for that type skips any other
        // dialog shown first.
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog, 5000));
        android.support.v7.app.AlertDialog dlg = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // A click at position and id which picks the entry without a view; 0 is the outside
        // driver, 1 is driver 5.
        dlg.getListView().performItemClick(null, which, which);
        AppDriver.settle(300);
    }

    /** Picks a delivery time a year ahead for the row. */
    private static void pickTime(View row) {
        row.findViewById(R.id.tvOrderPutTime).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((NumberPicker) dlg.findViewById(R.id.utilv_yearNP)).setValue(Calendar.getInstance().get(Calendar.YEAR) + 1);
        dlg.findViewById(R.id.utilv_btnSubmit).performClick();
        AppDriver.settle(200);
    }

    /** Sends a finished child's result back to the screen that started it, as Android does. */
    private static void back(Activity parent, Activity child) {
        // The child must already be finishing, so a result is sent only for a screen that has
        // closed.
        assertTrue(child.isFinishing());
        AppDriver.sendResult(child, parent);
        AppDriver.settle(500);
    }

    /** A finished order: seed order 3 under another id, with these changes. */
    private void order(String id, Object... kv) {
        // Order 3 is copied through a JSON round trip, so changing the copy leaves the seed row as
        // it was; for id "4" the number ends in 004.
        JSONObject o = JSONObject.parseObject(d.backend.row("orders", "order_id", "3").toJSONString());
        o.put("order_id", id);
        o.put("order_num", "DD2026120300" + id);
        // kv holds key, value pairs; an odd count would index past the end.
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        d.backend.table("orders").add(o);
    }

    /** An order dispatched (as orderAllocation leaves it) to driver 5, or to an outside driver when user is "". */
    private void dispatch(String id, String orderId, String user, int status, int deliveryType, String arrived) {
        // new JSONObject(true) keeps insertion order; contact and address fields come from the
        // order row so the dispatch matches its order.
        JSONObject o = d.backend.row("orders", "order_id", orderId), r = new JSONObject(true);
        r.put("id", id);
        r.put("batch_id", "1");
        for (String k : new String[]{"order_id", "factory_id", "cust_id", "contacts", "cust_phone", "province", "city", "county",
                "location", "distribut_address", "detailed_address", "longitude", "latitude"}) r.put(k, o.get(k));
        r.put("status", status);
        r.put("delivery_type", deliveryType);
        // confirm_type is 1 only for status 3; any other status gets 0.
        r.put("confirm_type", status == 3 ? 1 : 0);
        r.put("distribut_user", user);
        // An empty user marks an outside driver, with the outside name and phone; any other user
        // gets driver 5's name and phone.
        r.put("distribut_user_name", user.isEmpty() ? "孙师傅" : "钱司机");
        r.put("distribut_user_phone", user.isEmpty() ? "13700000001" : "13800000005");
        r.put("distribut_time", "2026-12-20 10:00:00");
        r.put("distribut_create_time", "2026-12-15 09:00:00");
        // Only delivery_type 2 gets a delivery_time, and arrive_time is set only when arrived is
        // given.
        if (deliveryType == 2) r.put("delivery_time", "2026-12-16 09:00:00");
        if (arrived != null) r.put("arrive_time", arrived);
        d.backend.table("dispatches").add(r);
    }

    // ------------------------------------------------------------------ L1

    @Test
    public void l1_clerkSeesDeliveriesByStateWithCounts() throws Exception {
        order("4");
        order("5");
        // Dispatch 1 waits for pickup (status 2, type 1) and dispatch 2 is delivered (status 3);
        // order 3, not dispatched, is the one waiting row.
        dispatch("1", "4", "5", 2, 1, null);
        dispatch("2", "5", "5", 3, 2, "2026-12-16 12:00:00");
        Activity all = deliveries(3);
        View row = deliveryRows(tab(all, 0), 1).get(0);
        assertEquals("订单号：DD20261203001", text(row, R.id.orderNumTV));
        assertEquals("杭州明家装饰", text(row, R.id.custNameTV));
        // Badge 0 counts waiting orders and badge 1 those in delivery, one each here.
        List<TextView> badges = views(all.findViewById(R.id.orderIndicator), TextView.class, R.id.tabNumText);
        assertEquals("1", badges.get(0).getText().toString());
        assertEquals("1", badges.get(1).getText().toString());
        // Status 2 with delivery type 1 shows as 待取货, and status 3 as 已送达.
        assertEquals("待取货", text(deliveryRows(tab(all, 1), 1).get(0), R.id.driverDeliveryTypeTV));
        assertEquals("已送达", text(deliveryRows(tab(all, 2), 1).get(0), R.id.driverDeliveryTypeTV));
    }

    // ------------------------------------------------------------------ L2

    @Test
    public void l2_managerDispatchesWaitingOrderToDriver() throws Exception {
        // cust_show 0 on factory one makes the information screen mask the contact as ******.
        d.backend.row("factories", "factory_id", "1").put("cust_show", 0);
        Activity all = deliveries(2);
        View page = tab(all, 0);
        // The waiting row's select icon marks order 3; the send button then opens the information
        // screen for that selection.
        deliveryRows(page, 1).get(0).findViewById(R.id.selectIV).performClick();
        page.findViewById(R.id.driverSendFB).performClick();
        Activity info = next(LogisticsInformationActivity.class);
        View row = waitRows(info.getWindow().getDecorView(), R.id.xrvAdsList, R.id.tvContacts, 1).get(0);
        assertEquals("******", text(row, R.id.tvContacts));
        // no driver chosen yet
        info.findViewById(R.id.fbSendDistribution).performClick();
        // Sending with no driver is refused with a toast.
        assertEquals("司机不能为空", ShadowToast.getTextOfLatestToast());
        pickDriver(info, 1);
        assertEquals("钱司机", text(info.getWindow().getDecorView(), R.id.tvDriver));
        pickTime(row);
        rows(info.findViewById(R.id.xrvAdsList), R.id.tvContacts);
        info.findViewById(R.id.fbSendDistribution).performClick();
        // The asserts below expect the dispatch row to be written once this confirmation is
        // answered, even with 取消.
        dialogClick("取消");
        JSONObject r = d.backend.row("dispatches", "order_id", "3");
        assertEquals("5", r.getString("distribut_user"));
        // the masked contact on screen is not what is sent
        assertEquals("明先生", r.getString("contacts"));
        assertEquals("13900000001", r.getString("cust_phone"));
        // create_user_name is the logged-in manager's name.
        assertEquals("李厂长", r.getString("create_user_name"));
        back(all, info);
        // Order 3 now shows under 配送中 as 待取货.
        assertEquals("待取货", text(deliveryRows(tab(all, 1), 1).get(0), R.id.driverDeliveryTypeTV));
    }

    // ------------------------------------------------------------------ L3

    @Test
    public void l3_searchAndPickAnAddress() throws Exception {
        Activity all = deliveries(3);
        View page = tab(all, 0);
        deliveryRows(page, 1).get(0).findViewById(R.id.selectIV).performClick();
        page.findViewById(R.id.driverSendFB).performClick();
        Activity info = next(LogisticsInformationActivity.class);
        // Clicking the one row's address opens the search screen.
        waitRows(info.getWindow().getDecorView(), R.id.xrvAdsList, R.id.tvAddress, 1).get(0).findViewById(R.id.tvAddress).performClick();
        Activity search = next(SearchAddressActivity.class);
        search.findViewById(R.id.llPcc).performClick();
        // Province, city and district are picked in three dialogs in turn; each dialogClick waits
        // for the next level to show.
        dialogClick("浙江省");
        dialogClick("宁波市");
        dialogClick("海曙区");
        ((EditText) search.findViewById(R.id.etSearch)).setText("天一广场");
        // Three tips are expected for the query, the first being the searched place.
        View tip = waitRows(search.getWindow().getDecorView(), R.id.xrvAdsList, R.id.tvLocAdrsList, 3).get(0);
        assertEquals("天一广场", text(tip, R.id.tvLocAdrsList));
        tip.findViewById(R.id.llTvLocAdrsConfirm).performClick();
        // the tip fills this screen's place; the region and details go back with it
        assertFalse(search.isFinishing());
        // The place shows as its name, three spaces, then its address.
        assertEquals("天一广场   宁波市天一广场", text(search.getWindow().getDecorView(), R.id.tvLocAdrs));
        ((EditText) search.findViewById(R.id.etAdrsDetails)).setText("2楼");
        search.findViewById(R.id.tvConfirmSerhAdrs).performClick();
        back(info, search);
        // The row's address joins province, city, district, place name, place address and detail
        // with no separators.
        assertEquals("浙江省宁波市海曙区天一广场宁波市天一广场2楼",
                text(rows(info.findViewById(R.id.xrvAdsList), R.id.tvAddress).get(0), R.id.tvAddress));
    }

    // ------------------------------------------------------------------ L4

    @Test
    public void l4_selfPickupAndOutsideDriverDelivered() throws Exception {
        order("4");
        // Order 4 is already with an outside driver and waiting for pickup, so tab 1 holds that
        // one row.
        dispatch("1", "4", "", 2, 1, null);
        Activity all = deliveries(2);
        View page = tab(all, 0);
        deliveryRows(page, 1).get(0).findViewById(R.id.selectIV).performClick();
        // Self-pickup of order 3 ends it at once, with confirm_type 2 and status 3.
        page.findViewById(R.id.custGetFB).performClick();
        dialogClick("确定");
        assertTrue(AppDriver.waitFor(() -> d.backend.row("dispatches", "order_id", "3", "confirm_type", 2, "status", 3) != null, 5000));
        // The in-delivery row is order 4's; its logistics view opens an information screen with
        // the outside driver's name filled in.
        deliveryRows(tab(all, 1), 1).get(0).findViewById(R.id.logisticsTV).performClick();
        Activity info = next(LogisticsInformationActivity.class);
        View row = waitRows(info.getWindow().getDecorView(), R.id.xrvAdsList, R.id.tvContacts, 1).get(0);
        assertEquals("孙师傅", text(info.getWindow().getDecorView(), R.id.etOutDriverName));
        // Confirming this row's delivery sets dispatch 1 to status 3 with confirm_type 1.
        row.findViewById(R.id.tvConfirmLogisticsOrder).performClick();
        dialogClick("确定");
        assertTrue(AppDriver.waitFor(() -> d.backend.row("dispatches", "id", "1", "status", 3, "confirm_type", 1) != null, 5000));
        // The badge is read before going back, while it still shows 1.
        TextView inDelivery = views(all.findViewById(R.id.orderIndicator), TextView.class, R.id.tabNumText).get(1);
        assertEquals("1", inDelivery.getText().toString());
        back(all, info);
        // the list reloads: the delivered order leaves 配送中 and its badge
        assertTrue(AppDriver.waitFor(() -> inDelivery.getVisibility() == View.GONE, 5000));
        // The 配送中 page must bind no rows; tab 2 then holds the self-pickup and the delivered
        // order.
        waitRows(tab(all, 1), R.id.deliveryRecyclerView, R.id.custNameTV, 0);
        List<View> done = deliveryRows(tab(all, 2), 2);
        List<String> states = new ArrayList<>();
        for (View v : done) states.add(text(v, R.id.driverDeliveryTypeTV));
        // The two rows may come in either order, so only membership is checked.
        assertTrue(states.toString(), states.contains("已自提") && states.contains("已送达"));
    }

    @Test
    public void l4_cancelOneOrderThenChangeTheDriver() throws Exception {
        order("4");
        dispatch("1", "3", "5", 2, 1, null);
        // Both orders go to driver 5 and wait for pickup, so one information screen shows two
        // rows.
        dispatch("2", "4", "5", 2, 1, null);
        Activity all = deliveries(2);
        deliveryRows(tab(all, 1), 2).get(0).findViewById(R.id.driverDeliveryTypeTV).performClick();
        Activity info = next(LogisticsInformationActivity.class);
        // The second row, order 4, is cancelled.
        waitRows(info.getWindow().getDecorView(), R.id.xrvAdsList, R.id.tvContacts, 2).get(1)
                .findViewById(R.id.tvCancelLogisticsOrder).performClick();
        assertTrue(AppDriver.waitFor(() -> "取消配送单成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Cancelling removes order 4's dispatches row rather than changing its status.
        assertEquals(null, d.backend.row("dispatches", "order_id", "4"));
        back(all, info);
        deliveryRows(tab(all, 1), 1).get(0).findViewById(R.id.driverDeliveryTypeTV).performClick();
        info = next(LogisticsInformationActivity.class);
        waitRows(info.getWindow().getDecorView(), R.id.xrvAdsList, R.id.tvContacts, 1);
        // Entry 0 switches to an outside driver; 确定 answers the prompt that follows, and the name
        // and phone are then typed in.
        pickDriver(info, 0);
        dialogClick("确定");
        ((EditText) info.findViewById(R.id.etOutDriverName)).setText("孙师傅");
        ((EditText) info.findViewById(R.id.etOutDriverPhone)).setText("13700000001");
        info.findViewById(R.id.tvConfirmLogistics).performClick();
        dialogClick("取消");
        JSONObject r = d.backend.row("dispatches", "order_id", "3");
        // An outside driver is stored with an empty distribut_user and the typed name.
        assertEquals("", r.getString("distribut_user"));
        assertEquals("孙师傅", r.getString("distribut_user_name"));
    }

    // ------------------------------------------------------------------ L5

    @Test
    @SuppressWarnings("unchecked")
    public void l5_routeMapOfADeliveredDispatch() throws Exception {
        // Order 4 gets its own location and coordinates so its delivery marker can be told apart
        // from order 3's.
        order("4", "location", "中山西路8号", "longitude", "121.55", "latitude", "29.87");
        dispatch("1", "3", "5", 3, 2, "2026-12-16 11:00:00");
        dispatch("2", "4", "5", 3, 2, "2026-12-16 12:00:00");
        // Three track points at one longitude, each naming both dispatches, make a single line of
        // three points.
        String[][] track = {{"10:00", "30.20"}, {"10:30", "30.24"}, {"11:30", "30.00"}};
        for (String[] p : track) {
            JSONObject c = new JSONObject();
            c.put("factory_id", "1");
            c.put("distribut_user", "5");
            c.put("latitude", p[1]);
            c.put("longitude", "120.50");
            c.put("distribut_ids", JSONArray.parseArray("[\"1\",\"2\"]"));
            c.put("create_time", "2026-12-16 " + p[0] + ":00");
            d.backend.table("coordinates").add(c);
        }
        Activity all = deliveries(2);
        deliveryRows(tab(all, 2), 2).get(0).findViewById(R.id.driverDeliveryTypeTV).performClick();
        Activity info = next(LogisticsInformationActivity.class);
        MapView map = (MapView) info.findViewById(R.id.mvLogistics);
        // AMap's markers and polylines fields are read by reflection to see what the screen added
        // to the map.
        Field mf = AMap.class.getDeclaredField("markers"), pf = AMap.class.getDeclaredField("polylines");
        mf.setAccessible(true);
        pf.setAccessible(true);
        List<MarkerOptions> markers = (List<MarkerOptions>) mf.get(map.getMap());
        // All five markers are waited for before their titles are read.
        assertTrue(AppDriver.waitFor(() -> markers.size() == 5, 5000));
        assertEquals(View.VISIBLE, map.getVisibility());
        List<String> titles = new ArrayList<>();
        for (MarkerOptions m : markers) titles.add(m.getTitle());
        // the orders, the start point, then each order's delivery point under its own number
        assertEquals("[订单1, 订单2, 起点, 订单1, 订单2]", titles.toString());
        // The last marker is the second order's delivery point, and its snippet is order 4's
        // location.
        assertEquals("中山西路8号", markers.get(4).getSnippet());
        // The first polyline holds the three track points.
        assertEquals(3, ((List<Polyline>) pf.get(map.getMap())).get(0).getOptions().getPoints().size());
    }

    // ------------------------------------------------------------------ L6

    @Test
    public void l6_driverPicksUpReportsPositionAndDeliversWithPhoto() throws Exception {
        // Driver 5 has one dispatch waiting for pickup, delivery type 1.
        dispatch("1", "3", "5", 2, 1, null);
        Activity main = login(5);
        View row = deliveryRows(tab(main, 0), 1).get(0);
        assertEquals("1", views(main.findViewById(R.id.orderIndicator), TextView.class, R.id.tabNumText).get(0).getText().toString());
        assertEquals("确认取货", text(row, R.id.driverCommitTV));
        row.findViewById(R.id.driverCommitTV).performClick();
        dialogClick("确定");
        // Picking up sets the dispatch's delivery_type to 2.
        assertTrue(AppDriver.waitFor(() -> d.backend.row("dispatches", "id", "1", "delivery_type", 2) != null, 5000));
        // picked up: the phone reports its position for it
        Intent[] service = new Intent[1];
        // The one-slot array lets the lambda keep the started service intent for the next step.
        assertTrue(AppDriver.waitFor(() -> (service[0] = shadowOf(d.app).getNextStartedService()) != null, 5000));
        // The picked-up dispatch is kept in the application's static myList.
        assertEquals(1, IdentifyApplication.myList.size());
        // The service is built and started by hand with the captured intent; it is expected to
        // post a coordinates row with the driver's name and the dispatch ids.
        Robolectric.buildService(LocationService.class, service[0]).create().startCommand(0, 1);
        assertTrue(AppDriver.waitFor(() -> d.backend.table("coordinates").size() > 0, 5000));
        JSONObject c = d.backend.table("coordinates").getJSONObject(0);
        assertEquals("钱司机", c.getString("user_name"));
        assertEquals("[\"1\"]", c.getJSONArray("distribut_ids").toJSONString());
        // the delivered tab's load keeps the list of deliveries on the way
        tab(main, 1);
        // The long settle gives the delivered tab's load time to finish before myList is checked.
        AppDriver.settle(1500);
        assertEquals(1, IdentifyApplication.myList.size());

        // The row is fetched again from tab 0, now offering 确认送达.
        row = deliveryRows(tab(main, 0), 1).get(0);
        assertEquals("确认送达", text(row, R.id.driverCommitTV));
        // without the storage permission it is only asked for: no upload starts
        shadowOf(d.app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        row.findViewById(R.id.driverCommitTV).performClick();
        dialogClick("确定");
        AppDriver.settle(300);
        // No 正在上传 text appears anywhere on the main screen.
        assertNull(findText(main.getWindow().getDecorView(), "正在上传"));
        shadowOf(d.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the permission granted, the same clicks reach the photo picker, answered by
        // pickArrivalPhoto.
        row.findViewById(R.id.driverCommitTV).performClick();
        dialogClick("确定");
        pickArrivalPhoto(main);
        // The 15000 limit leaves room for the upload and the confirm request.
        assertTrue(AppDriver.waitFor(() -> d.backend.row("dispatches", "id", "1", "status", 3) != null, 15000));
        String url = d.backend.row("dispatches", "id", "1").getString("confirm_image");
        // confirm_image names a file in d.backend that holds the four bytes written by
        // pickArrivalPhoto.
        assertEquals(4, d.backend.file(url).length);
    }

    @Test
    public void l6_arrivalMetByAServerErrorFails() throws Exception {
        // The dispatch is already picked up (delivery_type 2), so the row offers the arrival
        // confirm directly.
        dispatch("1", "3", "5", 2, 2, null);
        // The confirm request's handler throws, which the app is expected to report with the
        // network-error toast.
        d.backend.register("confirmDeliveryV226", r -> { throw new IllegalStateException("down"); });
        // Granting the permission before login keeps the permission request out of the flow.
        shadowOf(d.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity main = login(5);
        deliveryRows(tab(main, 0), 1).get(0).findViewById(R.id.driverCommitTV).performClick();
        dialogClick("确定");
        pickArrivalPhoto(main);
        assertTrue(AppDriver.waitFor(() -> "网络异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // After the failure the status is still 2.
        assertEquals(2, d.backend.row("dispatches", "id", "1").getIntValue("status"));
    }

    // ------------------------------------------------------------------ L7

    @Test
    public void l7_editOfADispatchShowsInItsRecord() throws Exception {
        dispatch("1", "3", "5", 2, 1, null);
        Activity all = deliveries(2);
        deliveryRows(tab(all, 1), 1).get(0).findViewById(R.id.driverDeliveryTypeTV).performClick();
        Activity info = next(LogisticsInformationActivity.class);
        // Only the time changes; the driver stays driver 5.
        pickTime(waitRows(info.getWindow().getDecorView(), R.id.xrvAdsList, R.id.tvContacts, 1).get(0));
        info.findViewById(R.id.tvConfirmLogistics).performClick();
        // The row is expected to change even though the confirmation is answered with 取消.
        dialogClick("取消");
        // The year picked ahead replaces the seeded distribut_time.
        assertFalse("2026-12-20 10:00:00".equals(d.backend.row("dispatches", "id", "1").getString("distribut_time")));
        back(all, info);
        // The row's info view opens the dispatch's operation record.
        deliveryRows(tab(all, 1), 1).get(0).findViewById(R.id.deliveryInfoTV).performClick();
        Activity opr = next(DeliveryOprActivity.class);
        View rec = waitRows(opr.getWindow().getDecorView(), R.id.deliveryOprRecyclerView, R.id.oprNoteTV, 1).get(0);
        // same driver: an edit, not a change of driver
        assertEquals("修改配送信息", text(rec, R.id.oprNoteTV));
    }
}
