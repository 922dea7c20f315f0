/*
 * Shows one order's details, fetched from the "getOrder" service, and lets the user act on it:
 * void it or restore it, send a reminder, settle the order or its quality deposit, or open
 * pipeline setup. onCreateViewLazy reads the arguments and the stored role, and initView binds
 * views and wires buttons by role and page type. onResumeLazy then calls loadOrder, which stores
 * the parsed entity in order, sets discard and order_status, and fills the views. The click
 * handlers later read those fields. Each action posts to a named service through
 * HttpUtil.callService, shows a loading view, and removes it in onFinished.
 */
package com.fenlavan.app.identify.activity.fragment.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.fragment.BaseFragment;
import com.fenlavan.app.identify.activity.order.OrderDetailActivity;
import com.fenlavan.app.identify.activity.order.OrderPipelineActivity;
import com.fenlavan.app.identify.adapter.MyImageRvAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.OrderDetailEntity;
import com.fenlavan.app.identify.util.DateFormat;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.view.NoScrollListView;
import com.fenlavan.app.library.FancyButton;
import com.fenlavan.app.library.SuperTextView;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class OrderDetailFragment extends BaseFragment {

    /**
     * Header text views filled by loadOrder; the customer name falls back to "无" when blank.
     */
    private TextView custNameTV;//企业名称
    private TextView deliveryDateTV;//交货日期
    private TextView createDateTV;//下单日期
    private TextView isRushTV;//是否加急

    /**
     * orderIdTV shows the order number from getOrder_num rather than order_id. contactsTV and
     * custPhoneTV are replaced by asterisks when role "3" views an order that another user
     * created.
     */
    private TextView orderIdTV;//订单id
    private TextView contactsTV;//下单联系人
    private TextView custPhoneTV;//企业电话
    private TextView receiveAddressTV;//收货地址

    /**
     * Money views: each amount goes through Utils.currencyFormatToYuan with "元" appended, and
     * qualityTimeTV shows "无质保" when the quality period is zero.
     */
    private TextView advanceTV;//预付款
    private TextView totalAmountTV;//货款总额
    private TextView qualityTV;//质保金
    private TextView qualityTimeTV;//质保时长

    private TextView notesTV;//留言
    private TextView discardNotesTV;//作废订单的原因
    /**
     * Filled by a new MyAdapter on every successful load, so the product rows always match the
     * latest response.
     */
    private NoScrollListView nslv_ProData;//产品列表

    /**
     * One button with two jobs: it voids the order when discard is not 1 and restores it when
     * discard is 1.
     */
    private FancyButton discardBtn;//作废订单
    private FancyButton urgeOrderBtn;//催单
    private FancyButton cfmBtn;//结清订单
    private FancyButton setPipelineBtn;//设置流水线

    /**
     * Both layouts are hidden in initView for role ids "2", "4" and "5", and nothing makes them
     * visible again.
     */
    private LinearLayout hideInfoLayout;//显示联系人和联系电话
    private LinearLayout hideMoneyLayout;//显示交货日期和付款方式

    /**
     * Hidden when getOrder fails or returns no entity, leaving an empty page.
     */
    private LinearLayout orderDetailLayout;//订单详情布局
    /**
     * Its visibility is decided again on every load, first by role, type and status, then for role
     * "3" by whether the viewer created the order.
     */
    private LinearLayout btnLayout;//按钮布局
    private LinearLayout discardLayout;//作废订单布局

    /**
     * Sent with every service call. The pipeline screen opens only when Utils.isNull reports it as
     * set.
     */
    private String order_id="";//订单id
    /**
     * Read only by finalStatement, which sends it as the customer id.
     */
    private String cust_id="";//企业id
    /**
     * For role "3", type picks the cfmBtn behaviour (1 settles the order, 2 settles the quality
     * deposit). The action button row can only pass the first check in loadOrder when type is 0.
     */
    private int type=0;//0是订子账户主账户，1是订单管理，2是结清管理
    /**
     * Read only once, in initView when type is 2. A successful payQuality updates the button
     * directly and does not change this field.
     */
    private int is_quality=0;//是否结清质保金  0未结清，1已结清
    /**
     * Both values are set by the radio listener in discard() and cleared when that dialog is
     * cancelled. A non-empty discardNotes is what allows the void request to be sent.
     */
    private String discardCode="";//作废订单原因代码
    private String discardNotes="";//作废订单原因
    /**
     * Read from local storage before initView. loadOrder reads the same key again into a local
     * variable of the same name.
     */
    private String role_id;//角色id
    /**
     * Copied from order.getDiscard() on each load. Until the first load it is 0, so a click on
     * discardBtn opens the void dialog.
     */
    private int discard;
    /**
     * Null until getOrder succeeds, and reassigned on every load. The settle handler checks it for
     * null, and discard() reads getAdvance from it.
     */
    private OrderDetailEntity order;
    /**
     * Starts at 0, so the pipeline button is hidden in initView and only appears after loadOrder
     * sees status 1.
     */
    private int order_status=0;

    //作废订单原因
    private RadioGroup discardNotesRG;
    /**
     * Rebound each time discard() inflates a new dialog view, so they always refer to the dialog
     * currently open.
     */
    private RadioButton discardNotesRB1;
    private RadioButton discardNotesRB2;
    private RadioButton discardNotesRB3;
    private RadioButton discardNotesRB4;






    /**
     * Arguments and role_id must be read before initView, because initView branches on role_id,
     * type and is_quality. setContentView must come before it, because initView looks up views
     * from that layout.
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_orderdetail);
        order_id=getArguments().getString("order_id");
        cust_id=getArguments().getString("cust_id");
        type=getArguments().getInt("type");
        is_quality=getArguments().getInt("is_quality");
        // With the default "", no role check matches: contact and money sections stay visible and
        // cfmBtn is hidden.
        role_id=mLocalStorage.getString("role_id","");
        initView();
    }

    /**
     * Reloads on every lazy resume, so the page is refetched each time, for example after the
     * pipeline activity returns.
     */
    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        loadOrder();
    }

    private void initView() {
        hideInfoLayout=(LinearLayout)findViewById(R.id.hideInfoLayout);
        hideMoneyLayout=(LinearLayout)findViewById(R.id.hideMoneyLayout);
        orderDetailLayout=(LinearLayout)findViewById(R.id.orderDetailLayout);
        custNameTV=(TextView)findViewById(R.id.custNameTV);
        nslv_ProData=(NoScrollListView)findViewById(R.id.nslv_ProData);
        deliveryDateTV=(TextView)findViewById(R.id.deliveryDateTV);
        createDateTV=(TextView)findViewById(R.id.createDateTV);
        isRushTV=(TextView)findViewById(R.id.isRushTV);
        orderIdTV=(TextView)findViewById(R.id.orderIdTV);
        contactsTV=(TextView)findViewById(R.id.contactsTV);
        custPhoneTV=(TextView)findViewById(R.id.custPhoneTV);
        receiveAddressTV=(TextView)findViewById(R.id.receiveAddressTV);
        advanceTV=(TextView)findViewById(R.id.advanceTV);
        totalAmountTV=(TextView)findViewById(R.id.totalAmountTV);
        qualityTV=(TextView)findViewById(R.id.qualityTV);
        qualityTimeTV=(TextView)findViewById(R.id.qualityTimeTV);
        notesTV=(TextView)findViewById(R.id.notesTV);
        btnLayout=(LinearLayout)findViewById(R.id.btnLayout);
        discardLayout=(LinearLayout)findViewById(R.id.discardLayout);
        discardNotesTV=(TextView)findViewById(R.id.discardNotesTV);
        discardBtn=(FancyButton)findViewById(R.id.discardBtn);
        urgeOrderBtn=(FancyButton)findViewById(R.id.urgeOrderBtn);
        setPipelineBtn=(FancyButton)findViewById(R.id.setPipelineBtn);
        cfmBtn=(FancyButton)findViewById(R.id.cfmBtn);

        // Role ids are compared as strings; any other value, including "", leaves these sections
        // shown.
        if ("2".equals(role_id) || "4".equals(role_id) || "5".equals(role_id)){
            //这些角色隐藏联系人和金额信息
            hideInfoLayout.setVisibility(View.GONE);
            hideMoneyLayout.setVisibility(View.GONE);
        }
        // Only role "2" gets a listener on the pipeline button. For other roles it keeps the
        // visibility set in the layout.
        if ("2".equals(role_id)) {
            //待确认状态下显示设置流水线按钮，并给按钮设置点击事件
            setPipelineBtn.setVisibility(order_status == 1 ? View.VISIBLE : View.GONE);
            setPipelineBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( ! Utils.isNull(order_id)) {
                        openPipeline(order_id);
                    }
                }
            });
        }
        // Only role "3" can see cfmBtn, and then only for type 1 or 2; every other combination
        // sets it to GONE.
        if (!"3".equals(role_id)){
            //其他角色不能结清订单
            cfmBtn.setVisibility(View.GONE);
        }else {
            if (type==1){
                //订单管理下的详细页面，需要显示
                cfmBtn.setVisibility(View.VISIBLE);
                //订单详情加载后才可结清，未加载时提示操作失败
                cfmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The order must have loaded before settling. If the click comes before
                        // getOrder succeeds, or after it returned nothing, only a failure toast is
                        // shown.
                        if (order!=null){
                            AlertDialog.showDialog(getActivity(), "提示"
                                    , "确认结清订单吗？", "取消", "确定", new AlertDialogListener() {
                                        @Override
                                        public void onFirst(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                        @Override
                                        public void onSecond(DialogInterface dialog) {
                                            finalStatement();
                                        }
                                    });
                        }else {
                            toast("非常抱歉，操作失败");
                        }

                    }
                });
            }else if (type==2){
                //结清管理下的详细页面，需要显示
                cfmBtn.setVisibility(View.VISIBLE);
                if (is_quality==0){
                    //未结清
                    cfmBtn.setText("结清质保金");
                    // The listener is wired only while is_quality is 0. After a successful
                    // payQuality the button is disabled, so a second request cannot start from
                    // this page.
                    cfmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.showDialog(getActivity(), "提示"
                                    , "确认结清质保金吗？", "取消", "确定", new AlertDialogListener() {
                                        @Override
                                        public void onFirst(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onSecond(DialogInterface dialog) {
                                            payQuality();
                                        }
                                    });
                        }
                    });
                }else {
                    //已结清
                    cfmBtn.setEnabled(false);
                    // Matches the state payQuality sets on success, so an already-settled deposit
                    // looks the same as one settled just now.
                    cfmBtn.setText("已结清");
                    cfmBtn.setDisableBackgroundColor(ContextCompat.getColor(getContext(),R.color.gray));
                }
            }else {
                //其他页面均不需要显示
                cfmBtn.setVisibility(View.GONE);
            }
        }
        // discard is read at click time, so the choice between restore and void follows the most
        // recent load.
        discardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (discard == 1) {
                    cancleDiscard();
                } else {
                    discard();
                }
            }
        });
        urgeOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remindOrder();
            }
        });
    }

    /**
     * Asks for confirmation; only the second button goes on to cancle(), and the first just
     * dismisses.
     */
    private void cancleDiscard() {
        AlertDialog.showDialog(getActivity(), "提示"
                , "确认还原作废订单吗？", "取消", "确定", new AlertDialogListener() {
                    @Override
                    public void onFirst(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                    @Override
                    public void onSecond(DialogInterface dialog) {
                        cancle();
                    }
                });
    }

    /**
     * Posts to the same "orderDiscard" service as voiding, with cancle_discard set to "1" to ask
     * for a restore instead.
     */
    private void cancle() {
        //显示加载框
        showDialogLoadView();
        //接口需要传入参数
        Map<String, Object> params=new HashMap<String, Object>();
        params.put("order_id",order_id);
        params.put("role_id",role_id);
        params.put("cancle_discard", "1");
        // factory_id comes from local storage and is "" when nothing is stored.
        params.put("factory_id", mLocalStorage.getString("factory_id", ""));
        HttpUtil.callService(getActivity(), "orderDiscard", params, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(getActivity(),result)){
                    toast("订单还原成功");
                    // RESULT_OK is set on the host activity before it finishes, so whoever started
                    // it is told the order changed.
                    getActivity().setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
            }
        });

    }

    /**
     * 打开流水线设置
     *
     * @param order_id
     */
    private void openPipeline(String order_id) {
        // Starts the pipeline screen through the host activity with request code 105. The result
        // therefore returns to the activity's onActivityResult, not to this fragment.
        Bundle bundle = new Bundle();
        bundle.putString("order_id", order_id);
        Intent intent = new Intent();
        intent.setClass(activity, OrderPipelineActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 105);
    }

    /**
     * Sends only order_id. On success the button is disabled and greyed the same way initView
     * shows a deposit that is already settled.
     */
    private void payQuality() {
        //显示加载框
        showDialogLoadView();
        //接口需要传入参数
        Map<String,Object> paramMap=new HashMap<String,Object>();
        paramMap.put("order_id",order_id);//订单id
        HttpUtil.callService(getContext(), "payQuality", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(getContext(),result)){
                    toast("质保金已结清");
                    cfmBtn.setEnabled(false);
                    cfmBtn.setText("已结清");
                    cfmBtn.setDisableBackgroundColor(ContextCompat.getColor(getContext(),R.color.gray));
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
            }
        });
    }

    /**
     * 催单功能，调用接口
     */
    private void remindOrder() {
        //显示加载框
        showDialogLoadView();
        //接口需要传入参数
        Map<String,Object> paramMap=new HashMap<String,Object>();
        // Only the order and the factory are sent. A successful reminder shows a toast and changes
        // no state on the page.
        paramMap.put("order_id",order_id);//订单id
        paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));//工厂id
        HttpUtil.callService(getContext(), "remindOrder", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(getContext(),result)){
                    toast("催单成功");
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
            }
        });
    }

    /**
     * 作废订单
     */
    private void discard() {
        //填充弹出框布局
        final View extView = LayoutInflater.from(getActivity()).inflate(R.layout.view_aler_notes, null);
        discardNotesRG = (RadioGroup) extView.findViewById(R.id.discardNotesRG);
        discardNotesRB1 = (RadioButton) extView.findViewById(R.id.discardNotesRB1);
        discardNotesRB2 = (RadioButton) extView.findViewById(R.id.discardNotesRB2);
        discardNotesRB3 = (RadioButton) extView.findViewById(R.id.discardNotesRB3);
        discardNotesRB4 = (RadioButton) extView.findViewById(R.id.discardNotesRB4);
        //未付定金
        if (order.getAdvance() == 0) {
            // The reasons offered depend on the advance: with advance 0, RB2 and RB3 are hidden
            // and RB4 stays; with any other advance, only RB4 is hidden.
            discardNotesRB2.setVisibility(View.GONE);
            discardNotesRB3.setVisibility(View.GONE);
        } else {
            discardNotesRB4.setVisibility(View.GONE);
        }
        // The selected button's tag becomes the reason code and its text the note sent to the
        // server, so every radio button in the layout needs a tag for getTag().toString() to work.
        discardNotesRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //获取选择的对象
                int radioButtonId = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton)extView.findViewById(radioButtonId);
                //获取选择的作废原因的代码
                discardCode = rb.getTag().toString();
                discardNotes = rb.getText().toString();
            }
        });
        // Empty third text and two buttons: "取消" goes to onFirst and "确定" goes to onSecond.
        AlertDialog.showCustomDialog(getActivity(), "选择作废原因", extView
                , "取消", "确定"
                , "", new AlertDialogListener() {
                    @Override
                    public void onFirst(DialogInterface dialog) {
                        // Clearing both fields stops a cancelled choice from being sent the next
                        // time the dialog opens.
                        discardCode = "";
                        discardNotes = "";
                        dialog.dismiss();
                    }

                    @Override
                    public void onSecond(DialogInterface dialog) {
                        // With no reason chosen, the toast is shown and discardBtn.performClick
                        // runs again. Since discard is still not 1, that calls discard() and opens
                        // a fresh dialog.
                        if (Utils.isNull(discardNotes)) {
                            toast("请选择作废原因");
                            discardBtn.performClick();
                        } else {
                            //显示加载框
                            showDialogLoadView();
                            //接口需要传入参数
                            Map<String, Object> params = new HashMap<String, Object>();
                            // Same service as cancle, but with the reason code and note instead of
                            // the cancle_discard flag.
                            params.put("order_id", order_id);
                            params.put("role_id", role_id);
                            params.put("discard_code", discardCode);//作废原因代码
                            params.put("discard_note", discardNotes);//选择作废原因
                            params.put("factory_id", mLocalStorage.getString("factory_id", ""));
                            HttpUtil.callService(getActivity(), "orderDiscard", params, new RequestCallBack() {
                                @Override
                                public void onSuccess(String result) {
                                    super.onSuccess(result);
                                    if (HttpUtil.checkResultToast(getActivity(), result)) {
                                        //作废成功后，按钮改为“还原作废订单”，并显示作废原因
                                        toast("订单作废成功");
                                        // The result is set and the host activity is finished. The
                                        // button text and reason views are then updated on this
                                        // fragment's views.
                                        getActivity().setResult(Activity.RESULT_OK);
                                        discardBtn.setText("还原作废订单");
                                        activity.finish();
                                        discardNotesTV.setText(discardNotes);
                                        discardLayout.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onFinished() {
                                    super.onFinished();
                                    removeLoadView();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Settles the whole order for the customer, showing "正在结清…" while the request runs.
     */
    private void finalStatement() {
        //显示加载框
        showDialogLoadView("正在结清…");
        //接口需要传入参数
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("order_id", order_id);//订单id
        paramMap.put("cust_id", cust_id);//企业id
        HttpUtil.callService(getContext(), "finalStatement", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(getContext(), result)) {
                    JSON.parseObject(result).getString("out");
                    // On success the button is disabled and relabelled, so it cannot be clicked
                    // again on this page.
                    cfmBtn.setEnabled(false);
                    cfmBtn.setText("已结清");
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
            }
        });
    }

    /**
     * Sends order_id and role_id. Every view below is filled only when checkResultToast accepts
     * the result.
     */
    private void loadOrder() {
        showDialogLoadView();
        Map<String,Object> paramMap=new HashMap<String,Object>();
        paramMap.put("order_id",order_id);
        paramMap.put("role_id",role_id);
        HttpUtil.callService(getContext(), "getOrder", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(getContext(), result)){
                    // The "out" field is itself parsed as an OrderDetailEntity. order is replaced
                    // even when parsing yields null, and the settle button relies on that null
                    // check.
                    String outString = JSON.parseObject(result).getString("out");
                    order = JSON.parseObject(outString,OrderDetailEntity.class);
                    if (order!=null){
                        final List<OrderDetailEntity.OrderContentBean> order_content = order.getOrder_content();
                        // order_content may be null; MyAdapter then uses an empty list and the
                        // product list shows no rows.
                        MyAdapter myAdapter = new MyAdapter(order_content);
                        nslv_ProData.setAdapter(myAdapter);
                        deliveryDateTV.setText(DateFormat.formatDateByType(order.getDelivery_date(),5));
                        createDateTV.setText(DateFormat.formatDateByType(order.getSort_time(),12));
                        // Only 0 shows "否"; any other value shows "是".
                        int is_rush = order.getIs_rush();
                        if (is_rush == 0) {
                            isRushTV.setText("否");
                        } else {
                            isRushTV.setText("是");
                        }
                        String notes = order.getNotes();
                        if (Utils.isNull(notes)) {
                            notesTV.setText("无");
                        } else {
                            notesTV.setText(notes);
                        }
                        orderIdTV.setText(order.getOrder_num());
                        if (Utils.isNull(order.getCust_name())) {
                            custNameTV.setText("无");
                        } else {
                            custNameTV.setText(order.getCust_name());
                        }
                        if (Utils.isNull(order.getContacts())) {
                            contactsTV.setText("无");
                        } else {
                            contactsTV.setText(order.getContacts());
                        }
                        if (Utils.isNull(order.getCust_phone())) {
                            custPhoneTV.setText("无");
                        } else {
                            custPhoneTV.setText(order.getCust_phone());
                        }
                        // A non-empty location selects the long address: province, city, county,
                        // location, distribut_address, then detailed_address. Otherwise a
                        // non-blank province gives province, city, county and detailed_address,
                        // and otherwise "无" is shown.
                        if (order.getLocation() != null && ! "".equals(order.getLocation())) {
                            receiveAddressTV.setText(order.getProvince() + order.getCity() + order.getCounty() + order.getLocation() + order.getDistribut_address()+order.getDetailed_address());
                        } else if (!Utils.isNull(order.getProvince())) {
                            receiveAddressTV.setText(order.getProvince() + order.getCity() + order.getCounty() + order.getDetailed_address());
                        } else {
                            receiveAddressTV.setText("无");
                        }

                        // 作废删除
                        discard = order.getDiscard();
                        if (discard == 1) {//已作废的订单，隐藏标题栏按钮
                            // Looks up textButton in the host activity's layout, so the host must
                            // contain a view with that id.
                            activity.findViewById(R.id.textButton).setVisibility(View.GONE);
                        }
                        // Shown first, then narrowed by the role, type and status checks that
                        // follow.
                        btnLayout.setVisibility(View.VISIBLE);//加载到操作按钮

                        order_status = order.getStatus();
                        Log.e("order_status","-------------"+order_status);
                        if ("2".equals(role_id)) {
                            // Re-evaluated now that the status is known. initView could only use
                            // the initial status of 0.
                            setPipelineBtn.setVisibility(order_status == 1 ? View.VISIBLE : View.GONE);
                        }
                        // Example: role "1", type 0, status 2 shows the row and leaves both
                        // buttons as they are. Status 3 with discard 0 hides both buttons inside
                        // the visible row. Type 1 or 2 hides the row.
                        if (("3".equals(role_id)||"1".equals(role_id)) && type == 0 && (order_status == 1 || order_status == 2 || order_status == 3)) {
                            btnLayout.setVisibility(View.VISIBLE);
                            //作废或还原作废按钮
                            if (order_status==3){
                                //discard=0，未作废，隐藏按钮；discard=1，作废，显示还原作废，点击后还原
                                if (discard==1){
                                    discardBtn.setVisibility(View.VISIBLE);
                                    urgeOrderBtn.setVisibility(View.GONE);
                                    discardBtn.setText("还原作废订单");
                                    discardBtn.setBackgroundColor(activity.getResources().getColor(R.color.theme));
                                }else {
                                    discardBtn.setVisibility(View.GONE);
                                    urgeOrderBtn.setVisibility(View.GONE);
                                }
                            }

                        } else {
                            //不显示催单和作废
                            btnLayout.setVisibility(View.GONE);
                        }
                        ((OrderDetailActivity)activity).setPhoneNum(order.getCust_phone());
                        // Advance and quality amounts are passed straight to currencyFormatToYuan.
                        // Only the total goes through longValue first.
                        advanceTV.setText(Utils.currencyFormatToYuan(order.getAdvance())+"元");
                        // longValue drops any fractional part of the total before it is formatted.
                        totalAmountTV.setText(Utils.currencyFormatToYuan(order.getTotal_amount().longValue())+"元");
                        qualityTV.setText(Utils.currencyFormatToYuan(order.getQuality())+"元");
                        // The quality period is shown as a count followed by "年", or "无质保" when it
                        // is 0.
                        if (order.getQuality_time()==0){
                            qualityTimeTV.setText("无质保");
                        }else {
                            qualityTimeTV.setText(order.getQuality_time()+"年");
                        }
                        // The reason layout is only ever made visible here or after a void; a
                        // restored order's layout keeps its earlier visibility until the page is
                        // rebuilt.
                        if (order.getDiscard() == 1) {
                            discardLayout.setVisibility(View.VISIBLE);
                            discardNotesTV.setText(order.getDiscard_note());
                        }


                        // Re-read from storage, with user_id, to compare against the order's
                        // creator.
                        String role_id = mLocalStorage.getString("role_id", "");
                        String user_id=mLocalStorage.getString("user_id","");
                        String create_user = order.getCreate_user();
                        //只有订单创建者本人才显示催单和作废按钮
                        if ("3".equals(role_id)){
                            // For role "3" this overrides the earlier decision. Example: type 1
                            // and an own order hide the row at the first check, and it is shown
                            // again here.
                            if (user_id.equals(create_user)){
                                //同一个账号，显示按钮
                                btnLayout.setVisibility(View.VISIBLE);
                            }else {
                                //查看他人创建的订单详情时，不显示作废和催单
                                btnLayout.setVisibility(View.GONE);
                            }
                        }
                        // Masking happens after the earlier fill, so the asterisks replace both
                        // the real values and the "无" fallback.
                        if ("3".equals(role_id)&&!user_id.equals(create_user)) {
                            //查看他人创建的订单详情，隐藏联系人和电话
                            contactsTV.setText("******");
                            custPhoneTV.setText("******");
                        }
                    }else {
                        //获取不到订单详情数据，显示空界面
                        orderDetailLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the loading view is removed either way.
                super.onFinished();
                removeLoadView();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // orderDetailLayout is checked for null before use, because the error may arrive
                // when the views are not bound.
                super.onError(ex, isOnCallback);
                if (orderDetailLayout!=null){
                    //获取不到订单详情数据，显示空界面
                    orderDetailLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**  产品列表的适配器  */
    private class MyAdapter extends BaseAdapter {
        /**
         * Set in getView before the ViewHolder is built, because the ViewHolder uses it for the
         * images' layout manager.
         */
        private Context mContext;
        private final String[] productName = {"产品一", "产品二", "产品三"};
        private List<OrderDetailEntity.OrderContentBean> list;

        /**
         * A null list becomes an empty LinkedList, so getCount returns 0 instead of failing.
         */
        public MyAdapter(List<OrderDetailEntity.OrderContentBean> order_content) {
            if (order_content != null) {
                list = order_content;
            } else {
                list = new LinkedList<>();
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and builds a new ViewHolder from the parent's context,
            // ignoring convertView.
            mContext = parent.getContext();
            final OrderDetailEntity.OrderContentBean orderContentBean = list.get(position);
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_order_detail_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            // Labels are counted from 1: position 0 shows "产品1" and position 2 shows "产品3".
            holder.tv_productName.setText("产品" + (position + 1));
            // A blank type name shows as "- -".
            holder.custNameSTV.setRightString(Utils.isNull(orderContentBean.getType_name()) ? "- -" : orderContentBean.getType_name());
            //加载订单图片
            holder.productImagesRV.setAdapter(new MyImageRvAdapter(orderContentBean.getOrder_images(), (BaseActivity) getActivity()));
            holder.tv_detail.setText(orderContentBean.getDetails());
            holder.tv_content.setText(orderContentBean.getContent());
            holder.et_standard.setText(orderContentBean.getStandard());
            // The stored unit code is turned into a label: for example "2" gives "米", and a blank
            // code gives an empty label.
            String unit = getUnit(orderContentBean.getUnit());
            holder.unitSTV.setRightString(unit);
            holder.et_amount.setText(orderContentBean.getAmount());
            holder.et_productCycle.setText(orderContentBean.getProductCycle());
            holder.et_unitPrice.setText(orderContentBean.getUnitPrice());
            holder.sumOfMoneyTV.setText(orderContentBean.getSumOfMoney());
            // The unit price and total rows, and their divider, are filled above but always hidden
            // on this page.
            holder.v_unitPric.setVisibility(View.GONE);
            holder.sumOfMoneyRL.setVisibility(View.GONE);
            holder.unitPriceRL.setVisibility(View.GONE);
            return view;
        }

        /** 返回单位描述,1长度单位（厘米），2长度单位（米），3个，4面积（平米） */
        private String getUnit(String unit) {
            // Codes "1" to "4" map to 厘米, 米, 个 and 平米. A blank code, or any other code such as
            // "5", returns "".
            String unitString = "";
            if (!Utils.isNull(unit)) {
                switch (unit) {
                    case "1"://1长度单位（厘米）
                        unitString = "厘米";
                        break;
                    case "2"://2长度单位（米）
                        unitString = "米";
                        break;
                    case "3"://3个
                        unitString = "个";
                        break;
                    case "4"://4面积（平米）
                        unitString = "平米";
                        break;
                }
            }
            return unitString;
        }

        /**
         * Holds one row's views. It is built once per getView call and not stored on the row view.
         */
        private class ViewHolder{
            public TextView tv_productName;//产品名称
            public RecyclerView productImagesRV;//产品图片
            public ImageView addProductImageIV;//添加产品图片

            public SuperTextView custNameSTV;//客户名称
            public TextView  tv_detail;//内部编号
            public TextView  tv_content;//订单备注
            public SuperTextView unitSTV;//单位

            public TextView  et_standard;//产品规格
            public TextView  et_amount;//数量
            public TextView  et_productCycle;//工期
            public TextView  et_unitPrice;//不含税单价
            public TextView  sumOfMoneyTV;//订单总额
            public View v_unitPric;
            public RelativeLayout sumOfMoneyRL;
            public RelativeLayout unitPriceRL;

            public ViewHolder(View convertView) {
                tv_productName = (TextView) convertView.findViewById(R.id.tv_productName);
                productImagesRV = (RecyclerView) convertView.findViewById(R.id.productImagesRV);
                // A new horizontal LinearLayoutManager is created for each row's RecyclerView,
                // using the mContext that getView set.
                LinearLayoutManager layoutManager1 = new LinearLayoutManager(mContext);
                layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
                productImagesRV.setLayoutManager(layoutManager1);
                addProductImageIV = (ImageView) convertView.findViewById(R.id.addProductImageIV);

                custNameSTV = (SuperTextView) convertView.findViewById(R.id.custNameSTV);
                tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
                tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                unitSTV = (SuperTextView) convertView.findViewById(R.id.unitSTV);

                et_standard = (TextView) convertView.findViewById(R.id.et_standard);
                et_amount = (TextView) convertView.findViewById(R.id.et_amount);
                et_productCycle = (TextView) convertView.findViewById(R.id.et_productCycle);
                et_unitPrice = (TextView) convertView.findViewById(R.id.et_unitPrice);
                sumOfMoneyTV = (TextView) convertView.findViewById(R.id.sumOfMoneyTV);

                // These rows and the divider are looked up so that getView can hide them.
                sumOfMoneyRL = (RelativeLayout) convertView.findViewById(R.id.sumOfMoneyRL);
                unitPriceRL = (RelativeLayout) convertView.findViewById(R.id.unitPriceRL);
                v_unitPric = (View) convertView.findViewById(R.id.v_unitPric);
            }
        }
    }
}
