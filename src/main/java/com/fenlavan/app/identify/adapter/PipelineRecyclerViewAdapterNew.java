/*
 * Shows each Pipeline as a list row with a name, edit and delete actions, and a grid of numbered
 * nodes. In check mode, confirming a row's checkbox returns the pipeline id, name and its nodes as
 * a JSON string to the calling activity, which then finishes. Edit opens CreatePipelineActivity
 * with request code 100 and the same three values in a Bundle. Delete confirms, calls the
 * "delPipeline" service, and removes the pipeline from the caller's list. Each row's nodes come
 * from a per-bind BaseAdapter on a NoScrollGridView.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.order.CreatePipelineActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.Pipeline;
import com.fenlavan.app.identify.entify.PipelineItem;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.view.NoScrollGridView;
import com.fenlavan.app.library.alertview.AlertView;
import com.fenlavan.app.library.alertview.OnItemClickListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PipelineRecyclerViewAdapterNew extends RecyclerView.Adapter<PipelineRecyclerViewAdapterNew.ViewHolder> {

    /**
     * The activity is used for inflation, dialogs, the loading view, starting
     * CreatePipelineActivity and returning a result.
     */
    private BaseActivity activity;
    /**
     * The adapter holds the caller's list by reference, so a deletion here also shrinks the
     * caller's list.
     */
    private List<Pipeline> data;
    private boolean isEdit = false;//是否可以编辑
    /**
     * This is fixed at construction. When true, names are checkboxes for picking a pipeline;
     * otherwise they are plain labels.
     */
    private boolean isCheckShow = false;

    public PipelineRecyclerViewAdapterNew(BaseActivity activity, List<Pipeline> data, boolean isCheckShow) {
        this.activity = activity;
        this.data = data;
        this.isCheckShow = isCheckShow;
    }

    /**
     * This only replaces the reference. The caller must call notifyDataSetChanged for the rows to
     * change.
     */
    public void setData(List<Pipeline> data) {
        this.data = data;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public boolean isEdit() {
        return isEdit;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_pipeline, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(final PipelineRecyclerViewAdapterNew.ViewHolder holder, int pipeline_position) {

        final Pipeline pipeline = data.get(pipeline_position);

        holder.pipelineNameCB.setVisibility(View.VISIBLE);
        holder.pipelineNameCB.setText(pipeline.getPipeline_name());

        // The captured index lets the confirmation re-read the pipeline from data when the dialog
        // is answered.
        final int pipeline_position_final = pipeline_position;
        // The visibility chosen here decides whether the name is a plain label or a checkbox for
        // picking the pipeline.
        if (isCheckShow) {
            holder.pipelineNameCB.setVisibility(View.VISIBLE);
            holder.pipelineNameTV.setVisibility(View.GONE);
        } else {
            holder.pipelineNameTV.setVisibility(View.VISIBLE);
            holder.pipelineNameCB.setVisibility(View.GONE);
        }
        holder.pipelineNameTV.setText(data.get(pipeline_position).getPipeline_name());
        // The listener is replaced on each bind so it refers to the current holder. Only checking
        // the box, not unchecking it, opens the dialog.
        holder.pipelineNameCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AlertView.Builder builder = new AlertView.Builder(activity)
                            .setCancelText("取消")
                            .setMessage("确定要配置该流水线吗？")
                            .setDestructive("确定")
                            .setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    // Any position other than -1 counts as confirmation. -1 resets
                                    // the box to unchecked.
                                    if (position != -1) {
                                        Intent intent = new Intent();
                                        Pipeline pipeline = data.get(pipeline_position_final);
                                        // If the pipeline or its node list is null, nothing is
                                        // returned and the screen stays open with the box still
                                        // checked.
                                        if (pipeline != null && pipeline.getPipeline_list() != null) {
                                            intent.putExtra("pipeline_id", pipeline.getPipeline_id());
                                            intent.putExtra("pipeline_name", pipeline.getPipeline_name());
                                            // Each node becomes a map holding item_name and
                                            // node_id, in list order. Two nodes serialize to a
                                            // JSON array of two objects.
                                            List<Map<String, Object>> listData = new LinkedList<Map<String, Object>>();
                                            for (int i = 0; i < pipeline.getPipeline_list().size(); i++) {
                                                PipelineItem pipelineItem = pipeline.getPipeline_list().get(i);
                                                Map<String, Object> map = new HashMap<>();
                                                map.put("item_name", pipelineItem.getItem_name());
                                                map.put("node_id", pipelineItem.getNode_id());
                                                listData.add(map);
                                            }
                                            String string = JSON.toJSONString(listData);
                                            intent.putExtra("pipeline_list", string);
                                            // The result Intent is set before finish() so the
                                            // caller receives the id, name and node JSON together
                                            // with RESULT_OK.
                                            activity.setResult(Activity.RESULT_OK, intent);
                                            activity.finish();
                                        }
                                    } else {
                                        holder.pipelineNameCB.setChecked(false);
                                    }
                                }
                            });
                    builder.create().show();
                }
            }
        });

        // Handlers are reattached on every bind so edit and delete act on the pipeline currently
        // shown in this holder.
        holder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editNode(pipeline);
            }
        });
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteNode(pipeline);
            }
        });
        // The list is final because the anonymous grid adapter below reads it. It must be
        // non-null, since getCount uses its size.
        final List<PipelineItem> pipeline_list = pipeline.getPipeline_list();
        // Each bind installs a fresh adapter over this pipeline's nodes, so a reused grid never
        // shows another pipeline's items.
        holder.no_scroll_gv.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return pipeline_list.size();
            }

            @Override
            public Object getItem(int position) {
                return pipeline_list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is ignored, so a new node view is inflated for every position.
                // Passing the parent with false keeps the layout params without attaching.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_node, parent, false);
                ImageView nodeIV = (ImageView) view.findViewById(R.id.nodeIV);
                nodeIV.setBackgroundResource(R.mipmap.node_sel_notcheck);
                TextView nodeNumTV = (TextView) view.findViewById(R.id.nodeNumTV);
                // The number is one-based and padded to two digits: position 0 shows "01", and
                // position 9 shows "10".
                if (position < 9) {
                    nodeNumTV.setText("0" + (position + 1));
                } else {
                    nodeNumTV.setText("" + (position + 1));
                }

                View rightLineView = view.findViewById(R.id.rightLineView);
                View leftLineView = view.findViewById(R.id.leftLineView);

                // The left connector is hidden at positions 0, 5, 10 and so on, so each group of
                // five starts without a line.
                if (position % 5 == 0) {
                    leftLineView.setVisibility(View.INVISIBLE);
                } else {
                    leftLineView.setVisibility(View.VISIBLE);
                }


                TextView nodeTV = (TextView) view.findViewById(R.id.nodeTV);
                nodeTV.setText(pipeline_list.get(position).getItem_name());

                // The right connector is hidden at the end of each group of five and on the last
                // node. With 7 nodes, it is hidden at positions 4 and 6.
                if (position % 5 == 4) {
                    rightLineView.setVisibility(View.INVISIBLE);
                } else if (position == pipeline_list.size() - 1) {
                    rightLineView.setVisibility(View.INVISIBLE);
                } else {
                    rightLineView.setVisibility(View.VISIBLE);
                }
                return view;
            }
        });
    }

    /**
     * Packs the pipeline's id, name and node JSON in the same shape the check-mode result uses,
     * then starts CreatePipelineActivity for result with request code 100. Unlike the confirmation
     * path, this does not check for a null node list.
     */
    private void editNode(Pipeline pipeline) {
        Bundle bundle = new Bundle();
        bundle.putString("pipeline_id", pipeline.getPipeline_id());
        bundle.putString("pipeline_name", pipeline.getPipeline_name());
        List<Map<String, Object>> listData = new LinkedList<Map<String, Object>>();
        for (int i = 0; i < pipeline.getPipeline_list().size(); i++) {
            PipelineItem pipelineItem = pipeline.getPipeline_list().get(i);
            Map<String, Object> map = new HashMap<>();
            map.put("item_name", pipelineItem.getItem_name());
            map.put("node_id", pipelineItem.getNode_id());
            listData.add(map);
        }
        String string = JSON.toJSONString(listData);
        bundle.putString("pipeline_list", string);
        activity.openActivityForResult(CreatePipelineActivity.class, 100, bundle, false);
    }

    /**
     * Confirms by name, then calls "delPipeline" with only the pipeline id while the loading view
     * is shown. onFinished removes that loading view.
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
                                        // The pipeline is removed from the shared list by equality
                                        // before notifyDataSetChanged, so the item count and
                                        // positions are rebuilt from the shortened list.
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
     * Caches the label, checkbox, edit and delete buttons, and node grid of one inflated
     * item_pipeline row for reuse across binds.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView pipelineNameTV, tv_delete, tv_edit;
        CheckBox pipelineNameCB;
        LinearLayout nodeLayout;
        NoScrollGridView no_scroll_gv;

        public ViewHolder(View itemView) {
            super(itemView);
            pipelineNameTV = (TextView) itemView.findViewById(R.id.pipelineNameTV);
            tv_delete = (TextView) itemView.findViewById(R.id.tv_delete);
            tv_edit = (TextView) itemView.findViewById(R.id.tv_edit);
            pipelineNameCB = (CheckBox) itemView.findViewById(R.id.pipelineNameCB);
            nodeLayout = (LinearLayout) itemView.findViewById(R.id.nodeLayout);
            no_scroll_gv = (NoScrollGridView) itemView.findViewById(R.id.no_scroll_gv);
        }
    }
}
