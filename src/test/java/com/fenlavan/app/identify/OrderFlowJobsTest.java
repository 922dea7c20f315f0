/*
 * Runs the order jobs end to end under Robolectric. Each test logs a user id into factory one
 * through AppDriver and opens the 订单 tab on a status tab. It then clicks rows, dialogs and the
 * screens they start, and checks toasts, shown views and the rows in driver.backend. Screen
 * results are handed back explicitly with receiveResult or AppDriver.sendResult. Asynchronous
 * loads are awaited by polling with AppDriver.waitFor. The helpers at the end find shown views by
 * text or id and walk up from a shown order number to its list row.
 */
package com.fenlavan.app.identify;

import static com.fenlavan.app.identify.AppDriver.listRow;
import static com.fenlavan.app.identify.AppDriver.shownTexts;
import static com.fenlavan.app.identify.AppDriver.shownViews;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.activity.order.OrderDetailActivity;
import com.fenlavan.app.identify.activity.order.OrderExportActivity;
import com.fenlavan.app.identify.activity.order.OrderPipelineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Order changes, pipelines, progress, photos, sharing and export (jobs O11-O20), from the role's main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3600dp")
public class OrderFlowJobsTest {
    /**
     * Built fresh in setUp and stopped in tearDown, so no test reuses another's driver, screens or
     * backend state.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        // Storage is cleared before the driver is built, so a login or cache left by an earlier
        // test cannot leak into this one.
        AppDriver.clearStorage();
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        // @After runs whether the test passed or failed, so the driver is always stopped.
        driver.stop();
    }

    /** O11: the clerk urges and discards order 1 (a reason is required), then restores it; settling and the deposit. */
    @Test
    public void discardRestoreUrgeSettle() throws Exception {
        // User 3 is the clerk; the row's itemLayout of DD20261201001 on the 未分配 tab starts the
        // order detail.
        Activity detail = openRow(orders("3", "未分配"), "DD20261201001", R.id.itemLayout);
        // The discard button being shown means the detail has finished loading, so the clicks
        // below hit a filled screen.
        assertTrue(AppDriver.waitFor(() -> detail.findViewById(R.id.discardBtn).isShown(), 5000));
        detail.findViewById(R.id.urgeOrderBtn).performClick();
        assertTrue(AppDriver.waitFor(() -> "催单成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Order number DD20261201001 is backend row order_id 1; one urge leaves remind_count at 1.
        assertEquals(1, order("1").getIntValue("remind_count"));

        detail.findViewById(R.id.discardBtn).performClick();
        // A first confirm with no reason picked is refused with a toast and the dialog stays open,
        // so the reason can still be chosen from it.
        confirm();
        assertEquals("请选择作废原因", ShadowToast.getTextOfLatestToast());
        // The first reason button is the one stored as discard_note 客户取消, as the check below
        // shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.discardNotesRB1).performClick();
        confirm();
        assertTrue(AppDriver.waitFor(detail::isFinishing, 5000));
        assertEquals("订单作废成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, order("1").getIntValue("discard"));
        assertEquals("客户取消", order("1").getString("discard_note"));

        // Once discarded, the order lists under 已完成, and its detail relabels the same button to
        // restore it.
        Activity again = openRow(orders("3", "已完成"), "DD20261201001", R.id.itemLayout);
        assertTrue(AppDriver.waitFor(() -> "还原作废订单".equals(text(again, R.id.discardBtn)), 5000));
        again.findViewById(R.id.discardBtn).performClick();
        confirm();
        assertTrue(AppDriver.waitFor(again::isFinishing, 5000));
        assertEquals(0, order("1").getIntValue("discard"));
        // Restoring resets discard to 0 and puts status back to 1.
        assertEquals(1, order("1").getIntValue("status"));

        // settling (type 1) and the deposit (type 2, is_quality 0) are started from the customer's bill lists
        // (CustBillRecyclerViewAdapter, CustBillFinishRecyclerViewAdapter) with these extras
        Activity settle = AppDriver.build(new Intent(driver.app, OrderDetailActivity.class).putExtra("order_id", "3").putExtra("cust_id", "1").putExtra("type", 1));
        assertTrue(AppDriver.waitFor(() -> settle.findViewById(R.id.cfmBtn).isShown(), 5000));
        settle.findViewById(R.id.cfmBtn).performClick();
        confirm();
        assertTrue(AppDriver.waitFor(() -> "已结清".equals(text(settle, R.id.cfmBtn)), 5000));
        assertEquals(200000, order("3").getIntValue("paid"));
        // Type 2 without cust_id opens the deposit mode; confirming changes is_quality of order 3
        // from its earlier value to 1.
        Activity deposit = AppDriver.build(new Intent(driver.app, OrderDetailActivity.class).putExtra("order_id", "3").putExtra("type", 2));
        assertTrue(AppDriver.waitFor(() -> "结清质保金".equals(text(deposit, R.id.cfmBtn)), 5000));
        deposit.findViewById(R.id.cfmBtn).performClick();
        confirm();
        assertTrue(AppDriver.waitFor(() -> "质保金已结清".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(1, order("3").getIntValue("is_quality"));
    }

    /** O12: the clerk edits order 1: notes and a new address (shown name before street), amounts kept. */
    @Test
    public void editOrder() throws Exception {
        // The edit button of the row opens the edit screen; the prefilled remark 白色 shows that the
        // order has loaded.
        Activity edit = openRow(orders("3", "未分配"), "DD20261201001", R.id.editSTV);
        assertTrue(AppDriver.waitFor(() -> "白色".equals(((EditText) edit.findViewById(R.id.et_remark)).getText().toString()), 5000));
        edit.findViewById(R.id.addressRL).performClick();
        // The address row starts a search screen; the test takes that intent from the queue and
        // answers it itself instead of building the screen.
        Intent search = shadowOf(driver.app).getNextStartedActivity();
        shadowOf(edit).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("province", "浙江省")
                .putExtra("city", "杭州市").putExtra("county", "滨江区").putExtra("name", "星光大道")
                .putExtra("address", "江南大道228号").putExtra("adrsDtls", "5楼"));
        // The shown address joins province, city, county, name, address and adrsDtls in that order
        // with no separators.
        assertEquals("浙江省杭州市滨江区星光大道江南大道228号5楼", text(edit, R.id.receiveAddressSTV));
        type(edit, R.id.et_contact, "明总");
        type(edit, R.id.et_remark, "白色，加急");
        tap(edit, R.id.addOrderBtn);
        confirm();
        assertTrue(AppDriver.waitFor(edit::isFinishing, 5000));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JSONObject o = order("1");
        // The picked name is stored as location and the street as distribut_address. total_amount
        // 500000 and quality_time 1 must be unchanged by the edit.
        assertEquals(List.of("白色，加急", "明总", "星光大道", "江南大道228号", "500000", "1"), List.of(o.getString("notes"),
                o.getString("contacts"), o.getString("location"), o.getString("distribut_address"), o.getString("total_amount"), o.getString("quality_time")));
    }

    /** O13: the manager pins and unpins order 2; the clerk deletes a discarded order of theirs. */
    @Test
    public void pinAndDeleteOrder() throws Exception {
        // User 2 is the manager, who sees the pin control on each row.
        Activity main = orders("2", "未完成");
        View top = inRow(main, "DD20261202001", R.id.topTV);
        assertEquals("置顶", ((TextView) top).getText().toString());
        top.performClick();
        assertTrue(AppDriver.waitFor(() -> order("2").getIntValue("is_top") == 1, 5000));
        // The row is looked up again on each poll, because after pinning, the list reloads and the
        // label becomes 取消.
        assertTrue(AppDriver.waitFor(() -> "取消".equals(((TextView) inRow(main, "DD20261202001", R.id.topTV)).getText().toString()), 5000));
        inRow(main, "DD20261202001", R.id.topTV).performClick();
        assertTrue(AppDriver.waitFor(() -> order("2").getIntValue("is_top") == 0, 5000));

        // The backend row is changed before the clerk logs in, so the list loads order 1 as
        // discarded and finished, with its delete control.
        order("1").fluentPut("discard", 1).fluentPut("status", 3).fluentPut("discard_time", "2026-12-05 10:00:00");
        Activity clerk = orders("3", "已完成");
        inRow(clerk, "DD20261201001", R.id.delOrderLL).performClick();
        confirm();
        // Deleting removes the backend row, so order("1") returns null; the row then also leaves
        // the shown list.
        assertTrue(AppDriver.waitFor(() -> order("1") == null, 5000));
        assertTrue(AppDriver.waitFor(() -> !shownTexts(clerk, R.id.orderNumTV).contains("订单号：DD20261201001"), 5000));
    }

    /** O14: the manager sets up order 1: worker, pipeline, save; the picker gets back "id;name". */
    @Test
    public void setUpOrderPipeline() throws Exception {
        // On an unassigned order, the progress button opens the manager's pipeline set-up screen.
        Activity pipe = openRow(orders("2", "未分配"), "DD20261201001", R.id.progressSTV);
        assertTrue(AppDriver.waitFor(() -> !shownViews(pipe, R.id.btn_next).isEmpty(), 5000));
        shownViews(pipe, R.id.joinMemberRL).get(0).performClick();
        Activity members = driver.next(5000);
        // The member picker loads asynchronously, so the wait is for the worker's name to appear
        // before clicking it.
        assertTrue(AppDriver.waitFor(() -> find(members.getWindow().getDecorView(), "赵工人") != null, 5000));
        click(members.getWindow().getDecorView(), "赵工人");
        members.findViewById(R.id.textButton).performClick();
        returnResult(members, pipe);
        assertEquals("赵工人", text(pipe, R.id.joinMemberTV));
        shownViews(pipe, R.id.joinMemberRL).get(0).performClick();
        // Reopening the picker shows what the set-up screen now holds: one entry of user id 4 and
        // name 赵工人.
        Intent again = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(List.of("4;赵工人"), again.getStringArrayListExtra("joinMembers"));

        // Opens the template list; checking its first template and confirming finishes that list
        // with the chosen pipeline.
        shownViews(pipe, R.id.editPipeLineSTV).get(0).performClick();
        Activity all = driver.next(5000);
        assertTrue(AppDriver.waitFor(() -> !shownViews(all, R.id.pipelineNameCB).isEmpty(), 5000));
        ((CompoundButton) shownViews(all, R.id.pipelineNameCB).get(0)).setChecked(true);
        confirm();
        returnResult(all, pipe);
        shownViews(pipe, R.id.btn_next).get(0).performClick();
        assertTrue(AppDriver.waitFor(pipe::isFinishing, 5000));
        assertEquals("订单配置流水线成功", ShadowToast.getTextOfLatestToast());
        JSONObject o = order("1");
        // Saving moves the order to status 2 and copies worker id 4 and the template's three node
        // names into its first product.
        assertEquals(2, o.getIntValue("status"));
        JSONObject c = o.getJSONArray("order_content").getJSONObject(0);
        assertEquals(List.of("4"), c.getJSONArray("workusers").toJavaList(String.class));
        assertEquals(List.of("开料", "组装", "发货"), names(c.getJSONArray("node_list")));
    }

    /** O14: the detail of an unassigned order offers the manager the pipeline set-up. */
    @Test
    public void orderDetailLeadsTheManagerToThePipeline() throws Exception {
        // For the manager, the detail of an unassigned order shows the set-up button, which starts
        // OrderPipelineActivity.
        Activity detail = openRow(orders("2", "未分配"), "DD20261201001", R.id.itemLayout);
        assertTrue(AppDriver.waitFor(() -> !shownViews(detail, R.id.setPipelineBtn).isEmpty(), 5000));
        shownViews(detail, R.id.setPipelineBtn).get(0).performClick();
        assertEquals(OrderPipelineActivity.class, driver.next(5000).getClass());
    }

    /** O15: the manager creates, edits and deletes a pipeline template. */
    @Test
    public void managePipelineTemplates() throws Exception {
        Activity main = orders("2", "未分配");
        // The title's right button opens a popup whose pipeline item leads to the template list,
        // holding only 标准流水线 at first.
        main.findViewById(R.id.rightButton).performClick();
        shadowOf(driver.app).getLatestPopupWindow().getContentView().findViewById(R.id.setPipelineTV).performClick();
        Activity all = driver.next(5000);
        assertTrue(AppDriver.waitFor(() -> shownTexts(all, R.id.pipelineNameTV).equals(List.of("标准流水线")), 5000));
        tap(all, R.id.btn_addPipeline);
        Activity create = driver.next(5000);
        // A new template starts with three node fields and the default name 流水线2.
        assertTrue(AppDriver.waitFor(() -> shownViews(create, R.id.et_pipenode_name).size() == 3, 5000));
        assertEquals("流水线2", ((EditText) create.findViewById(R.id.pipelineNameET)).getText().toString());
        // Adding a step appends a fourth field, index 3, which gets 发货.
        tap(create, R.id.tv_add_new_step);
        ((EditText) shownViews(create, R.id.et_pipenode_name).get(3)).setText("发货");
        create.findViewById(R.id.textButton).performClick();
        confirm();
        assertTrue(AppDriver.waitFor(create::isFinishing, 5000));
        // The saved template keeps the three default nodes 开料, 封边 and 打孔 ahead of the added 发货.
        assertEquals(List.of("开料", "封边", "打孔", "发货"), names(driver.backend.row("pipelines", "pipeline_name", "流水线2").getJSONArray("pipeline_list")));
        returnResult(create, all);
        assertTrue(AppDriver.waitFor(() -> shownTexts(all, R.id.pipelineNameTV).size() == 2, 5000));

        // Index 1 is the second row, the template just created.
        shownViews(all, R.id.tv_edit).get(1).performClick();
        Activity edit = driver.next(5000);
        type(edit, R.id.pipelineNameET, "柜体线");
        edit.findViewById(R.id.textButton).performClick();
        confirm();
        assertTrue(AppDriver.waitFor(edit::isFinishing, 5000));
        returnResult(edit, all);
        assertTrue(AppDriver.waitFor(() -> shownTexts(all, R.id.pipelineNameTV).contains("柜体线"), 5000));
        // Index 0 is 标准流水线, pipeline_id 1; after deleting it, only the renamed 柜体线 is left.
        shownViews(all, R.id.tv_delete).get(0).performClick();
        confirm();
        assertTrue(AppDriver.waitFor(() -> shownTexts(all, R.id.pipelineNameTV).equals(List.of("柜体线")), 5000));
        assertNull(driver.backend.row("pipelines", "pipeline_id", "1"));
    }

    /** O16: the worker finishes the current node of order 2 with a photo; the stand-in keeps and serves it. */
    @Test
    public void workerFinishesNodeWithPhoto() throws Exception {
        // User 4 is the worker; the progress list of order 2 shows 组装 as its current node.
        Activity list = openRow(orders("4", "未完成"), "DD20261202001", R.id.progressSTV);
        assertTrue(AppDriver.waitFor(() -> "组装".equals(text(list, R.id.tv_current)), 5000));
        list.findViewById(R.id.tv_takePhoto).performClick();
        // The take-photo view starts the image picker, answered with one PNG; confirm then uploads
        // it and finishes the node.
        pickPhotos(list, 1);
        confirm();
        // The upload and the move to the next node take longer, so this wait is 8000 ms.
        assertTrue(AppDriver.waitFor(() -> "发货".equals(text(list, R.id.tv_current)), 8000));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // Node 2 of order 2 is 组装, now status 1. Its stored image URL must resolve to bytes in the
        // backend's file store.
        JSONObject node = node("2", "2");
        assertEquals(1, node.getIntValue("node_status"));
        String url = node.getJSONArray("images").getJSONObject(0).getString("work_image");
        assertNotNull(driver.backend.file(url));
        // Once the node is finished, the worker's take-photo control is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.tv_takePhoto).getVisibility());
    }

    /** O17: the manager adds and deletes a node, adds a worker, finishes a node, ships with photos: the order is done. */
    @Test
    public void nodeDetailEditFinishAndShip() throws Exception {
        // A second worker, user 21 with role 4 in factory 1, is added before login so the member
        // picker lists him.
        driver.backend.table("users").add(new JSONObject().fluentPut("user_id", "21").fluentPut("user_name", "孙工人"));
        driver.backend.table("members").add(new JSONObject().fluentPut("user_id", "21").fluentPut("factory_id", "1").fluentPut("role_id", "4"));
        Activity d = progressDetail("2", "未完成", "DD20261202001");
        assertTrue(AppDriver.waitFor(() -> shownTexts(d, R.id.tv_step_name).size() == 3, 5000));
        // The title button switches node editing on, showing the insert and delete buttons; the
        // second press leaves it.
        d.findViewById(R.id.textButton).performClick();
        AppDriver.settle(100);
        // The first insert button adds a node, named 质检 in the dialog, which lands between 组装 and
        // 发货.
        shownViews(d, R.id.insertBtn).get(0).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_productTypeName)).setText("质检");
        confirm();
        assertTrue(AppDriver.waitFor(() -> shownTexts(d, R.id.tv_step_name).equals(List.of("开料", "组装", "质检", "发货")), 5000));
        // The second shown delete button removes 质检 again, as the list check shows.
        shownViews(d, R.id.deleteBtn).get(1).performClick();
        confirm();
        assertTrue(AppDriver.waitFor(() -> shownTexts(d, R.id.tv_step_name).equals(List.of("开料", "组装", "发货")), 5000));
        d.findViewById(R.id.textButton).performClick();
        AppDriver.settle(100);

        d.findViewById(R.id.joinMemberTV).performClick();
        Activity members = driver.next(5000);
        assertTrue(AppDriver.waitFor(() -> find(members.getWindow().getDecorView(), "孙工人") != null, 5000));
        click(members.getWindow().getDecorView(), "孙工人");
        members.findViewById(R.id.textButton).performClick();
        returnResult(members, d);
        // The picked worker is appended, so workusers reads 4 then 21 and the label joins both
        // names with 、.
        assertEquals(List.of("4", "21"), order("2").getJSONArray("order_content").getJSONObject(0).getJSONArray("workusers").toJavaList(String.class));
        assertTrue(AppDriver.waitFor(() -> "赵工人、孙工人".equals(text(d, R.id.joinMemberTV)), 5000));

        // On 组装, the no-photo control plus confirm finishes node 2 without an image.
        stepRow(d, "组装").findViewById(R.id.tv_noPhoto).performClick();
        confirm();
        assertTrue(AppDriver.waitFor(() -> node("2", "2").getIntValue("node_status") == 1, 5000));
        AppDriver.settle(300);
        // On 发货, the same control starts the image picker; two PNGs are uploaded to node 3.
        stepRow(d, "发货").findViewById(R.id.tv_noPhoto).performClick();
        pickPhotos(d, 2);
        confirm();
        assertTrue(AppDriver.waitFor(() -> node("2", "3").getJSONArray("images").size() == 2, 8000));
        AppDriver.settle(300);
        // The take-photo control on 发货 with confirm ships the order: status 3, finish_time set,
        // and the progress reads 100%.
        stepRow(d, "发货").findViewById(R.id.tv_takePhoto).performClick();
        confirm();
        assertTrue(AppDriver.waitFor(() -> order("2").getIntValue("status") == 3, 5000));
        assertNotNull(order("2").getString("finish_time"));
        assertTrue(AppDriver.waitFor(() -> "100%".equals(text(d, R.id.tv_percent)), 5000));
    }

    /** O18: on finished order 3 the worker opens the node's photos and deletes their own (finish_time is sent). */
    @Test
    public void viewAndDeleteNodePhoto() throws Exception {
        // Node 4 of order 3 gets three workers with images before login, so the photo screen has
        // three labelled images.
        JSONArray workers = node("3", "4").getJSONArray("work_userlist");
        // The image URLs point at the backend host's /files/guide files, which the backend serves.
        String files = backend.Backend.HOST + "/files/guide";
        workers.getJSONObject(0).put("work_userImage", files + "2.png");
        workers.add(new JSONObject().fluentPut("work_userId", "6").fluentPut("work_userName", "仓管").fluentPut("work_userImage", files + "1.png"));
        workers.add(new JSONObject().fluentPut("work_userId", "7").fluentPut("work_userName", "计件").fluentPut("work_userImage", files + "3.png"));
        Activity d = progressDetail("4", "已完成", "DD20261203001");
        assertTrue(AppDriver.waitFor(() -> !shownViews(d, R.id.iv_more).isEmpty(), 5000));
        shownViews(d, R.id.iv_more).get(0).performClick();
        Activity photos = driver.next(5000);
        assertTrue(AppDriver.waitFor(() -> shownTexts(photos, R.id.tv_label).size() == 3, 5000));
        shownViews(photos, R.id.iv).get(0).performClick();
        Activity view = driver.next(5000);
        // The viewer opened from the first image shows 删除 in its title button.
        assertEquals("删除", text(view, R.id.textButton));
        view.findViewById(R.id.textButton).performClick();
        assertTrue(AppDriver.waitFor(view::isFinishing, 5000));
        assertEquals("删除图片成功", ShadowToast.getTextOfLatestToast());
        // Deleting clears the first worker's image to an empty string; the order stays finished
        // with status 3.
        assertEquals("", node("3", "4").getJSONArray("work_userlist").getJSONObject(0).getString("work_userImage"));
        assertEquals(3, order("3").getIntValue("status"));
    }

    /** O19: the boss shares two photos of finished order 3. */
    @Test
    public void shareFinishedOrderPhotos() throws Exception {
        // User 1 is the boss; the share icon opens the finished orders, here only DD20261203001.
        Activity main = driver.autoLoginInFactoryOne("1");
        main.findViewById(R.id.iv_boss_share).performClick();
        Activity finished = driver.next(5000);
        assertTrue(AppDriver.waitFor(() -> shownTexts(finished, R.id.orderNumTV).equals(List.of("订单号：DD20261203001")), 5000));
        // listRow climbs from the order number text to its row, whose itemLayout opens the order's
        // images.
        listRow(shownViews(finished, R.id.orderNumTV).get(0)).findViewById(R.id.itemLayout).performClick();
        Activity images = driver.next(5000);
        assertTrue(AppDriver.waitFor(() -> shownViews(images, R.id.imageView).size() == 2, 5000));
        // The title button turns on selection, showing a check box on each image.
        images.findViewById(R.id.textButton).performClick();
        AppDriver.settle(100);
        for (View v : shownViews(images, R.id.selectImage)) ((CompoundButton) v).setChecked(true);
        // Registers a package under this name with the shadow package manager, so the share step
        // finds it installed.
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(driver.app.getPackageManager()).installPackage(wechat);
        images.findViewById(R.id.shareTV).performClick();
        // The started intent lists the URLs of the two checked images; the first ends in
        // guide2.png.
        Intent share = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(2, share.getStringArrayListExtra("urls").size());
        assertTrue(share.getStringArrayListExtra("urls").get(0).endsWith("/files/guide2.png"));
        // Builds the screen the share intent names and polls picLayout for image views with no id,
        // one per URL. The list is cleared on each poll so counts do not add up across polls.
        Activity pic = AppDriver.build(share);
        List<View> photos = new ArrayList<>();
        assertTrue(AppDriver.waitFor(() -> {
            photos.clear();
            collect(pic.findViewById(R.id.picLayout), v -> v instanceof android.widget.ImageView && v.getId() == View.NO_ID, photos);
            return photos.size() == 2;
        }, 5000));
    }

    /** O20: export (its button stays hidden, so the screen is started directly): the URL serves a CSV of the range. */
    @Test
    public void exportOrders() throws Exception {
        // User 3 logs in first so the export screen has a session; the screen itself is built
        // directly from an intent.
        driver.autoLoginInFactoryOne("3");
        Activity export = AppDriver.build(new Intent(driver.app, OrderExportActivity.class));
        // Month 11 is December, so the range runs from 2026-12-02 to 2026-12-03.
        pickDate(export, R.id.beginDateSTV, 2026, 11, 2);
        pickDate(export, R.id.endDateSTV, 2026, 11, 3);
        export.findViewById(R.id.cfmBtn).performClick();
        Activity url = driver.next(5000);
        String link = text(url, R.id.excelUrlTV);
        String csv = new String(driver.backend.file(link), "UTF-8");
        // The CSV must hold the two orders in the range and leave out DD20261201001.
        assertTrue(csv.contains("DD20261202001") && csv.contains("DD20261203001") && !csv.contains("DD20261201001"));
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject order(String id) {
        // Returns the backend row with this order_id, or null once it is gone, as the delete check
        // relies on.
        return driver.backend.row("orders", "order_id", id);
    }

    /**
     * Walks every product of order_content, then its node_list, and returns the first node with
     * this node_id, or null. The order row must exist.
     */
    private JSONObject node(String orderId, String nodeId) {
        for (Object c : order(orderId).getJSONArray("order_content")) {
            for (Object n : ((JSONObject) c).getJSONArray("node_list")) {
                if (nodeId.equals(((JSONObject) n).getString("node_id"))) return (JSONObject) n;
            }
        }
        return null;
    }

    /**
     * Collects item_name values in the array's order, so comparisons also check the order of
     * nodes.
     */
    private static List<String> names(JSONArray nodes) {
        List<String> out = new ArrayList<>();
        for (Object n : nodes) out.add(((JSONObject) n).getString("item_name"));
        return out;
    }

    /** The main screen's 订单 tab, on one status tab, with its rows loaded. */
    private Activity orders(String user, String tab) throws Exception {
        // Logs in the given user id, then switches to the 订单 tab and the given status tab.
        Activity main = driver.autoLoginInFactoryOne(user);
        click(main.getWindow().getDecorView(), "订单");
        // Gives the tab time to show its status tabs before one of them is clicked by text.
        AppDriver.settle(300);
        click(main.getWindow().getDecorView(), tab);
        // Waits for at least one shown order number, so the chosen tab must hold rows or the
        // helper fails.
        assertTrue(AppDriver.waitFor(() -> !shownTexts(main, R.id.orderNumTV).isEmpty(), 5000));
        return main;
    }

    /** Clicks a view of the list row of this order and builds the screen it starts. */
    private Activity openRow(Activity list, String orderNum, int id) throws Exception {
        // Clicks the given view in the row, then takes the screen that click started; null fails
        // here.
        inRow(list, orderNum, id).performClick();
        Activity next = driver.next(5000);
        assertNotNull(next);
        AppDriver.settle(300);
        return next;
    }

    /** The order's 项目进程 (row button) → the first product's 查看详情: the node detail screen. */
    private Activity progressDetail(String user, String tab, String orderNum) throws Exception {
        // Opens the order's progress list, waits for its detail buttons, and opens the first one.
        Activity list = openRow(orders(user, tab), orderNum, R.id.progressSTV);
        assertTrue(AppDriver.waitFor(() -> !shownViews(list, R.id.checkDetailSTV).isEmpty(), 5000));
        list.findViewById(R.id.checkDetailSTV).performClick();
        return driver.next(5000);
    }

    /**
     * Throws AssertionError when no shown step has this exact name.
     */
    private static View stepRow(Activity a, String step) {
        for (View v : shownViews(a, R.id.tv_step_name)) if (((TextView) v).getText().toString().equals(step)) return listRow(v);
        throw new AssertionError("no step " + step);
    }

    /**
     * Polls the shown order numbers for up to 5000 ms. If the number shows twice, the last match
     * wins.
     */
    private static View inRow(Activity list, String orderNum, int id) {
        // A one-slot array lets the lambda hand the match out.
        View[] found = new View[1];
        AppDriver.waitFor(() -> {
            for (View v : shownViews(list, R.id.orderNumTV)) {
                if (((TextView) v).getText().toString().equals("订单号：" + orderNum)) found[0] = listRow(v).findViewById(id);
            }
            return found[0] != null;
        }, 5000);
        // The waitFor result is ignored, so this assertion is what fails the test when no row
        // matches.
        assertNotNull("no row " + orderNum, found[0]);
        return found[0];
    }

    /** Clicks a button whose listener xUtils bound (@Event): it drops a click within 300 ms of the last one. */
    private static void tap(Activity a, int id) throws InterruptedException {
        // 350 ms is past the 300 ms window, so the click is not dropped as a repeat of the
        // previous one.
        Thread.sleep(350);
        a.findViewById(id).performClick();
        AppDriver.settle(100);
    }

    /** Answers the image picker the screen started with N small PNG files. */
    private void pickPhotos(Activity a, int n) throws Exception {
        // Takes the next started intent, so the picker must be the latest screen started and not
        // yet taken.
        Intent picker = shadowOf(driver.app).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Each photo is a real 8 by 8 PNG temp file, so the screen can decode and upload it.
            File f = File.createTempFile("photo", ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(f.getAbsolutePath());
        }
        // The paths go back under select_result.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        AppDriver.settle(300);
    }

    /** Picks a date in the date dialog the field opens (month 0-based, as DatePicker takes it). */
    private static void pickDate(Activity a, int id, int year, int month, int day) {
        a.findViewById(id).performClick();
        AppDriver.settle(100);
        // The dialog is cast to AlertDialog so its positive button can be pressed.
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        List<View> pickers = new ArrayList<>();
        collect(d.getWindow().getDecorView(), v -> v instanceof DatePicker, pickers);
        ((DatePicker) pickers.get(0)).updateDate(year, month, day);
        d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(100);
    }

    private static void confirm() {
        // Clicks the 確定-less text 确定 in the current dialog, then lets the follow-up work run.
        click(AppDriver.dialogView(), "确定");
        AppDriver.settle(200);
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    private static void returnResult(Activity from, Activity to) {
        // The result is sent only after the source screen calls finish, so it carries the data set
        // at that point.
        assertTrue(AppDriver.waitFor(from::isFinishing, 5000));
        AppDriver.sendResult(from, to);
        AppDriver.settle(300);
    }

    private static void type(Activity a, int id, String text) {
        AppDriver.type(a, id, text);
        AppDriver.settle(50);
    }

    private static String text(Activity a, int id) {
        // The view must be a TextView, or the cast fails.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the shown view with this text, or its nearest clickable parent. */
    private static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        AppDriver.settle(100);
    }

    private static View find(View v, String text) {
        // Depth-first in child order; matches only shown TextViews, with the text trimmed, and
        // returns the first hit.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString().trim())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static void collect(View v, java.util.function.Predicate<View> p, List<View> out) {
        // Pre-order walk that tests the root too and adds every match to out, without clearing out
        // first.
        if (p.test(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), p, out);
        }
    }
}
