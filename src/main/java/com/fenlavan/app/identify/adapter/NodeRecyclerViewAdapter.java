/*
 * Binds the progress nodes of one order into a RecyclerView list and runs the actions on each
 * node: viewing pictures, inserting or deleting a node, and confirming a node with a photo. Rows
 * are read from the OrderNode passed to setOrderNode, so that method must be called before the
 * list binds, and getItemCount counts the same list through data. Confirming spans several calls:
 * the button records the node in selectPic, selectImage requests storage permission or opens a
 * single-image picker on the activity, and setOrderNodeImageData then takes the image string and
 * opens the dialog that posts it. The shared isFinishUpload flag lets only one confirmation run at
 * a time.
 */
package com.fenlavan.app.identify.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.common.PicViewActivity;
import com.fenlavan.app.identify.activity.order.AddPipelineNodeActivity;
import com.fenlavan.app.identify.activity.order.OrderNoteImagesScanActivity;
import com.fenlavan.app.identify.activity.order.OrderProgressActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.OrderNode;
import com.fenlavan.app.identify.entify.OrderNodeInfo;
import com.fenlavan.app.identify.entify.OrderNodeWorker;
import com.fenlavan.app.identify.util.DateFormat;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.LocalStorage;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;
import com.fenlavan.app.library.imageselecter.MultiImageSelector;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NodeRecyclerViewAdapter extends RecyclerView.Adapter<NodeRecyclerViewAdapter.ViewHolder>{

    /**
     * List refreshed after a successful confirmation; it may be null, and the confirm callback
     * checks for that.
     */
    private XRecyclerView xRecyclerView;

    /**
     * Holds a row's child views, looked up once when the row is inflated, so rebinding a recycled
     * row does no findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView currIV;
        ImageView statusIV0;
        TextView seqNumTV;
        TextView finishTimeTV;
        TextView nodeNameTV;
        Button cfmBtn;
        Button insertBtn;
        Button deleteBtn;
        GridView picGV;
        ImageView morePicIV;
        LinearLayout editPipeline;
        public ViewHolder(View itemView) {
            super(itemView);
            currIV = (ImageView) itemView.findViewById(R.id.currIV);
            statusIV0 = (ImageView) itemView.findViewById(R.id.statusIV0);
            seqNumTV = (TextView) itemView.findViewById(R.id.seqNumTV);
            finishTimeTV = (TextView) itemView.findViewById(R.id.finishTimeTV);
            nodeNameTV = (TextView) itemView.findViewById(R.id.nodeNameTV);
            cfmBtn = (Button) itemView.findViewById(R.id.cfmBtn);
            editPipeline = (LinearLayout) itemView.findViewById(R.id.editPipeline);
            deleteBtn = (Button) itemView.findViewById(R.id.deleteBtn);
            insertBtn = (Button) itemView.findViewById(R.id.insertBtn);
            morePicIV = (ImageView) itemView.findViewById(R.id.morePicIV);
            picGV = (GridView)itemView.findViewById(R.id.picGV);
        }
    }

    /**
     * Source of role_id and user_id, which decide button visibility, the column count and whether
     * the user already took part in a node.
     */
    private LocalStorage mLocalStorage;
    private BaseActivity activity;
    private List<OrderNodeInfo> data;
    private ArrayList<String> images;

    /**
     * Sent with every service call and every screen opened from a row.
     */
    private String order_id;

    /**
     * The list given here only feeds getItemCount until setOrderNode replaces it; binding reads
     * orderNode, which stays null until setOrderNode is called.
     */
    public NodeRecyclerViewAdapter(BaseActivity activity, List<OrderNodeInfo> data, XRecyclerView xRecyclerView, String order_id) {
        this.activity = activity;
        this.data = data;
        mLocalStorage = new LocalStorage(activity);
        this.xRecyclerView = xRecyclerView;
        this.order_id = order_id;
    }

    private OrderNode orderNode;
    /**
     * Keeps data and orderNode on the same list, so getItemCount and onBindViewHolder agree on the
     * row count; call it before notifying the adapter.
     */
    public void setOrderNode(OrderNode orderNode) {
        this.orderNode = orderNode;
        this.data = orderNode.getNode_list();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Inflates with attachToRoot false because the RecyclerView attaches the row itself.
        final View v = LayoutInflater.from(activity).inflate(R.layout.item_node, viewGroup, false);
        final ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    private int showNum = 3;//每行显示的头像数

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int pos) {
        // Role ids "4" and "2" show the confirm button and use three columns, and any other role
        // hides it and uses four. showNum is shared by all rows but set again on every bind, so
        // every row gets the same value.
        String role_id = mLocalStorage.getString("role_id", "");
        if ("4".equals(role_id) || "2".equals(role_id)) {
            viewHolder.cfmBtn.setVisibility(View.VISIBLE);
            showNum = 3;
        } else {
            viewHolder.cfmBtn.setVisibility(View.GONE);
            showNum = 4;
        }

        // The cast requires the host to be an OrderProgressActivity; any other BaseActivity throws
        // ClassCastException here.
        boolean isEdit = ((OrderProgressActivity)activity).isEdit();
        // Rows are read from orderNode rather than data; after setOrderNode both point to the same
        // list.
        final OrderNodeInfo orderNodeInfo = orderNode.getNode_list().get(pos);

        viewHolder.finishTimeTV.setText(DateFormat.formatDateByType(orderNodeInfo.getComplete_time(), 2));
        viewHolder.nodeNameTV.setText(orderNodeInfo.getItem_name());
        final List<OrderNodeWorker> workers = orderNodeInfo.getWork_userlist();
        // isCfm becomes true when the stored user_id matches any worker of this node, and that
        // later turns the confirm button into a disabled label.
        boolean isCfm = false;
        if (workers != null && workers.size() > 0) {
            String sNames = "参与人员：";
            for (OrderNodeWorker worker: workers) {
                sNames += worker.getWork_userName() + " ";
                if (mLocalStorage.getString("user_id", "").equals(worker.getWork_userId())) {
                    isCfm = true;
                }
            }
        }

        // Status 0 draws the pending icons and a grey number; any other status draws the finished
        // icons and a green number.
        int node_status = orderNodeInfo.getNode_status();//当前状态
        if (node_status == 0) {
            // A pending first row uses the header drawable and always shows the current marker.
            if (pos == 0) {
                viewHolder.statusIV0.setImageResource(R.drawable.node_status_header);
                viewHolder.currIV.setVisibility(View.VISIBLE);
            } else {
                viewHolder.statusIV0.setImageResource(R.drawable.node_status);
                // Any other pending row shows currIV only if the row before it has status 1. With
                // statuses [1, 1, 0, 0], only the third row (pos 2) is marked.
                OrderNodeInfo prevOrderNodeInfo = orderNode.getNode_list().get(pos - 1);
                if (prevOrderNodeInfo.getNode_status() == 1) {
                    viewHolder.currIV.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.currIV.setVisibility(View.GONE);
                }
            }
            // The shown number is pos + 1, so the first row reads 1.
            viewHolder.seqNumTV.setText( Html.fromHtml("<font color=\"#a6a6a6\">" + (pos + 1) + "</font>"));
        } else {
            viewHolder.currIV.setVisibility(View.GONE);
            if (pos == 0) {
                viewHolder.statusIV0.setImageResource(R.drawable.node_status_fin_header);
            } else {
                viewHolder.statusIV0.setImageResource(R.drawable.node_status_fin);
            }
            viewHolder.seqNumTV.setText( Html.fromHtml("<font color=\"#6abd79\">" + (pos + 1) + "</font>"));
        }
        // Tapping the row or the more icon opens the picture scan screen for this node, with the
        // order id and node id as extras.
        viewHolder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("images", images);
                        bundle.putString("order_id", order_id);
                        bundle.putString("node_id", orderNode.getNode_list().get(pos).getNode_id());

                        Intent intent = new Intent(activity, OrderNoteImagesScanActivity.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                }
        );
        viewHolder.morePicIV.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("images", images);
                        bundle.putString("order_id", order_id);
                        bundle.putString("node_id", orderNode.getNode_list().get(pos).getNode_id());

                        Intent intent = new Intent(activity, OrderNoteImagesScanActivity.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                }
        );
        // The more icon appears and both click targets stay active only with at least showNum
        // workers. For example, three workers under role "2" (showNum 3) show the icon, but under
        // another role (showNum 4) they do not.
        if (workers != null && workers.size() >= showNum ) {
            viewHolder.itemView.setClickable(true);
            viewHolder.morePicIV.setClickable(true);
            viewHolder.morePicIV.setVisibility(View.VISIBLE);

            viewHolder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("images", images);
                            bundle.putString("order_id", order_id);
                            bundle.putString("node_id", orderNode.getNode_list().get(pos).getNode_id());

                            Intent intent = new Intent(activity, OrderNoteImagesScanActivity.class);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    }
            );
            viewHolder.morePicIV.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("images", images);
                            bundle.putString("order_id", order_id);
                            bundle.putString("node_id", orderNode.getNode_list().get(pos).getNode_id());

                            Intent intent = new Intent(activity, OrderNoteImagesScanActivity.class);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    }
            );
        } else {
            // With fewer workers than columns, the row and the icon stop responding, and INVISIBLE
            // keeps the icon's space so the layout does not shift.
            viewHolder.itemView.setClickable(false);
            viewHolder.morePicIV.setClickable(false);
            viewHolder.morePicIV.setVisibility(View.INVISIBLE);
        }


        //设置图片
        NotePicGridAdapter picAdapter = new NotePicGridAdapter(activity);
        // Passes the worker list to the grid adapter and sets both the adapter's showNum and the
        // grid's column count to the same value.
        picAdapter.setDataList(workers);//图片
        viewHolder.picGV.setAdapter(picAdapter);

        picAdapter.setShowNum(showNum);
        viewHolder.picGV.setNumColumns(showNum);
        // A tapped cell opens that worker's image in PicViewActivity; the Rect passed with it is
        // empty.
        viewHolder.picGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Bundle bundle = new Bundle();
                bundle.putString("imageUrl", workers.get(position).getWork_userImage());

                Rect rect = new Rect();
                bundle.putParcelable("rect", rect);
                Intent intent = new Intent(activity, PicViewActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        //角色2且节点已完成时不显示编辑栏
        boolean isShowEdit = false;
        // Reads the current row's node, not the previous one. For role "2", a node with status 1
        // sets isShowEdit, which keeps the edit bar hidden even in edit mode.
        OrderNodeInfo prevOrderNodeInfo = orderNode.getNode_list().get(pos);
        if ("2".equals(role_id)) {
            if (prevOrderNodeInfo.getNode_status() == 1) {
                isShowEdit = true;
            } else {
                isShowEdit = false;
            }
        }
        // The edit bar replaces the confirm button only in edit mode while isShowEdit is false;
        // otherwise button visibility follows the role rule again and the bar is hidden.
        if (isEdit && !isShowEdit) {
            viewHolder.cfmBtn.setVisibility(View.GONE);
            viewHolder.editPipeline.setVisibility(View.VISIBLE);
        } else {
            if ("4".equals(role_id) || "2".equals(role_id)) {
                viewHolder.cfmBtn.setVisibility(View.VISIBLE);
            } else {
                viewHolder.cfmBtn.setVisibility(View.GONE);
            }
            viewHolder.editPipeline.setVisibility(View.GONE);
        }

        viewHolder.insertBtn.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Collects the item ids of every node in list order and sends them, with
                        // this node's seq_no and the order id, to the add screen; the result
                        // returns to the activity under request code 103.
                        ArrayList<String> itemIds = new ArrayList<String>();
                        for (int i=0; i<data.size(); i++) {
                            itemIds.add(data.get(i).getItem_id());
                        }
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("itemIds", itemIds);
                        bundle.putInt("seq_no", orderNodeInfo.getSeq_no());
                        bundle.putString("order_id", order_id);
                        activity.openActivityForResult(AddPipelineNodeActivity.class, 103, bundle, false);
                    }
                }
        );
        viewHolder.deleteBtn.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // At least one node must remain, so the delete dialog opens only when the
                        // list holds two or more nodes; a single node only shows a toast.
                        if (data!=null && data.size()>1) {
                            deleteNode(orderNodeInfo, pos);
                        } else {
                            Toast.makeText(activity, "当前订单列表内只剩一个节点，禁止删除", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );

        // A user already listed as a worker sees a disabled white "已完结" label; others get the
        // active themed button. Both branches set all four properties because a recycled row keeps
        // the state of the row it showed before.
        if (isCfm) {
            viewHolder.cfmBtn.setEnabled(false);
            viewHolder.cfmBtn.setText("已完结");
            viewHolder.cfmBtn.setTextColor(ContextCompat.getColor(activity, R.color.item_content));
            viewHolder.cfmBtn.setBackgroundColor(Color.WHITE);
        } else {
            viewHolder.cfmBtn.setEnabled(true);
            viewHolder.cfmBtn.setText("拍照完结");
            viewHolder.cfmBtn.setTextColor(ContextCompat.getColor(activity, R.color.theme_white));
            viewHolder.cfmBtn.setBackgroundResource(R.drawable.bg_round_theme);
            viewHolder.cfmBtn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Blocks repeat taps: the flag turns false here and becomes true again
                            // only when the dialog is cancelled, when the upload callbacks run, or
                            // through setFinishUpload.
                            if (isFinishUpload) {
                                isFinishUpload = false;
                                selectPic(orderNodeInfo);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Shared by all rows, so only one node's confirmation can be in progress at a time.
     */
    private boolean isFinishUpload = true;
    public boolean isFinishUpload() {
        return isFinishUpload;
    }

    public void setFinishUpload(boolean finishUpload) {
        isFinishUpload = finishUpload;
    }

    /**
     * Asks first: the first button does nothing, and the second performs the delete.
     */
    private void deleteNode(final OrderNodeInfo orderNodeInfo, final int pos) {
        AlertDialog.showDialog(activity,
                "确认提示",
                "确认删除该节点吗？",
                "取消",
                "确定",
                new AlertDialogListener() {

                    @Override
                    public void onFirst(DialogInterface dialog) {

                    }

                    @Override
                    public void onSecond(DialogInterface dialog) {
                        deleteNodeTrue(orderNodeInfo, pos);
                    }
                });
    }

    /**
     * Deletes by setting node_status to -1 through editOrderNodeStatus. On success it finds the
     * list by its view id and starts a refresh, and onFinished removes the loading view.
     */
    private void deleteNodeTrue(final OrderNodeInfo orderNodeInfo, final int pos) {
        String node_id = orderNodeInfo.getNode_id();

        Map<String, Object> params = new HashMap<>();
        params.put("order_id", order_id);
        params.put("node_id", node_id);
        params.put("node_status", -1);
        activity.showLoadView("正在删除");
        HttpUtil.callService(activity, "editOrderNodeStatus", params, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(activity, result)) {
                    Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
                    final XRecyclerView root = (XRecyclerView)activity.findViewById(R.id.xRecyclerView);
                    root.setRefreshing(true);
                    notifyDataSetChanged();
                }
            }
            @Override
            public void onFinished() {
                super.onFinished();
                activity.removeLoadView();
            }
        });
    }

    /**
     * Remembers the node so that setOrderNodeImageData can confirm it once an image comes back
     * from the picker.
     */
    private void selectPic(final OrderNodeInfo orderNodeInfo) {
        currentOderNodeInfo = orderNodeInfo;
        selectImage();
    }

    /**
     * Node waiting for a picture; selectPic sets it and setOrderNodeImageData reads it.
     */
    private OrderNodeInfo currentOderNodeInfo;
    private boolean isFinishSelectImageData = false;
    /**
     * Image data last given to setOrderNodeImageData, sent as imageData in the confirm request.
     */
    private String imageData;
    /**
     * Time of the last submission, in milliseconds; the starting value of 0 lets the first
     * submission through.
     */
    private long lockTime = 0;
    /**
     * Shows the confirm dialog for the selected image. Cancelling resets isFinishUpload, and
     * confirming posts the image to pipelineSuccess.
     */
    private void cmfPicNode(final OrderNodeInfo orderNodeInfo) {
        AlertDialog.showDialog(activity,
                "确认提示",
                "确认拍照完成此节点吗？",
                "取消",
                "确定",
                new AlertDialogListener() {

                    @Override
                    public void onFirst(DialogInterface dialog) {
                        isFinishUpload = true;
                    }

                    @Override
                    public void onSecond(DialogInterface dialog) {
                        // A submission within 2000 ms of the previous one is refused. With
                        // lockTime 10000, a tap at 11500 differs by 1500 and only shows a toast,
                        // while a tap at 12500 (2500) goes through and moves lockTime on.
                        if ((System.currentTimeMillis() - lockTime) > 2000) {
                            lockTime = System.currentTimeMillis();
                            activity.showDialogLoadView();
                            Map<String, Object> paramMap = new HashMap<String, Object>();
                            paramMap.put("order_id", order_id);
                            paramMap.put("node_id", orderNodeInfo.getNode_id());
                            paramMap.put("imageData", imageData);
                            // The parameters, including the image data, are sent as one JSON
                            // string rather than as a map.
                            String paramsJson = JSON.toJSONString(paramMap);
                            HttpUtil.callService(activity, "pipelineSuccess", paramsJson, true, new RequestCallBack() {

                                @Override
                                public void onSuccess(String result) {
                                    super.onSuccess(result);
                                    // Only a result that passes checkResultToast refreshes the
                                    // list and shows the success toast; either way, the flag is
                                    // reset so the button works again.
                                    if (HttpUtil.checkResultToast(activity, result)) {
                                        if (xRecyclerView != null) {
                                            xRecyclerView.setRefreshing(true);
                                        }
                                        Toast.makeText(activity, "确认成功", Toast.LENGTH_SHORT).show();
                                    }
                                    isFinishUpload = true;
                                }

                                @Override
                                public void onFinished() {
                                    super.onFinished();
                                    // Resetting here as well re-enables confirmation when
                                    // onSuccess does not run.
                                    isFinishUpload = true;
                                    activity.removeLoadView();
                                }
                            });
                        } else {
                            Toast.makeText(activity,"正在提交中，请勿重复操作", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        // Counts data, which must be the same list as orderNode's so that the positions passed to
        // binding stay in range.
        return data.size();
    }

    private AdapterView.OnItemClickListener picItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Bundle bundle = new Bundle();
            bundle.putString("imageUrl", images.get(position));

            Rect rect = new Rect();
            bundle.putParcelable("rect", rect);
            Intent intent = new Intent(activity, PicViewActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    };

    private ArrayList<String> mSelectPath;

    /**
     * The picker gets this list as its preselected paths.
     */
    public void setSelectPath(ArrayList<String> mSelectPath) {
        this.mSelectPath = mSelectPath;
    }

    /**
     * Opens a one-image picker with a camera entry under request code 102, so the result goes to
     * the activity.
     */
    public void selectImage() {
        int requestCode = 102;
        int maxNum = 1;
        boolean showCamera = true;

        // READ_EXTERNAL_STORAGE was added in API 16, so the check runs only from that level on.
        // Without the permission, it is requested with code 101 and the picker is not opened, and
        // isFinishUpload stays false until something resets it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermission(
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        activity.getString(R.string.mis_permission_rationale),
                        101);

                return;
            }
        }
        // 启动图片选择（单选）
        MultiImageSelector selector = MultiImageSelector.create();
        selector.showCamera(showCamera);
        selector.count(maxNum);
        selector.single();
        selector.origin(mSelectPath);
        selector.start(activity, requestCode);
    }

    /**
     * Shows the rationale dialog when the system asks for one: its first button requests the
     * permission and its second only closes the dialog. Otherwise the system prompt is shown
     * directly.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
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
     * Stores the image data, then opens the confirm dialog only when the data is not null and a
     * node was chosen through selectPic; with null data nothing further happens.
     */
    public void setOrderNodeImageData(String imageData) {
        this.imageData = imageData;
        if (imageData != null && currentOderNodeInfo!=null) {
            Log.e("Node", imageData);
            isFinishSelectImageData = true;
            cmfPicNode(currentOderNodeInfo);
        }
    }
}
