/*
 * Shows one order fetched by its id and lets the user change only its notes. onCreate reads the
 * order_id extra, builds the views, then loadOrder calls the getOrder service and fills the text
 * views and a product list. Each list row (MyAdapter) holds a horizontal image strip
 * (MyImageRvAdapter). The confirm button opens a confirmation dialog, and its second button posts
 * the trimmed note to editOrderNotes under the same order_id, closing the screen on success. Both
 * requests depend on the order_id field, so it must be set before either request runs.
 */
package com.fenlavan.app.identify.activity.order;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.OrderDetailEntity;
import com.fenlavan.app.identify.util.DateFormat;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.view.NoScrollListView;
import com.fenlavan.app.library.FancyButton;
import com.fenlavan.app.library.SuperTextView;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_boss_edit_not_complete_order)
public class BossEditNotCompleteOrderActivity extends BaseActivity {

    private TextView contactsTV;
    private TextView orderIdTV;
    private TextView custNameTV;
    private NoScrollListView nslv_ProData;
    private TextView deliveryDateTV;
    private TextView advanceTV;
    private TextView custPhoneTV;
    private TextView receiveAddressTV;
    private TextView totalAmountTV;
    private TextView qualityTV;
    private TextView qualityTimeTV;
    private TextView createDateTV;
    private TextView isRushTV;
    private EditText et_remark;
    private FancyButton cfmBtn;
    /**
     * Stays "" until onCreate copies the launching extra into it; both getOrder and editOrderNotes
     * send this value as order_id.
     */
    private String order_id = "";
    /**
     * Stays null until a getOrder reply passes checkResultToast and its "out" parses into an
     * OrderDetailEntity.
     */
    private OrderDetailEntity order;
    private String cust_id = "";
    String[] qualityTimes = {"无质保", "1年", "2年", "3年", "4年", "5年"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.white, true);
        // getExtras() must be non-null, so the launching Intent has to carry extras; an absent
        // order_id key still yields "".
        order_id = this.getIntent().getExtras().getString("order_id", "");
        initHeader("编辑订单", false);
        // initView must run before loadOrder, because the getOrder callback writes into the views
        // that initView looks up.
        initView();
        loadOrder();
    }

    private void initView() {
        custNameTV = (TextView) findViewById(R.id.custNameTV);
        nslv_ProData = (NoScrollListView) findViewById(R.id.nslv_ProData);
        deliveryDateTV = (TextView) findViewById(R.id.deliveryDateTV);
        orderIdTV = (TextView) findViewById(R.id.orderIdTV);
        contactsTV = (TextView) findViewById(R.id.contactsTV);
        custPhoneTV = (TextView) findViewById(R.id.custPhoneTV);
        receiveAddressTV = (TextView) findViewById(R.id.receiveAddressTV);
        advanceTV = (TextView) findViewById(R.id.advanceTV);
        totalAmountTV = (TextView) findViewById(R.id.totalAmountTV);
        qualityTV = (TextView) findViewById(R.id.qualityTV);
        qualityTimeTV = (TextView) findViewById(R.id.qualityTimeTV);
        createDateTV = (TextView) findViewById(R.id.createDateTV);
        isRushTV = (TextView) findViewById(R.id.isRushTV);

        et_remark = (EditText) findViewById(R.id.et_remark);
        cfmBtn = (FancyButton) findViewById(R.id.cfmBtn);
        cfmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "取消" is the first button and "确定" the second; only the second leads to a save.
                AlertDialog.showDialog(BossEditNotCompleteOrderActivity.this,
                        "提示", "您确认修改订单吗？", "取消", "确定", new AlertDialogListener() {
                            @Override
                            public void onFirst(DialogInterface dialog) {

                            }

                            @Override
                            public void onSecond(DialogInterface dialog) {
                                saveRemark();
                            }
                        });
            }
        });
    }

    private void saveRemark() {
        // Surrounding whitespace is trimmed; an empty box is still sent, as an empty notes value.
        String remark = et_remark.getText().toString().trim();

        postData(remark);
    }


    /**
     * Shows the loading view, then sends order_id and notes to editOrderNotes; the loading view is
     * removed in both onFinished and onError.
     */
    private void postData(String remark) {
        showDialogLoadView();

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("order_id", order_id);
        paramMap.put("notes", remark);
        HttpUtil.callService(mContext, "editOrderNotes", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                // Only when HttpUtil.checkResultToast accepts the reply does the screen show
                // "修改成功" and finish; otherwise it stays open with the text kept.
                if (HttpUtil.checkResultToast(mContext, result)) {
                    JSONObject obj = JSON.parseObject(result);
                    Toast.makeText(mContext,"修改成功",Toast.LENGTH_SHORT).show();
                    String out = obj.getString("out");
                    finish();
                }

            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                removeLoadView();
            }
        });
    }


    /**
     * Fetches the order by order_id and, if the reply is accepted and parses, fills every field
     * view and binds the product list; the loading view is removed in onFinished.
     */
    private void loadOrder() {
        showDialogLoadView();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("order_id", order_id);
        HttpUtil.callService(mContext, "getOrder", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(mContext, result)) {
                    JSONObject obj = JSON.parseObject(result);
                    final String outString = obj.getString("out");
                    order = JSON.parseObject(outString, OrderDetailEntity.class);
                    if (order != null) {
                        // order_content may be null; MyAdapter then shows no rows.
                        List<OrderDetailEntity.OrderContentBean> order_content = order.getOrder_content();
                        MyAdapter myAdapter = new MyAdapter(order_content);
                        nslv_ProData.setAdapter(myAdapter);

                        deliveryDateTV.setText(DateFormat.formatDateByType(order.getDelivery_date(), 5));

                        // The created-date view is filled from sort_time, formatted the same way
                        // as the delivery date.
                        createDateTV.setText(DateFormat.formatDateByType(order.getSort_time(), 5));
                        int is_rush = order.getIs_rush();
                        // Only 0 reads as not rush ("否"); any other value, such as 1 or 2, shows
                        // "是".
                        if (is_rush == 0) {
                            isRushTV.setText("否");
                        } else {
                            isRushTV.setText("是");
                        }
                        // The box is prefilled with the stored notes, so confirming without edits
                        // resends them unchanged.
                        et_remark.setText(order.getNotes());
                        orderIdTV.setText(order.getOrder_id());


                        custNameTV.setText(order.getCust_name());
                        contactsTV.setText(order.getContacts());
                        custPhoneTV.setText(order.getCust_phone());
                        // The address is built only when location is non-empty. The six parts are
                        // concatenated with no separators. With an empty or null location the
                        // field is blank even if province or city are set.
                        if (order.getLocation() != null && !"".equals(order.getLocation())) {
                            receiveAddressTV.setText(order.getProvince() + order.getCity() + order.getCounty() + order.getLocation() + order.getDistribut_address() + order.getDetailed_address());
                        } else {
                            receiveAddressTV.setText("");
                        }

                        advanceTV.setText(Utils.currencyFormatToYuan(order.getAdvance()) + "元");
                        // getTotal_amount() returns a boxed number that is narrowed with
                        // longValue() before formatting, unlike advance and quality, which are
                        // passed directly.
                        totalAmountTV.setText(Utils.currencyFormatToYuan(order.getTotal_amount().longValue()) + "元");
                        qualityTV.setText(Utils.currencyFormatToYuan(order.getQuality()) + "元");
                        // 0 years shows "无质保"; any other count n shows n followed by "年", e.g. 3
                        // gives "3年".
                        if (order.getQuality_time() == 0) {
                            qualityTimeTV.setText("无质保");
                        } else {
                            qualityTimeTV.setText(order.getQuality_time() + "年");
                        }
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * Holds a product type name, id and detail text plus two image string lists; toString leaves
     * out listProductImgCode.
     */
    private class ModelData {
        private String productTypeName = "";//产品类型名称
        private String productDetail = "";//产品详情
        private String productTypeId = "";//产品类型ID
        public ArrayList<String> listProductImgCode = new ArrayList<>();
        private ArrayList<String> listProductImg = new ArrayList<>();

        public String getProductTypeName() {
            return productTypeName;
        }

        @Override
        public String toString() {
            return "ModelData{" +
                    "productTypeName='" + productTypeName + '\'' +
                    ", productTypeId='" + productTypeId + '\'' +
                    ", listProductImg=" + listProductImg +
                    ", productDetail='" + productDetail + '\'' +
                    '}';
        }

        public void setProductTypeName(String productTypeName) {
            this.productTypeName = productTypeName;
        }

        public String getProductTypeId() {
            return productTypeId;
        }

        public void setProductTypeId(String productTypeId) {
            this.productTypeId = productTypeId;
        }

        public ArrayList<String> getListProductImg() {
            return listProductImg;
        }

        public void setListProductImg(ArrayList<String> listProductImg) {
            this.listProductImg = listProductImg;
        }

        public String getProductDetail() {
            return productDetail;
        }

        public void setProductDetail(String productDetail) {
            this.productDetail = productDetail;
        }

    }

    /**
     * List adapter with one row per order_content entry. Each row shows a label, the type name,
     * the detail text and a strip of the entry's images.
     */
    private class MyAdapter extends BaseAdapter {
        private final String[] productName = new String[]{"产品一", "产品二", "产品三"};
        private Context mContext;
        private List<OrderDetailEntity.OrderContentBean> list;

        public MyAdapter(List<OrderDetailEntity.OrderContentBean> order_content) {
            // A null list is replaced by an empty one so getCount returns 0 instead of throwing.
            if (order_content != null) {
                list = order_content;
            } else {
                list = new LinkedList<>();
            }
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh row on every call and ignores convertView, so each row and its image
         * adapter are rebuilt each time the list is laid out.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            // mContext must be set here before the ViewHolder is built, because the ViewHolder
            // constructor uses it for its LinearLayoutManager.
            mContext = parent.getContext();
            OrderDetailEntity.OrderContentBean orderContentBean = list.get(position);
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_order_detail_item, parent, false);
            ViewHolder holder = new ViewHolder(convertView);
            // Labels come from the three-entry productName array for positions 0 to 2; later rows are numbered.
            holder.tv_productName.setText(position < productName.length ? productName[position] : "产品" + (position + 1));
            // A type name that Utils.isNull rejects is shown as "- -".
            holder.custNameSTV.setRightString(Utils.isNull(orderContentBean.getType_name()) ? "- -" : orderContentBean.getType_name());

            // order_images is a single ';'-separated string, which MyImageRvAdapter splits into
            // paths.
            holder.productImagesRV.setAdapter(new MyImageRvAdapter(orderContentBean.getOrder_images()));
            holder.tv_detail.setText(orderContentBean.getDetails());
            return convertView;
        }

        /**
         * Feeds one row's horizontal image strip from the paths parsed out of the order_images
         * string.
         */
        private class MyImageRvAdapter extends RecyclerView.Adapter<MyImageRvAdapter.ViewHolder> {
            List<String> listImagePath;

            /**
             * Paths are ';'-separated and empty pieces are skipped, so "a.jpg;b.jpg;" gives two
             * items. An empty string or null gives an empty list.
             */
            public MyImageRvAdapter(String path) {
                if (path != null) {
                    String[] split = path.split(";");
                    listImagePath = new LinkedList<>();
                    for (String a : split) {
                        if (a != null && !a.isEmpty()) {
                            listImagePath.add(a);
                        }
                    }
                } else {
                    listImagePath = new LinkedList<>();
                }
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new MyImageRvAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_images_item, parent, false));
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, final int position) {
                // Each path is shown through ImageUtil.display, stretched with FIT_XY and sized
                // with 500 and 500.
                ImageUtil.display(holder.iv, listImagePath.get(position), ImageView.ScaleType.FIT_XY, 500, 500);
            }

            @Override
            public int getItemCount() {
                return listImagePath.size();
            }

            public class ViewHolder extends RecyclerView.ViewHolder {
                public ImageView iv;

                public ViewHolder(View itemView) {
                    super(itemView);

                    iv = (ImageView) itemView.findViewById(R.id.iv);
                }
            }
        }

        /**
         * Looks up a row's child views and gives its image RecyclerView a horizontal layout, using
         * the enclosing adapter's mContext.
         */
        private class ViewHolder {

            public TextView tv_productName;
            public RecyclerView productImagesRV;
            public ImageView addProductImageIV;
            public SuperTextView custNameSTV;
            public TextView tv_detail;

            public ViewHolder(View convertView) {
                tv_productName = (TextView) convertView.findViewById(R.id.tv_productName);
                productImagesRV = (RecyclerView) convertView.findViewById(R.id.productImagesRV);
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                productImagesRV.setLayoutManager(layoutManager);
                addProductImageIV = (ImageView) convertView.findViewById(R.id.addProductImageIV);
                custNameSTV = (SuperTextView) convertView.findViewById(R.id.custNameSTV);
                tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
            }

        }
    }


}
