/*
 * Shows one product's pipeline setup: its type name, a horizontal strip of order images, and a
 * non-scrolling list of pipelines in which each row is a checkbox plus a grid of numbered nodes.
 * setData must run before the view is created, because onCreateView injects the views and then
 * calls refreshData, which reads productPipelineInfo and listPipeline. Confirming a checkbox
 * writes that pipeline's id into productPipelineInfo, and unchecking the confirmed box clears it,
 * so the selection lives in that shared object. The row adapter also uses lastClickCB to uncheck
 * the previous choice when a new one is confirmed.
 */
package com.fenlavan.app.identify.activity.fragment.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.order.OrderPipelineActivity;
import com.fenlavan.app.identify.entify.Pipeline;
import com.fenlavan.app.identify.entify.PipelineItem;
import com.fenlavan.app.identify.entify.ProductPipelineInfo;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.view.NoScrollGridView;
import com.fenlavan.app.identify.view.NoScrollListView;
import com.fenlavan.app.library.SuperTextView;
import com.fenlavan.app.library.alertview.AlertView;
import com.fenlavan.app.library.alertview.OnItemClickListener;

import java.util.LinkedList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_pipeline_set)
public class PipelineSetFragment extends Fragment{
    @ViewInject(R.id.custNameSTV)
    private SuperTextView custNameSTV;
    @ViewInject(R.id.editPipeLineSTV)
    private SuperTextView editPipeLineSTV;
    @ViewInject(R.id.nslv_pipeLine)
    private NoScrollListView nslv_pipeLine;
    @ViewInject(R.id.joinMemberTV)
    private TextView joinMemberTV;
    @ViewInject(R.id.productImagesRV)
    private RecyclerView productImagesRV;

    /**
     * Pipelines shown as rows; set by setData and read by NoScrollAdapter, so it must be non-null
     * before refreshData runs.
     */
    List<Pipeline> listPipeline;
    /**
     * Product being configured; its pipeline id is read to pre-check a row and written when the
     * user confirms or clears a choice.
     */
    ProductPipelineInfo productPipelineInfo;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        // inject inflates the layout and assigns the annotated fields, so it has to run before
        // initView touches productImagesRV.
        View view = x.view().inject(this,inflater,container);
        initView();
        return view;
    }

    private void initView(){
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        // Horizontal, so the order images scroll sideways in a single row.
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        productImagesRV.setLayoutManager(llm);
        refreshData();
    }

    /**
     * Keeps references rather than copies, so the pipeline id written back later lands in the
     * caller's productPipelineInfo; returns this for chaining.
     */
    public PipelineSetFragment setData(ProductPipelineInfo productPipelineInfo,List<Pipeline> listPipeline, OrderPipelineActivity.CallBack callBack, int position){
        this.listPipeline = listPipeline;
        this.productPipelineInfo = productPipelineInfo;
        return this;
    }

    /**
     * Rebuilds all three sections with fresh adapters, so the pipeline adapter starts with
     * lastClickCB null and finds the checked row again from the stored id.
     */
    public void refreshData(){
        custNameSTV.setRightString(Utils.getNullString(productPipelineInfo.getType_name()));
        // getOrder_images must be non-null, since the adapter splits it.
        productImagesRV.setAdapter(new MyImageRvAdapter(productPipelineInfo.getOrder_images()));
        nslv_pipeLine.setAdapter(new NoScrollAdapter(0));
    }

    /**
     * Feeds the image strip from a single ';'-separated path string.
     */
    private class MyImageRvAdapter extends RecyclerView.Adapter<MyImageRvAdapter.ViewHolder>{

        public class ViewHolder extends RecyclerView.ViewHolder{
            public ImageView iv;
            public ViewHolder(View itemView) {
                super(itemView);
                iv = (ImageView)itemView.findViewById(R.id.iv);
            }
        }

        List<String> listImagePath;

        /**
         * Splits on ';' and drops empty pieces: "a.jpg;;b.jpg;" splits into "a.jpg", "", "b.jpg"
         * (split discards the trailing empty piece), and the filter keeps two paths. A null path
         * throws NullPointerException.
         */
        public MyImageRvAdapter(String path){
            Log.e("my_image_rc","runnnnnn");
            String[] arr= path.split(";");
            listImagePath = new LinkedList<>();
            for (String a:arr) {
               if(a!=null && !a.isEmpty()){
                   listImagePath.add(a);
               }
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_images_item,parent,false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Each image is loaded at 500 by 500 and stretched to fill its cell.
            ImageUtil.display(holder.iv,listImagePath.get(position), ImageView.ScaleType.FIT_XY,500,500);
        }

        @Override
        public int getItemCount() {
            return listImagePath.size();
        }
    }

    /**
     * Builds one row per pipeline: a checkbox for picking it and a grid of its numbered nodes.
     */
    private class NoScrollAdapter extends BaseAdapter{

        private int currentPosition = -1;
        /**
         * Checkbox of the confirmed pipeline, or null when none is confirmed; used to uncheck the
         * old choice when a new one is confirmed.
         */
        private CheckBox lastClickCB;

        public NoScrollAdapter(int position){
            currentPosition = position;
        }

        @Override
        public int getCount() {
            return listPipeline.size();
        }

        @Override
        public Object getItem(int position) {
            return listPipeline.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not used, so each row gets
            // its own holder and listener.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pipeline,parent,false);
            ViewHolder holder = new ViewHolder(view);
            final Pipeline pipeline = listPipeline.get(position);
            // Pre-checks the row whose id matches the stored one. This runs before the listener is
            // attached, so setting the initial state does not open the confirm dialog.
            if(!Utils.isNull(productPipelineInfo.getPipeline_id()))
            {
                if(productPipelineInfo.getPipeline_id().equals(pipeline.getPipeline_id()))
                {
                    holder.pipelineNameCB.setChecked(true);
                    lastClickCB = holder.pipelineNameCB;
                }
            }
            else {
                holder.pipelineNameCB.setChecked(false);
            }
            holder.pipelineNameCB.setVisibility(View.VISIBLE);
            holder.pipelineNameCB.setText(pipeline.getPipeline_name());
            // Checking a box opens a Cancel/OK confirm dialog, and the box stays checked while the
            // dialog is open.
            holder.pipelineNameCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        new AlertView.Builder(getActivity()).setCancelText("取消")
                                .setMessage("确认配置此流水线吗？")
                                .setDestructive("确定")
                                            .setOnItemClickListener(new OnItemClickListener() {
                                                @Override
                                                public void onItemClick(Object o, int position) {
                                                    // -1 is the cancel button
                                                    if(position != -1){
                                                        // setChecked(false) fires the old box's listener at
                                                        // once, which nulls lastClickCB and clears the id;
                                                        // the next lines then record the new box and its id,
                                                        // so only the new choice remains.
                                                        if (lastClickCB != null){
                                                            lastClickCB.setChecked(false);
                                                            lastClickCB = (CheckBox)buttonView;
                                                        }
                                                        else {
                                                            lastClickCB = (CheckBox)buttonView;
                                                        }
                                                        productPipelineInfo.setPipeline_id(pipeline.getPipeline_id());

                                                    }
                                                    else{
                                                        // On cancel the box is unchecked again. The stored id
                                                        // is cleared only when no box is confirmed.
                                                        if (lastClickCB == null) {
                                                            productPipelineInfo.setPipeline_id("");
                                                        }
                                                        // This uncheck re-enters the listener with isChecked
                                                        // false; because this box is not lastClickCB,
                                                        // nothing else changes.
                                                        holder.pipelineNameCB.setChecked(false);
                                                    }
                                                }
                                            }).create().show();
                    }
                    else if (buttonView == lastClickCB) {
                        // Unchecking the last confirmed box forgets it and clears the
                        // stored pipeline id.
                        lastClickCB = null;
                        productPipelineInfo.setPipeline_id("");
                    }
                }
            });

            // Node grid for this row; pipeline_list must be non-null, because getCount reads its
            // size.
            final List<PipelineItem> pipeline_list = pipeline.getPipeline_list();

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
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_node,parent,false);
                    ImageView node = (ImageView) view.findViewById(R.id.nodeIV);
                    node.setBackgroundResource(R.mipmap.node_sel_notcheck);
                    TextView nodeNumTV = (TextView) view.findViewById(R.id.nodeNumTV);

                    // Two-digit numbering: position 0 shows "01", 8 shows "09", and 9 shows "10".
                    if (position<9) {
                        nodeNumTV.setText("0"+(position+1));
                    }else {
                        nodeNumTV.setText(""+(position+1));
                    }
                    View rightLineView = view.findViewById(R.id.rightLineView);
                    View leftLineView = view.findViewById(R.id.leftLineView);

                    // The connector lines assume rows of five, so the first cell of each row hides
                    // its left line.
                    if(position % 5 == 0)
                    {
                        leftLineView.setVisibility(View.INVISIBLE);
                    }
                    else {
                        leftLineView.setVisibility(View.VISIBLE);
                    }

                    TextView nodeTV = (TextView) view.findViewById(R.id.nodeTV);
                    nodeTV.setText(pipeline_list.get(position).getItem_name());

                    // The last cell of a row, or the last node overall, hides its right line. With
                    // 7 nodes, positions 4 and 6 hide the right line and position 5 hides the
                    // left.
                    if(position % 5 == 4)
                    {
                        rightLineView.setVisibility(View.INVISIBLE);
                    }
                    else{
                        if(position == pipeline_list.size() - 1)
                        {
                            rightLineView.setVisibility(View.INVISIBLE);
                        }
                        else {
                            rightLineView.setVisibility(View.VISIBLE);
                        }
                    }

                    return view;
                }
            });

            return view;
        }

        /**
         * Lays the nodes out by hand instead of through the grid: rows of five equal-weight cells,
         * 60dp high, added to nodeLayout after it is cleared. An empty list leaves nodeLayout
         * empty.
         */
        private void initView(List<PipelineItem> list,LinearLayout nodeLayout) {
            nodeLayout.removeAllViews();

            LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params0.width = 0;
            params0.weight = 1;
            params0.height = DensityUtil.dip2px(60);

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params1.width = 0;
            params1.weight = 1;
            params1.topMargin = DensityUtil.dip2px(3);

            LinearLayout.LayoutParams h_params0 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            h_params0.height = DensityUtil.dip2px(60);

            LinearLayout h_l = null;
            for (int i = 0 ;i<list.size();i++){
                PipelineItem item = list.get(i);
                View v = null;
                // a new row of five nodes
                if (i%5==0) {
                    // Since i starts at 0, the first pass always creates h_l before any cell is
                    // added to it.
                    h_l = new LinearLayout(getActivity());
                    h_l.setLayoutParams(h_params0);
                    h_l.setGravity(Gravity.CENTER_VERTICAL);
                    h_l.setOrientation(LinearLayout.HORIZONTAL);
                    // A weight sum of 5 with each cell at weight 1 gives every cell a fifth of the
                    // row, even in a short last row.
                    h_l.setWeightSum(5);
                    nodeLayout.addView(h_l);
                }

                RelativeLayout v_l = new RelativeLayout(getActivity());
                v_l.setLayoutParams(params0);
                h_l.addView(v_l);

                // Inflated without a parent, so the layout params on view_node's root are not
                // applied and v_l sets the cell size.
                v = LayoutInflater.from(getActivity()).inflate(R.layout.view_node,null);
                v_l.addView(v);

                ImageView node = (ImageView) v.findViewById(R.id.nodeIV);
                node.setBackgroundResource(R.mipmap.node_sel_notcheck);

                TextView nodeNumTV = (TextView) v.findViewById(R.id.nodeNumTV);
                if (i<9) {
                    nodeNumTV.setText("0"+(i+1));
                }else {
                    nodeNumTV.setText(""+(i+1));
                }

                TextView nodeTV = (TextView) v.findViewById(R.id.nodeTV);
                nodeTV.setText(item.getItem_name());

                View rightLineView = v.findViewById(R.id.rightLineView);
                View leftLineView = v.findViewById(R.id.leftLineView);

                // Same line rule as the grid adapter, keyed on i: row starts hide the left line,
                // and row ends or the final node hide the right.
                if(i % 5 == 0)
                {
                    leftLineView.setVisibility(View.INVISIBLE);
                }
                else {
                    leftLineView.setVisibility(View.VISIBLE);
                }

                if(i % 5 == 4)
                {
                    rightLineView.setVisibility(View.INVISIBLE);
                }
                else{
                    if(i == list.size() - 1)
                    {
                        rightLineView.setVisibility(View.INVISIBLE);
                    }
                    else {
                        rightLineView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * Looks up the row's views by id once for each inflated row.
         */
        public class ViewHolder{
            TextView pipelineNameTV;
            CheckBox pipelineNameCB;
            NoScrollGridView no_scroll_gv;
            LinearLayout nodeOprLayout;
            LinearLayout nodeLayout;
            LinearLayout itemLayout;

            public ViewHolder(View v){
                pipelineNameTV = (TextView) v.findViewById(R.id.pipelineNameTV);
                pipelineNameCB = (CheckBox) v.findViewById(R.id.pipelineNameCB);
                no_scroll_gv = (NoScrollGridView) v.findViewById(R.id.no_scroll_gv);
                nodeOprLayout = (LinearLayout) v.findViewById(R.id.nodeOprLayout);
                nodeLayout = (LinearLayout) v.findViewById(R.id.nodeLayout);
                itemLayout = (LinearLayout) v.findViewById(R.id.itemLayout);
            }
        }
    }

}
