/*
 * Binds a list of progress nodes into a vertical timeline. Each row shows the node's name,
 * completion date, members and an image strip, and offers photo, finish, ship, insert or delete
 * actions depending on the stored role_id, order_step and statue and on whether the host screen is
 * in edit mode. onBindViewHolder sets each row's visibility and labels. Its click listeners lead
 * to selectImage (a permission check, then the multi-image picker), to confirmation dialogs that
 * call back into ProductProgressDetailActivity, or to deleteNode/decideToAdd, which post to the
 * server through HttpUtil and then put the XRecyclerView into refreshing. The last row is handled
 * differently throughout: it shows packaging images and ship actions in place of member images.
 */
package com.fenlavan.app.identify.adapter;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.order.ProductProgressDetailActivity;
import com.fenlavan.app.identify.activity.order.ProductProgressImageDetailActivity;
import com.fenlavan.app.identify.activity.order.ProductProgressPackageImageDetailActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.ProjectProductProgress;
import com.fenlavan.app.identify.util.DateFormat;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.alertview.AlertView;
import com.fenlavan.app.library.alertview.OnItemClickListener;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;
import com.fenlavan.app.library.imageselecter.MultiImageSelector;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ProductProgressDetailRecyclerViewAdapter extends RecyclerView.Adapter<ProductProgressDetailRecyclerViewAdapter.ViewHolder> {

    /**
     * Set to true just before the last row opens its 6-image picker, and to false before other
     * rows open their 1-image picker, so the picker result can be told apart from outside the
     * adapter.
     */
    public boolean isSendPhoto = false;
    public boolean isLastNode = false;
    /**
     * Assigned only when role_id is "2". role_id is fixed in the constructor, so for every other
     * role this stays false and never blocks the edit layout.
     */
    private boolean isMarking;
    private String role_id;
    /**
     * The constructor stores the caller's list by reference, not a copy, and never leaves it null.
     * Every position check in bind and in the listeners compares against its current size.
     */
    List<ProjectProductProgress.NodeListBean> nodeListBeanList;
    BaseActivity activity;
    private int order_step;
    private String order_id;
    private String content_id;
    private String node_id;
    private Object nodeId;
    /**
     * Passed unchanged to the child image adapters and the detail screens. The value 3 switches
     * the last row to the "已打包发货" strip in bind.
     */
    private int statue;
    private String finish_time;
    private String resultString;
    /**
     * Owned by the host screen. The server calls below put it into refreshing after a successful
     * change, instead of editing nodeListBeanList directly.
     */
    private XRecyclerView xRecyclerView;

    public int getStatue() {
        return statue;
    }

    public void setStatue(int statue) {
        this.statue = statue;
    }

    /**
     * The host activity must actually be a ProductProgressDetailActivity. Bind and the dialog
     * callbacks cast to it and would throw a ClassCastException otherwise.
     */
    public ProductProgressDetailRecyclerViewAdapter(BaseActivity activity, List<ProjectProductProgress.NodeListBean> node_list, int order_step, String order_id, int statue, String finish_time, String content_id, XRecyclerView xRecyclerView) {
        this.activity = activity;
        this.order_step = order_step;
        this.order_id = order_id;
        this.content_id = content_id;
        this.statue = statue;
        this.finish_time = finish_time;
        this.xRecyclerView = xRecyclerView;

        Log.e("order_step", "项目进度" + order_step);
        Log.e("order_step", "content_id" + content_id);
        Log.e("statue", "statue--ProductProgressDetailRecyclerViewAdapter----" + statue);
        Log.e("order_step", "ProductProgressDetailRecyclerViewAdapter收到finish_time" + finish_time);

        // Read once with an empty default. Every role branch below compares against this stored
        // copy, so a role change in storage is not picked up until a new adapter is built.
        role_id = activity.mLocalStorage.getString("role_id", "");
         // A null node_list becomes an empty LinkedList, so getItemCount returns 0 and bind is
         // never reached.
         if (node_list != null) {
            nodeListBeanList = node_list;
        } else {
            nodeListBeanList = new LinkedList<>();
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout params from the item XML are applied.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_progress_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // This field is shared by every row and rewritten on each bind, so it ends up holding the
        // answer for whichever row was bound last. The listeners below work it out from their own
        // row's position instead.
        if (position == nodeListBeanList.size()-1) {
            isLastNode = true;
        }
        else {
            isLastNode = false;
        }

        //判断界面是否在编辑状态
        boolean isEdit = ((ProductProgressDetailActivity) activity).isEdit();

        // Draws the timeline connectors (4 is INVISIBLE, 0 is VISIBLE). The first row hides its
        // upper line and the last row hides its lower line. With a single row, the position-0
        // branch wins, so its lower line stays visible.
        if (position == 0) {
            holder.v_line_top.setVisibility(4);
            holder.v_line_bottom.setVisibility(0);
        } else if (position == getItemCount() - 1) {
            holder.v_line_bottom.setVisibility(4);
            holder.v_line_top.setVisibility(0);
        } else {
            holder.v_line_bottom.setVisibility(0);
            holder.v_line_top.setVisibility(0);
        }

        final ProjectProductProgress.NodeListBean nodeListBean
                = nodeListBeanList.get(position);

        //回显item节点id
        setNode_id(nodeListBean.getNode_id());

        Log.e("node_id", "--node_id--" + position + "---节点id----" + node_id);

        // A node_status of 1 selects the highlighted node icon; every other status uses the plain
        // icon.
        if (nodeListBean.getNode_status() == 1) {
            holder.iv_progrerss_node.setImageResource(R.mipmap.product_progress_node_current);
        } else {
            holder.iv_progrerss_node.setImageResource(R.mipmap.product_progress_node);
        }

        holder.tv_step_name.setText(Utils.getNullString(nodeListBean.getItem_name()));//事项名称

        String date;
        // Both branches set the date VISIBLE. This matters because rows are recycled, and a
        // missing complete_time must still show the placeholder and not a previous row's date.
        if (nodeListBean.getComplete_time() != null) {

            date = DateFormat.formatDateByType(nodeListBean.getComplete_time(), 12);
            holder.tv_date.setVisibility(View.VISIBLE);
        } else {
            date = "??月??日";
            holder.tv_date.setVisibility(View.VISIBLE);
        }
        holder.tv_date.setText(date);//日期
        holder.tv_join_member.setText(getJoinMembers(nodeListBean.getWork_userlist()));//加入节点成员

        Log.e("id", "---ProductProgressDetailRecyclerViewAdapter-----order_id----------" + order_id);
        Log.e("id", "---ProductProgressDetailRecyclerViewAdapter-------node_id--------" + nodeListBean.getNode_id());

        List<ProjectProductProgress.NodeListBean.LastImagelistBean> last_imagelist = nodeListBean.getLast_Imagelist();

        // A null image list is replaced with an empty one, so the package adapter always receives
        // a list.
        if (last_imagelist == null) {
            last_imagelist = new ArrayList<>();
        }

        // Both child adapters are built on every bind, but only one is attached: the package
        // adapter on the last row and the member adapter on the others.
        MyProgressImageRvAdapter myImageRvAdapter = new MyProgressImageRvAdapter(order_id, statue, finish_time, nodeListBean.getNode_id(), nodeListBean.getItem_name(), content_id, nodeListBean.getWork_userlist(), activity, 3);//成员图片适配器
        MyProgressPackageImageRvAdapter packageImageRvAdapter = new MyProgressPackageImageRvAdapter(order_id, statue, finish_time, nodeListBean.getNode_id(), nodeListBean.getItem_name(), content_id, last_imagelist, activity, 4);
        if (position == nodeListBeanList.size() - 1) {
            holder.rv_joinPic.setAdapter(packageImageRvAdapter);
            packageImageRvAdapter.setLastNode(isLastNode);

            // The last row shows the more icon from 4 images up. For example, 3 images keep it
            // hidden and 4 show it, and the icon then opens the package image screen with request
            // code 112.
            if (packageImageRvAdapter.getItemCount() < 4) {  //"查看更多"图标
                holder.iv_more.setVisibility(View.INVISIBLE);
            } else {
                holder.iv_more.setVisibility(View.VISIBLE);
                // The list is serialized when the row is bound, so the detail screen receives the
                // images as they were then, not after later changes to the bean.
                final String workList = JSON.toJSONString(nodeListBean.getLast_Imagelist());
                final String current = nodeListBean.getItem_name();
                holder.iv_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("work_list", workList);
                        bundle.putString("current", current);
                        bundle.putString("order_id", order_id);
                        bundle.putString("content_id", content_id);
                        bundle.putString("node_id", nodeListBean.getNode_id());
                        bundle.putBoolean("isLastNode", position == nodeListBeanList.size() - 1);
                        bundle.putInt("statue", statue);
                        bundle.putString("finish_time", finish_time);
                        activity.openActivityForResult(ProductProgressPackageImageDetailActivity.class, 112, bundle, false);
                    }
                });
            }
        } else {
            holder.rv_joinPic.setAdapter(myImageRvAdapter);
            myImageRvAdapter.setLastNode(isLastNode);
            // Other rows use a threshold of 3. For example, with 3 members the icon shows and
            // opens the member image screen with request code 111.
            if (myImageRvAdapter.getItemCount() < 3) {  //"查看更多"图标
                holder.iv_more.setVisibility(View.INVISIBLE);
            } else {
                holder.iv_more.setVisibility(View.VISIBLE);
                final String workList = JSON.toJSONString(nodeListBean.getWork_userlist());
                final String current = nodeListBean.getItem_name();
                holder.iv_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("work_list", workList);
                        bundle.putString("current", current);
                        bundle.putString("order_id", order_id);
                        bundle.putString("content_id", content_id);
                        bundle.putString("node_id", nodeListBean.getNode_id());
                        bundle.putBoolean("isLastNode", position == nodeListBeanList.size() - 1);
                        bundle.putInt("statue", statue);
                        bundle.putString("finish_time", finish_time);
                        activity.openActivityForResult(ProductProgressImageDetailActivity.class, 111, bundle, false);
                    }
                });
            }
        }

        // On the last row this button ships the package, so it refuses to proceed while the node
        // has no member entries. On other rows it opens the picker for a single image.
        holder.tv_takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (position == nodeListBeanList.size() - 1) {

                    // The list is looked up again at click time rather than through the captured
                    // nodeListBean. It is the same object unless the list was replaced after
                    // binding.
                    List<ProjectProductProgress.NodeListBean.WorkUserlistBean> work_userlist = nodeListBeanList.get(position).getWork_userlist();

                    if (work_userlist == null || work_userlist.size() == 0) {
                        Toast.makeText(activity, "打包发货前请先发货拍照", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //最后一个节点，确认打包发货
                    AlertDialog.showDialog(activity, "提示", "确认打包发货吗？", "取消", "确定", new AlertDialogListener() {
                        @Override
                        public void onFirst(DialogInterface dialog) {

                        }

                        @Override
                        public void onSecond(DialogInterface dialog) {

                            ((ProductProgressDetailActivity) activity).packageSendProduct(nodeListBean);
                        }
                    });
                }
                else {
                    isSendPhoto = false;
                    // The picker request code becomes position + 1000 inside selectImage. For
                    // example, row 2 yields 1002, so the result handler can recover the row.
                    selectImage(position, 1);
                }
            }
        });

        holder.tv_noPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the last row this button takes shipping photos (up to 6 passed to the
                // picker). On other rows it asks for confirmation and then hands the node to the
                // activity's clickFinish.
                if (position == nodeListBeanList.size() - 1) {  //如果是最后一个,发货拍照

                    isSendPhoto = true;
                    selectImage(position, 6);

                }
                else {

                    AlertDialog.showDialog(activity, "提示", "确认完成此节点吗？", "取消", "确定", new AlertDialogListener() {
                        @Override
                        public void onFirst(DialogInterface dialog) {

                        }

                        @Override
                        public void onSecond(DialogInterface dialog) {
                            ((ProductProgressDetailActivity) activity).clickFinish(nodeListBean);
                        }
                    });

                }
            }
        });


        // Only role "2" looks at the node's status. A node with status 1 counts as marked and
        // keeps its normal action layout even in edit mode.
        if ("2".equals(role_id)) {
            if (nodeListBean.getNode_status() == 1) {
                isMarking = true;
            } else {
                isMarking = false;
            }
        }

        //判断是否处于编辑状态 并且不存在标记
        if (isEdit && !isMarking) {
            holder.tv_takePhoto.setVisibility(View.GONE);  //底部sale拍照三个字
            holder.takePhotoLL.setVisibility(View.GONE);   //底部添加虚线判断
            holder.packageSendLL.setVisibility(View.GONE);
            if (position == nodeListBeanList.size() - 1) {
                holder.editPipeline.setVisibility(View.GONE);
            }
            else {
                holder.editPipeline.setVisibility(View.VISIBLE);
            }
        }
        else {

            // Roles "1" and "3" never see the photo actions. Only the last row can show the
            // shipped strip, and only when statue is 3.
            if ("1".equals(role_id) || "3".equals(role_id)) {

                Log.e("order_step","" + order_step);

                    holder.tv_takePhoto.setVisibility(View.GONE);  //底部sale拍照三个字
                    holder.takePhotoLL.setVisibility(View.GONE);

                    if (position == nodeListBeanList.size() - 1) {  //如果是最后一个
                        if (getStatue() == 3) {
                            holder.packageSendLL.setVisibility(View.VISIBLE);

                            // The shipped text uses the first member's name when one exists and
                            // falls back to the bare label for a null or empty list.
                            if (nodeListBeanList.get(position).getWork_userlist() != null && nodeListBeanList.get(position).getWork_userlist().size() > 0) {
                                String work_userName = nodeListBeanList.get(position).getWork_userlist().get(0).getWork_userName();
                                holder.packageSendTV.setText(work_userName + "已打包发货");
                            }
                            else {
                                holder.packageSendTV.setText( "已打包发货");
                            }
                        }
                        else {
                            holder.packageSendLL.setVisibility(View.GONE);
                        }
                    }
                    else {
                        holder.packageSendLL.setVisibility(View.GONE);
                    }

                } else {

                Log.e("order_step", "" + order_step);
                // For any other role, order_step 1 hides the photo actions on every row, whatever
                // the node state.
                if (order_step == 1) {   //当项目进度在1 时候该用户不可以进行相应的拍照 赋值 等操作
                    holder.tv_takePhoto.setVisibility(View.GONE);  //底部sale拍照三个字
                    holder.takePhotoLL.setVisibility(View.GONE);   //底部添加虚线判断
                }
                else {
                    holder.tv_takePhoto.setVisibility(View.VISIBLE);  //底部sale拍照三个字
                    holder.takePhotoLL.setVisibility(View.VISIBLE);   //底部添加虚线判断

                    if (position == nodeListBeanList.size() - 1) {
                        //如果是最后一个

                        Log.e("statue", "statue--ProductProgressDetailRecyclerViewAdapter--2--" + statue);

                        if (getStatue() == 3) {
                            holder.takePhotoLL.setVisibility(View.GONE);
                            holder.packageSendLL.setVisibility(View.VISIBLE);
                            String work_userName = "";
                            // A null or empty member list throws here. The catch leaves the name
                            // as "", so the text reads just "已打包发货".
                            try {
                                work_userName = nodeListBeanList.get(position).getWork_userlist().get(0).getWork_userName();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            holder.packageSendTV.setText( work_userName + "已打包发货");

                        }
                        else {
                            holder.packageSendLL.setVisibility(View.GONE);
                            holder.takePhotoLL.setVisibility(View.VISIBLE);

                            // isExits checks whether the stored user_id is already among the
                            // node's members. That switches the last row's left label between
                            // "重新拍照" and "发货拍照", while the right label stays "打包发货".
                            if (isExits(nodeListBean.getWork_userlist())) {
                                //重新发货拍照和打包发货
                                holder.tv_noPhoto.setVisibility(View.VISIBLE);
                                holder.v_line_photo.setVisibility(View.VISIBLE);
                                holder.tv_noPhoto.setText(Html.fromHtml("<u>重新拍照</u> "));

                                holder.tv_takePhoto.setText(Html.fromHtml("<u>打包发货</u> "));

                            }
                            else {
                                //发货拍照和打包发货
                                holder.tv_noPhoto.setVisibility(View.VISIBLE);
                                holder.v_line_photo.setVisibility(View.VISIBLE);
                                holder.tv_noPhoto.setText(Html.fromHtml("<u>发货拍照</u> "));

                                holder.tv_takePhoto.setText(Html.fromHtml("<u>打包发货</u> "));

                            }
                        }

                    }
                    else {
                        holder.packageSendLL.setVisibility(View.GONE);
                        holder.takePhotoLL.setVisibility(View.VISIBLE);

                        // A member of a non-last node gets "重新拍照" on the main button and has the
                        // finish label made invisible rather than gone, so the layout keeps its
                        // width. A non-member sees both "点击完结" and "拍照完结".
                        if (isExits(nodeListBean.getWork_userlist())) {
                            //编辑拍照完结和重新拍照
                            holder.tv_noPhoto.setVisibility(View.INVISIBLE);
                            holder.v_line_photo.setVisibility(View.INVISIBLE);
                            holder.tv_noPhoto.setText(Html.fromHtml("<u>点击完结</u> "));

                            holder.tv_takePhoto.setText(Html.fromHtml("<u>重新拍照</u> "));

                        }
                        else {
                            //添加拍照完结和拍照
                            holder.tv_noPhoto.setVisibility(View.VISIBLE);
                            holder.v_line_photo.setVisibility(View.VISIBLE);
                            holder.tv_noPhoto.setText(Html.fromHtml("<u>点击完结</u> "));

                            holder.tv_takePhoto.setText(Html.fromHtml("<u>拍照完结</u> "));
                        }
                    }
                }
            }

            // Outside edit mode the insert/delete strip is always hidden, whatever the role.
            holder.editPipeline.setVisibility(View.GONE);
        }

        //点击添加节点
        holder.insertBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View dialogMsg = LayoutInflater.from(activity)
                        .inflate(R.layout.layout_dialog_edit_msg, null);
                final EditText et_productTypeName = (EditText) dialogMsg.findViewById(R.id.et_productTypeName);
                et_productTypeName.setHint("最多不能超过10个字");
                // LengthFilter stops typing past 10 characters, matching the hint, so decideToAdd
                // never receives a longer name from this dialog.
                et_productTypeName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                TextView titleTV = (TextView) dialogMsg.findViewById(R.id.titleTV);
                titleTV.setText("请输入节点名称");
                AlertDialog.showCustomDialog(activity, "提示", dialogMsg, "取消", "确定", "",
                        new AlertDialogListener() {
                            public void onFirst(DialogInterface dialog) {

                            }

                            public void onSecond(DialogInterface dialog) {
                                String proName = et_productTypeName.getText().toString();
                                // The tapped row's bean is passed along so the new node is placed
                                // by that row's seq_no.
                                decideToAdd(proName, nodeListBean,holder.insertBtn);

                            }
                        }).show();
            }
        });
        //点击删除该节点
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.e("odeListBeanList.size", "" + nodeListBeanList.size());

                // A list with one node, or none, refuses deletion with a toast. For example, size
                // 1 shows the toast and size 2 opens the confirmation.
                if (nodeListBeanList != null && nodeListBeanList.size() > 1) {

                    deleteNode(nodeListBean);

                } else {
                    Toast.makeText(activity, "当前订单列表内只剩一个节点，禁止删除", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows a cancel/destructive sheet before any request is sent, so a single tap never deletes a
     * node.
     */
    private void deleteNode(final ProjectProductProgress.NodeListBean nodeListBean) {

        AlertView.Builder builder = new AlertView.Builder(activity)
                .setCancelText("取消")
                .setMessage("确认删除该节点吗？")
                .setDestructive("确定")
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int itemPosition) {

                        // Any item position other than -1 goes ahead with the deletion, and -1 is
                        // treated as cancel.
                        if (itemPosition != -1) {

                            deleteNodeTrue(nodeListBean);

                        }
                    }
                });
        builder.create().show();
    }

    /**
     * 一般选择器
     */
    private void selectImage(final int position, int count) {

        // Defaults to granted because READ_EXTERNAL_STORAGE only exists as a runtime check from
        // Jelly Bean on. Older devices go straight to the picker.
        int hasReadExternalPermission = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            hasReadExternalPermission = ActivityCompat.checkSelfPermission(activity,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        // When permission is missing, the picker is not opened. The request uses code 101, and the
        // user has to tap again after granting.
        if (hasReadExternalPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    activity.getString(R.string.mis_permission_rationale),
                    101);
        } else {
            boolean showCamera = true;

            MultiImageSelector selector = MultiImageSelector.create();
            selector.showCamera(showCamera);
            // count comes from the caller: 1 for the photo on a normal node and 6 for the shipping
            // photos on the last node.
            selector.count(count);
            selector.start(activity, position + 1000);

        }
    }

    /**
     * 请求读取SD卡的权限
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {

        // When the platform says a rationale should be shown, a dialog explains it first. Its
        // first button (the "ok" string) triggers the system request, and its second does nothing.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            AlertDialog.showDialog(activity, activity.getText(R.string.mis_permission_dialog_title).toString(),
                    rationale,
                    activity.getText(R.string.mis_permission_dialog_ok).toString(),
                    activity.getText(R.string.mis_permission_dialog_cancel).toString(),
                    new AlertDialogListener() {
                        @Override
                        public void onFirst(DialogInterface dialog) {
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                        }

                        @Override
                        public void onSecond(DialogInterface dialog) {

                        }
                    });
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    /**
     * Sends node_status -1 to editOrderNodeStatus for this order, content and node. Only when
     * checkResultToast accepts the reply is the list put into refreshing and redrawn. A failed
     * reply changes nothing locally.
     */
    private void deleteNodeTrue(ProjectProductProgress.NodeListBean nodeListBean) {

        final String node_id = nodeListBean.getNode_id();
        Map<String, Object> params = new HashMap<>();
        params.put("order_id", order_id);
        params.put("content_id", content_id);
        params.put("node_id", node_id);
        params.put("node_status",-1);
        HttpUtil.callService(activity, "editOrderNodeStatus", params, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(activity, result)) {

                    xRecyclerView.setRefreshing(true);
                    // nodeListBeanList is not edited here, so this redraw shows the same nodes
                    // until the refresh brings new data.
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });

    }

    private void decideToAdd(String proName, ProjectProductProgress.NodeListBean nodeListBean,final Button insertBtn) {


        // An empty name shows a toast and then clicks the insert button in code, which reopens the
        // name dialog so the user can retry.
        if (Utils.isNull(proName)) {

            activity.toastShort("对不起，您输入节点为空");
            insertBtn.performClick();

        } else {

            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("order_id", order_id);
            paramMap.put("content_id", content_id);
            paramMap.put("role_id", role_id);
            // The server receives the tapped row's seq_no along with the order, content and role
            // ids. Where the new node lands depends on how the server uses that number.
            paramMap.put("seq_no", nodeListBean.getSeq_no());
            paramMap.put("item_name", proName);
            HttpUtil.callService(activity, "addOrderNodeItem", paramMap, new RequestCallBack() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (HttpUtil.checkResultToast(activity, result)) {

                        activity.toast("添加成功");

                        // On success only the refresh is started. The new node appears once the
                        // host reloads the list, not through a local insert.
                        xRecyclerView.setRefreshing(true);
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                }
            });
        }
    }

    /**
     * Returns true as soon as a member's work_userId equals the stored user_id. A null or empty
     * list returns false. Because user_id defaults to "", a member with a null id never matches.
     */
    private boolean isExits(List<ProjectProductProgress.NodeListBean.WorkUserlistBean> work_userlist) {
        boolean flag = false;
        if (work_userlist == null) {
            return flag;
        }
        for (int i = 0; i < work_userlist.size(); i++) {
            //判断当前用户是否在节点成员中
            ProjectProductProgress.NodeListBean.WorkUserlistBean workUserlistBean = work_userlist.get(i);
            //取该成员ID
            String work_userId = workUserlistBean.getWork_userId();
            String user_id = activity.mLocalStorage.getString("user_id", "");
            //判断是否存在
            if (user_id.equals(work_userId)) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * 成员名称，以“、”分隔
     */
    private String getJoinMembers(List<ProjectProductProgress.NodeListBean.WorkUserlistBean> work_userlist) {
        String s;
        if (work_userlist != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < work_userlist.size(); i++) {
                ProjectProductProgress.NodeListBean.WorkUserlistBean workUserlistBean = work_userlist.get(i);
                if (i == 0) {
                    sb.append(workUserlistBean.getWork_userName());
                } else {
                    sb.append("、" + workUserlistBean.getWork_userName());
                }
            }
            s = sb.toString();
        } else {
            s = "";
        }
        return s;
    }

    /**
     * Every image is followed by ";", including the last, so two images a and b give "a;b;". A
     * null list gives "".
     */
    private String getJoinMemberImages(List<ProjectProductProgress.NodeListBean.WorkUserlistBean> work_userlist) {
        String s;
        if (work_userlist != null) {
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < work_userlist.size(); i++) {
                ProjectProductProgress.NodeListBean.WorkUserlistBean workUserlistBean = work_userlist.get(i);
                sb.append(workUserlistBean.getWork_userImage() + ";");
            }
            s = sb.toString();
        } else {
            s = "";
        }
        return s;
    }

    /**
     * Same format as the image variant, but with names. For example, A and B give "A;B;", and a
     * null name is appended as "null".
     */
    private String getJoinMemberNames(List<ProjectProductProgress.NodeListBean.WorkUserlistBean> work_userlist) {
        String s;
        if (work_userlist != null) {
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < work_userlist.size(); i++) {
                ProjectProductProgress.NodeListBean.WorkUserlistBean workUserlistBean = work_userlist.get(i);
                sb.append(workUserlistBean.getWork_userName() + ";");
            }
            s = sb.toString();
        } else {
            s = "";
        }
        return s;
    }

    @Override
    public int getItemCount() {
        // Never null, because the constructor substitutes an empty list for null input.
        return nodeListBeanList.size();
    }

    public String getNode_id() {
        return node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }

    /**
     * Looks up every row view once per holder, so bind only sets values. As an inner class, it
     * uses the adapter's activity for the image strip's layout manager.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_clock;//发货提醒
        private TextView tv_step_name;
        private TextView tv_date;
        private TextView tv_join_member;
        private RecyclerView rv_joinPic;
        private LinearLayout packageSendLL;
        private TextView packageSendTV;
        private ImageView iv_more;
        private LinearLayout takePhotoLL;
        private TextView tv_takePhoto;
        private TextView tv_noPhoto;
        private View v_line_photo;
        private View v_line_top;
        private View v_line_bottom;
        private ImageView iv_progrerss_node;

        // 进度拍照、提醒  倒计时 标签
         private  RelativeLayout cfmRL;

        private LinearLayout editPipeline;
        private Button deleteBtn;
        private Button insertBtn;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_clock = (TextView) itemView.findViewById(R.id.tv_clock); //提醒标签
            tv_step_name = (TextView) itemView.findViewById(R.id.tv_step_name); //节点名称
            tv_date = (TextView) itemView.findViewById(R.id.tv_date); //节点时间
            tv_join_member = (TextView) itemView.findViewById(R.id.tv_join_member); //加入节点成员：  名字
            rv_joinPic = (RecyclerView) itemView.findViewById(R.id.rv_joinPic); //加入节点成员图片
            packageSendLL = (LinearLayout) itemView.findViewById(R.id.packageSendLL); //打包发货
            packageSendTV = (TextView) itemView.findViewById(R.id.packageSendTV); //发货文本
            // Each row's image strip gets its own horizontal LinearLayoutManager, so member or
            // package images scroll sideways within the row.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rv_joinPic.setLayoutManager(layoutManager);
            iv_more = (ImageView) itemView.findViewById(R.id.iv_more); //查看更多图标
            takePhotoLL = (LinearLayout) itemView.findViewById(R.id.takePhotoLL);//底部添加虚线判断
            tv_takePhoto = (TextView) itemView.findViewById(R.id.tv_takePhoto); //底部点击完结拍照
            tv_noPhoto = (TextView) itemView.findViewById(R.id.tv_noPhoto);//底部发货拍照点击完结
            v_line_photo = itemView.findViewById(R.id.v_line_photo); //底部添加中线
            v_line_top = itemView.findViewById(R.id.v_line_top);
            v_line_bottom = itemView.findViewById(R.id.v_line_bottom);
            iv_progrerss_node = (ImageView) itemView.findViewById(R.id.iv_progrerss_node);
            cfmRL = (RelativeLayout) itemView.findViewById(R.id.cfmRL);
            editPipeline = (LinearLayout) itemView.findViewById(R.id.editPipeline);
            deleteBtn = (Button) itemView.findViewById(R.id.deleteBtn);
            insertBtn = (Button) itemView.findViewById(R.id.insertBtn);
        }
    }
}
