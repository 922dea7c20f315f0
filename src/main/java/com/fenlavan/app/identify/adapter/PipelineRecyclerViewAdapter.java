/*
 * Shows each Pipeline as a list row with its name and its ordered nodes, laid out five to a row
 * and joined by connector lines. When an order id is set, the name is a checkbox. Checking it
 * opens a confirmation dialog, and confirming posts the pipeline and order ids to the
 * "addOrderPipeline" service. On success the hosting activity returns RESULT_OK and finishes. The
 * edit flag only toggles each row's operations area. deleteNode confirms, calls "delPipeline", and
 * then drops the pipeline from the same list the caller passed in.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.Pipeline;
import com.fenlavan.app.identify.entify.PipelineItem;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.alertview.AlertView;
import com.fenlavan.app.library.alertview.OnItemClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;

@Deprecated
public class PipelineRecyclerViewAdapter extends RecyclerView.Adapter<PipelineRecyclerViewAdapter.ViewHolder> {

    /**
     * The activity serves as the inflation context, the owner of dialogs and the loading view, and
     * the screen whose result is set and which is finished after a successful configuration.
     */
    private BaseActivity activity;
    /**
     * The adapter holds the caller's list by reference, not a copy, so a removal in deleteNode is
     * also visible to the caller.
     */
    private List<Pipeline> data;
    private boolean isEdit = false;
    /**
     * When Utils.isNull(order_id) holds, rows only display names. Otherwise they offer a checkbox
     * that assigns the pipeline to this order.
     */
    private String order_id = "";

    public PipelineRecyclerViewAdapter(BaseActivity activity, List<Pipeline> data, String order_id) {
        this.activity = activity;
        this.data = data;
        this.order_id = order_id;
    }

    /**
     * This only swaps the reference and does not notify, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setData(List<Pipeline> data) {
        this.data = data;
    }

    /**
     * This takes effect on the next bind, because nodeOprLayout visibility is read only in
     * onBindViewHolder.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public boolean isEdit() {
        return isEdit;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false keeps the layout's params while leaving
        // attachment to the RecyclerView.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_pipeline, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // The data list must be non-null, or both this and binding fail.
        return data.size();
    }

    @Override
    public void onBindViewHolder(final PipelineRecyclerViewAdapter.ViewHolder holder, int pipeline_position) {
        final Pipeline pipeline = data.get(pipeline_position);
        // Exactly one of the plain label and the checkbox is shown, chosen by whether an order id
        // was supplied.
        if (Utils.isNull(order_id)) {
            holder.pipelineNameTV.setVisibility(View.VISIBLE);
            holder.pipelineNameCB.setVisibility(View.GONE);
            holder.pipelineNameTV.setText(pipeline.getPipeline_name());
        } else {
            holder.pipelineNameTV.setVisibility(View.GONE);
            holder.pipelineNameCB.setVisibility(View.VISIBLE);
            holder.pipelineNameCB.setText(pipeline.getPipeline_name());
        }

        // A new listener replaces the old one on every bind, so the captured pipeline and holder
        // always belong to the current position. Only a change to checked opens the dialog.
        holder.pipelineNameCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AlertView.Builder builder = new AlertView.Builder(activity)
                            .setCancelText("取消")
                            .setMessage("确认配置此流水线吗？")
                            .setDestructive("确定")
                            .setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    // Any position other than -1 counts as confirmation. -1
                                    // unchecks the box so it does not stay ticked without a
                                    // configuration.
                                    if (position != -1) {
                                        addOrderPipeline(pipeline.getPipeline_id());
                                    } else {
                                        // This setChecked(false) fires the listener again with
                                        // isChecked false, which does nothing, so no second dialog
                                        // appears.
                                        holder.pipelineNameCB.setChecked(false);
                                    }
                                }
                            });
                    builder.create().show();
                }
            }
        });

        // The node list must be non-null, because initView reads its size directly.
        List<PipelineItem> pipeline_list = pipeline.getPipeline_list();
        initView(pipeline_list, holder.nodeLayout);
        if (isEdit) {
            holder.nodeOprLayout.setVisibility(View.VISIBLE);
        } else {
            holder.nodeOprLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 根据流水号配置ID ，配置此流水线给此订单
     *
     * @param pipeline_id
     */
    private void addOrderPipeline(String pipeline_id) {
        // The loading view shown here is removed in onFinished below.
        activity.showDialogLoadView();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("pipeline_id", pipeline_id);
        paramMap.put("order_id", order_id);
        HttpUtil.callService(activity, "addOrderPipeline", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The toast, result and finish happen only when checkResultToast accepts the
                // response.
                if (HttpUtil.checkResultToast(activity, result)) {
                    Toast.makeText(activity, "配置成功", Toast.LENGTH_LONG).show();
                    // The result is set before finish() so the caller receives RESULT_OK when this
                    // screen closes.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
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
     * Rebuilds the node strip for one pipeline inside nodeLayout. A new horizontal row is created
     * every five items, and each item goes into its own equal-width slot. An empty list leaves
     * nodeLayout empty.
     */
    private void initView(List<PipelineItem> list, LinearLayout nodeLayout) {
        // Holders are reused, so the previous pipeline's rows must be cleared. Without this, nodes
        // would pile up across binds.
        nodeLayout.removeAllViews();
        LinearLayout.LayoutParams nodeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Zero width with weight 1 makes each slot take one unit of its row's weight sum.
        nodeLayoutParams.width = 0;
        nodeLayoutParams.weight = 1;
        nodeLayoutParams.height = DensityUtil.dip2px(50);

        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textLayoutParams.width = 0;
        textLayoutParams.weight = 1;
        textLayoutParams.topMargin = DensityUtil.dip2px(3);
        int lineNum = 0;

        LinearLayout linearLayout = null;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.height = DensityUtil.dip2px(50);
        for (int i = 0; i < list.size(); i++) {
            PipelineItem item = list.get(i);
            // A new row starts at indices 0, 5, 10 and so on. Because index 0 always starts one,
            // linearLayout is never null when a slot is added.
            if (i % 5 == 0) {
                lineNum++;
                linearLayout = new LinearLayout(activity);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                // With weightSum 5, a short last row keeps fifth-width slots instead of
                // stretching. For example, 7 items give a second row of 2 slots, each one fifth
                // wide.
                linearLayout.setWeightSum(5);
                nodeLayout.addView(linearLayout);
            }
            RelativeLayout nodeViewLayout = new RelativeLayout(activity);
            nodeViewLayout.setLayoutParams(nodeLayoutParams);
            linearLayout.addView(nodeViewLayout);

            // Inflating with a null root discards the root's layout_ attributes, so the node view
            // takes default params inside its RelativeLayout slot.
            View nodeView = LayoutInflater.from(activity).inflate(R.layout.view_node, null);
            nodeViewLayout.addView(nodeView);
            ImageView nodeIV = (ImageView) nodeView.findViewById(R.id.nodeIV);
            nodeIV.setBackgroundResource(R.mipmap.node_sel_notcheck);

            TextView nodeNumTV = (TextView) nodeView.findViewById(R.id.nodeNumTV);
            // The number is one-based and zero-padded to two digits: index 0 shows "01", index 8
            // shows "09", and index 9 shows "10".
            if (i < 9) {
                nodeNumTV.setText("0" + (i + 1));
            } else {
                nodeNumTV.setText("" + (i + 1));
            }

            TextView nodeTV = (TextView) nodeView.findViewById(R.id.nodeTV);
            nodeTV.setText(item.getItem_name());
            View rightLineView = nodeView.findViewById(R.id.rightLineView);
            View leftLineView = nodeView.findViewById(R.id.leftLineView);

            // The first node of each row has no left connector.
            if (i % 5 == 0) {
                leftLineView.setVisibility(View.INVISIBLE);
            } else {
                leftLineView.setVisibility(View.VISIBLE);
            }

            // The right connector is hidden at the end of each row and on the last node. With 7
            // items, it is hidden at indices 4 and 6, and the left connector is hidden at 0 and 5.
            if (i % 5 == 4) {
                rightLineView.setVisibility(View.INVISIBLE);
            } else if (i == list.size() - 1) {
                rightLineView.setVisibility(View.INVISIBLE);
            } else {
                rightLineView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks for confirmation, deletes the pipeline on the server, and on success removes it locally
     * and refreshes the list.
     */
    private void deleteNode(final Pipeline pipeline) {
        AlertView.Builder builder = new AlertView.Builder(activity)
                .setCancelText("取消")
                .setMessage("确认删除" + pipeline.getPipeline_name() + "吗？")
                .setDestructive("确定")
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position != -1) {
                            activity.showDialogLoadView();
                            Map<String, Object> paramMap = new HashMap<>();
                            paramMap.put("pipeline_id", pipeline.getPipeline_id());
                            HttpUtil.callService(activity, "delPipeline", paramMap, new RequestCallBack() {
                                @Override
                                public void onSuccess(String result) {
                                    super.onSuccess(result);
                                    if (HttpUtil.checkResultToast(activity, result)) {
                                        // The pipeline is removed from the shared list by
                                        // equality, and notifyDataSetChanged then rebinds every
                                        // row, including getItemCount.
                                        data.remove(pipeline);
                                        Toast.makeText(activity, "删除成功", Toast.LENGTH_LONG).show();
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
                    }
                });
        builder.create().show();
    }

    /**
     * Caches the row's child views once per inflated item so binding avoids repeated findViewById
     * calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView pipelineNameTV;
        CheckBox pipelineNameCB;
        LinearLayout itemLayout;
        LinearLayout nodeOprLayout;
        LinearLayout nodeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            pipelineNameTV = (TextView) itemView.findViewById(R.id.pipelineNameTV);
            pipelineNameCB = (CheckBox) itemView.findViewById(R.id.pipelineNameCB);
            nodeOprLayout = (LinearLayout) itemView.findViewById(R.id.nodeOprLayout);
            nodeLayout = (LinearLayout) itemView.findViewById(R.id.nodeLayout);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.itemLayout);
        }

    }
}
