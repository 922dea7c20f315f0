/*
 * Binds a list of ProjectProductProgress items into product progress cards. Each card shows the
 * type, the current step, remarks, content and a horizontal strip of images, and its controls
 * depend on the role_id read from the activity's local storage and on order_step. Tapping the
 * current-step row opens a bottom dialog of node names; picking one rewrites that item's course
 * and nodeId and redraws every row, which changes what isExits reports for the photo link. The
 * photo link goes through selectImage and MultiImageSelector. The compute-sum link builds a signed
 * URL through callServiceUrl and getCheckCode and opens it in WebActivity.
 */
package com.fenlavan.app.identify.adapter;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.order.ProductProgressDetailActivity;
import com.fenlavan.app.identify.activity.order.ProductProgressListActivity;
import com.fenlavan.app.identify.activity.web.WebActivity;
import com.fenlavan.app.identify.entify.InitConfig;
import com.fenlavan.app.identify.entify.ProjectProductProgress;
import com.fenlavan.app.identify.util.DBUtil;
import com.fenlavan.app.identify.util.MD5Util;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.SuperTextView;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogItemListener;
import com.fenlavan.app.library.dialog.AlertDialogListener;
import com.fenlavan.app.library.imageselecter.MultiImageSelector;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ProductProgressListRecyclerViewAdapter extends RecyclerView.Adapter<ProductProgressListRecyclerViewAdapter.ViewHolder> {

    private BaseActivity activity;

    /**
     * Held by reference, not copied, so showSteps writes its course and nodeId changes straight
     * into the caller's list.
     */
    private List<ProjectProductProgress> listData;
    private String order_id;
    private int statue;
    private int order_step;
    private String finish_time;
    private String role_id;
    private DBUtil dbUtil;
    /**
     * Base URL passed to callServiceUrl as MODULE; it stays null, and the compute-sum tap does
     * nothing, until a holder has been created and at least one InitConfig row exists.
     */
    private String workerScanForOrder;
    /**
     * A null listData leaves the empty LinkedList in place, so getItemCount returns 0 instead of
     * throwing. role_id is read only once here, so a later change in storage is not seen by this
     * adapter.
     */
    public ProductProgressListRecyclerViewAdapter(BaseActivity activity, List<ProjectProductProgress> listData, String order_id, int statue, String finish_time, int order_step) {
        this.activity = activity;
        this.order_id = order_id;
        this.statue = statue;
        this.order_step = order_step;
        this.finish_time = finish_time;
        this.listData = new LinkedList<>();
        role_id = activity.mLocalStorage.getString("role_id", "");
        if (listData != null) {
            this.listData= listData;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_progress_list, parent, false);
        // The config table is queried again for every new holder, and the first row's value
        // overwrites the field each time.
        dbUtil = new DBUtil();
        List<InitConfig> config = dbUtil.findAll(InitConfig.class);
        if(config != null && config.size() > 0){
            workerScanForOrder = config.get(0).getWorkerScanForOrder();
            Log.e("urlShop","workerScanForOrder----"+workerScanForOrder);

        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ProjectProductProgress projectProductProgress = listData.get(position);
        holder.proTypeNameSTV.setRightString(Utils.getNullString(projectProductProgress.getType_name()));
        holder.tv_current.setText(Utils.getNullString(projectProductProgress.getCourse()));
        holder.tv_remark.setText(Utils.getNullString(projectProductProgress.getDetails()));
        holder.tv_content.setText(Utils.getNullString(projectProductProgress.getContent()));
        holder.tvProNum.setText("产品"+(position+1));
        Log.e("order_step", "项目进度"+position+"----" + order_step);
        // Roles "1" and "3" never see the photo link. For other roles, order_step 1 hides it, and
        // otherwise its label depends on whether the current user is already a worker on the
        // item's selected node.
        if ("1".equals(role_id) || "3".equals(role_id)) {
            holder.tv_takePhoto.setVisibility(View.GONE);
        } else {

                if (order_step == 1) {
                    holder.tv_takePhoto.setVisibility(View.GONE);
                } else {
                    holder.tv_takePhoto.setVisibility(View.VISIBLE);
                    if (isExits(position)) {
                        holder.tv_takePhoto.setText(Html.fromHtml("<u>重新拍照</u> "));
                    } else {
                        holder.tv_takePhoto.setText(Html.fromHtml("<u>拍照完结</u> "));
                    }

                }

        }



        // A new image adapter is built on every bind, so a recycled holder never shows the
        // previous item's images.
        holder.productImagesRV.setAdapter(new MyImageRvAdapter(projectProductProgress.getImage_url(), activity));

        if ("4".equals(role_id)) {
            holder.computeSumSTV.setVisibility(View.VISIBLE);
        } else {
            holder.computeSumSTV.setVisibility(View.GONE);
        }

        holder.computeSumSTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (workerScanForOrder == null) {
                    return;
                }
                // The empty string goes out as qrcodeKey and "0" as workingId, with the item's
                // content_id as orderId.
                String orderId = listData.get(position).getContent_id();
                String workingId = "0";
                callServiceUrl("",orderId,workingId,workerScanForOrder);
            }
        });

        holder.checkDetailSTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putString("order_id", order_id);
                bundle.putString("content_id", listData.get(position).getContent_id());
                bundle.putInt("statue", statue);
                bundle.putInt("order_step", order_step);
                bundle.putString("finish_time", finish_time);
                // Request code 10000 lets the activity tell the detail screen's result apart from
                // the image selector's, which uses the row position as its request code.
                activity.openActivityForResult(ProductProgressDetailActivity.class, 10000, bundle, false);
            }
        });

        if ("4".equals(role_id)) {
            holder.currentOprRL.setVisibility(View.GONE);
        } else {
            holder.currentOprRL.setVisibility(View.VISIBLE);
        }
        // This overwrites the null-safe text set above with the raw course value.
        holder.tv_current.setText(listData.get(position).getCourse());

        if ("1".equals(role_id) || "3".equals(role_id)) {
            holder.ivGreenImage.setVisibility(View.GONE);
            holder.tv_current.setTextColor(Color.rgb(195, 195, 195));
        } else {
            holder.currentRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSteps(position);
                }
            });
            // For the "发货" and "完工" steps the row is greyed and disabled, and the photo link is
            // hidden even if the earlier branch showed it. Because both branches set every
            // property, a recycled holder never keeps an earlier row's state.
            if ("发货".equals(projectProductProgress.getCourse()) || "完工".equals(projectProductProgress.getCourse())) {
                holder.tv_takePhoto.setVisibility(View.GONE);
                holder.ivGreenImage.setVisibility(View.GONE);
                holder.tv_current.setTextColor(Color.rgb(195, 195, 195));
                holder.currentRL.setEnabled(false);
            } else {
                holder.tv_takePhoto.setVisibility(order_step == 1 ? View.GONE : View.VISIBLE);
                holder.ivGreenImage.setVisibility(View.VISIBLE);
                holder.tv_current.setTextColor(Color.rgb(48, 63, 159));
                holder.currentRL.setEnabled(true);
            }
        }

        holder.tv_takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores in the static loadType 0 when the user is already on the node's worker
                // list and 1 otherwise, before the selector opens.
                ProductProgressListActivity.loadType = isExits(position) ? 0 : 1;
                openActivityForImage(position);

            }
        });
    }

    /**
     * On API 16 and above without READ_EXTERNAL_STORAGE, this only requests the permission with
     * code 101 and returns, so the user must tap again after granting it. Otherwise it opens a
     * single-image picker with a camera option, using the row position as the request code.
     */
    private void selectImage(int position) {
        if (Build.VERSION.SDK_INT >= 16 && ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //申请READ_EXTERNAL_STORAGE权限
            this.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    activity.getString(R.string.mis_permission_rationale),
                    101);
            return ;
        }
        boolean showCamera = true;
        MultiImageSelector selector = MultiImageSelector.create();
        selector.showCamera(showCamera);
        selector.count(1);
        selector.start(activity, position);

    }
    /**
     * When Android says a rationale should be shown, a dialog asks first: confirming requests the
     * permission and cancelling does nothing. Otherwise the permission is requested directly.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                permission)) {
            AlertDialog.showDialog(activity, activity.getText(R.string.mis_permission_dialog_title).toString(), rationale,
                    activity.getText(R.string.mis_permission_dialog_ok).toString(),activity.getText(R.string.mis_permission_dialog_cancel).toString(),
                    new AlertDialogListener() {
                @Override
                public void onFirst(DialogInterface dialog) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{permission},
                            requestCode);
                }

                @Override
                public void onSecond(DialogInterface dialog) {

                }
            });

        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
    private void openActivityForImage(int position){
        this.selectImage(position);
    }

    /**
     * Returns true only when the item has a nodeId, that id matches a node, and the stored user_id
     * equals one of that node's work_userId values. Example: nodeId "7" found at index 2, whose
     * worker list holds "15", with local user_id "15", gives true. A null nodeId or no match gives
     * false.
     */
    private boolean isExits(int position) {
        ProjectProductProgress projectProductProgress = listData.get(position);
        List<ProjectProductProgress.NodeListBean> node_list = projectProductProgress.getNode_list();

        String nodeId = projectProductProgress.getNodeId();
        int nodePosition = -1;
        if (nodeId != null) {
            nodePosition = getNodePosition(nodeId, node_list);

        }
        if (nodePosition != -1) {
            List<ProjectProductProgress.NodeListBean.WorkUserlistBean> work_userlist = node_list.get(nodePosition).getWork_userlist();
            for (int i = 0; i < work_userlist.size(); i++) {
                String work_userId = work_userlist.get(i).getWork_userId();
                if (activity.mLocalStorage.getString("user_id", "").equals(work_userId)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }


    }

    /**
     * Scans the whole list and keeps the last match, so duplicate ids at indexes 1 and 3 give 3.
     * No match gives -1.
     */
    private int getNodePosition(String nodeId, List<ProjectProductProgress.NodeListBean> nodeListBeen) {
        int position = -1;
        for (int i = 0; i < nodeListBeen.size(); i++) {
            if (nodeId.equals(nodeListBeen.get(i).getNode_id())) {
                position = i;
            }
        }
        return position;
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvProNum;
        public SuperTextView proTypeNameSTV;
        public SuperTextView checkDetailSTV;
        public SuperTextView computeSumSTV;
        public RecyclerView productImagesRV;
        public TextView tv_content;
        public TextView tv_remark;
        public TextView tv_current;
        public RelativeLayout currentRL;
        public RelativeLayout currentOprRL;
        public TextView tv_takePhoto;
        public ImageView ivGreenImage;
        public ViewHolder(View itemView) {
            super(itemView);
            tvProNum = (TextView) itemView.findViewById(R.id.tvProNum);
            proTypeNameSTV = (SuperTextView) itemView.findViewById(R.id.proTypeNameSTV);
            checkDetailSTV = (SuperTextView) itemView.findViewById(R.id.checkDetailSTV);
            computeSumSTV = (SuperTextView) itemView.findViewById(R.id.computeSumSTV);
            productImagesRV = (RecyclerView) itemView.findViewById(R.id.productImagesRV);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            productImagesRV.setLayoutManager(layoutManager);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_remark = (TextView) itemView.findViewById(R.id.tv_remark);
            tv_current = (TextView) itemView.findViewById(R.id.tv_current);
            currentRL = (RelativeLayout) itemView.findViewById(R.id.currentRL);
            currentOprRL = (RelativeLayout) itemView.findViewById(R.id.currentOprRL);
            tv_takePhoto = (TextView) itemView.findViewById(R.id.tv_takePhoto);
            ivGreenImage = (ImageView) itemView.findViewById(R.id.ivGreenImage);
        }
    }

    /**
     * Every node except the last becomes an option, so a dialog index maps straight to the same
     * node_list index. Example: with 4 nodes, 3 names are offered, and picking index 1 copies node
     * 1's name and id into the item. notifyDataSetChanged then rebinds all rows so the photo link
     * label reflects the new node.
     */
    private void showSteps(final int itemPosition) {
        List<String> list = new ArrayList<>();
        final List<ProjectProductProgress.NodeListBean> node_list = listData.get(itemPosition).getNode_list();
        for (int i = 0; i < node_list.size() - 1; i++) {
            list.add(node_list.get(i).getItem_name());
        }

        AlertDialog.showBottomItemDialog(activity, list, "取消", new AlertDialogItemListener() {
            @Override
            public void onItemClick(String result, int position) {
                listData.get(itemPosition).setCourse(node_list.get(position).getItem_name());
                listData.get(itemPosition).setNodeId(node_list.get(position).getNode_id());
                notifyDataSetChanged();
            }
        });

    }



    /**
     * Collects user, role, factory and company ids, the MD5 of the stored password, and the order
     * fields into a map, then serialises it to JSON.
     */
    private void callServiceUrl(String sessionId, String orderId, String workingId, String MODULE) {
        PackageManager packageManager = activity.getPackageManager();

        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int versionCode = packInfo.versionCode;
        String app_package = activity.getPackageName();
        String app_sign = "123456";
        String version = packInfo.versionName;
        String device = "android";

        Map<String, Object> paramMap = new HashMap<>();
        String role_id = activity.mLocalStorage.getString("role_id", "");
        String user_id = activity.mLocalStorage.getString("user_id", "");
        String factory_id = activity.mLocalStorage.getString("factory_id", "");
        String company_id = activity.mLocalStorage.getString("company_id", "");
        String user_password = activity.mLocalStorage.getString("user_password", "");

        paramMap.put("userId", user_id);
        paramMap.put("roleId", role_id);
        paramMap.put("factoryId", factory_id);
        paramMap.put("companyId", company_id);
        paramMap.put("userPassword", MD5Util.encode(user_password));

        paramMap.put("qrcodeKey", sessionId);
        paramMap.put("orderId", orderId);
        paramMap.put("workingId", workingId);

        String in = JSON.toJSONString(paramMap);

        // The check code is computed over the raw JSON, before URL encoding, so it must use the
        // same string that is encoded for the in parameter.
        String check_code = getCheckCode(activity, in);

        //编码
        String urlEncodeIn = "";
        try {
            urlEncodeIn = URLEncoder.encode( in,"UTF-8" );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Only the in value is URL-encoded; the package name, version and check code are appended
        // as they are.
        String url = MODULE + "?" + "app_package=" + app_package + "&app_sign=" + app_sign + "&version=" + version + "&device=" + device  + "&check_code=" + check_code + "&in=" + urlEncodeIn;

        Intent intent = new Intent(activity, WebActivity.class);

        intent.putExtra("url",url);

        activity.startActivity(intent);
    }

    /**
     * Returns the MD5 of the package name, app_sign, versionName, "android" and the JSON joined
     * with no separators. Example: package "a.b", version "1.0" and json "{}" hash the string
     * "a.b" + app_sign + "1.0android{}".
     */
    public static String getCheckCode(Context context, String json) {
        PackageManager packageManager = context.getPackageManager();

        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = packInfo.versionName;
        int versionCode = packInfo.versionCode;
        String app_sign = "123456";
        String app_id = context.getPackageName();
        String platform_system = "android";
        String paramsJson = json;

        String string = app_id + app_sign + version + platform_system + paramsJson;
        String sessionId = MD5Util.encode (string);
        Log.e("TAG", "sessionId----" + sessionId);
        return sessionId;

    }

}
