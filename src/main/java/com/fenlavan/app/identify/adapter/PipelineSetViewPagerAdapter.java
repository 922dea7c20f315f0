/*
 * Builds one ViewPager page per ProductPipelineInfo, showing the product type name, a horizontal
 * strip of its order images, its join members and, when present, the nodes of its configured
 * pipeline. instantiateItem inflates a fresh page, binds it through initData and tags it with its
 * position. refreshJoinMemberView and refreshPipeline use that tag to find the page in the pager
 * and rewrite it from the shared productPipelineInfos list after the hosting activity has changed
 * an entry. Taps on the member row or the pipeline editor start activities for result with the
 * page position added to a request-code constant, and the bottom button reports through the
 * callback whether to go on or finish.
 */
package com.fenlavan.app.identify.adapter;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.order.AllPipeLineActivity;
import com.fenlavan.app.identify.activity.order.OrderPipeLineAddJoinMemberActivity;
import com.fenlavan.app.identify.activity.order.OrderPipelineActivity;
import com.fenlavan.app.identify.entify.JoinMember;
import com.fenlavan.app.identify.entify.Pipeline;
import com.fenlavan.app.identify.entify.PipelineItem;
import com.fenlavan.app.identify.entify.ProductPipelineInfo;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.identify.view.NoScrollGridView;
import com.fenlavan.app.identify.view.NoScrollViewPager;
import com.fenlavan.app.library.SuperTextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PipelineSetViewPagerAdapter extends PagerAdapter{


    /**
     * Stores the caller's list itself when non-null, so changes the activity makes to its entries
     * are seen by later page builds and by the refresh methods.
     */
    private List<ProductPipelineInfo> productPipelineInfos;
    private LinkedList<View> mViewCache= null;
    private BaseActivity activity;
    private OrderPipelineActivity.CallBack changeViewCallBack;
    /**
     * Pager that hosts these pages; both refresh methods search it for tagged pages and do nothing
     * when it is null.
     */
    private NoScrollViewPager nsvp_product_pipeline;

    public  PipelineSetViewPagerAdapter(OrderPipelineActivity activity,List<ProductPipelineInfo> productPipelineInfos,OrderPipelineActivity.CallBack changeViewCallBack,NoScrollViewPager nsvp_product_pipeline){
        this.activity=activity;
       // A null list becomes an empty one, giving a pager with zero pages.
       if (productPipelineInfos==null) {
           this.productPipelineInfos=new LinkedList<>();
       }else {
           this.productPipelineInfos = productPipelineInfos;
       }
        this.changeViewCallBack=changeViewCallBack;
        mViewCache= new LinkedList<>();
        this.nsvp_product_pipeline=nsvp_product_pipeline;
    }


    @Override
    public int getCount() {
        return productPipelineInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the page key, so identity comparison is
        // enough here.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View contentView = null;

        LayoutInflater from = LayoutInflater.from(container.getContext());
        // A new view is inflated for every page; destroyItem discards it instead of recycling it.
        contentView=from.inflate(R.layout.item_pipeline_set, container, false);
        final ViewHolder viewHolder=new ViewHolder(contentView);

        initData(viewHolder, position);
        // The refresh methods find this page with findViewWithTag, which compares tags with
        // equals, so the boxed position matches a later boxed int.
        contentView.setTag(position);
        // Both -1 values are MATCH_PARENT, so each page fills the pager.
        container.addView(contentView, -1, -1);
        return contentView;
    }

    private void initData(ViewHolder viewHolder, final int position) {
        ProductPipelineInfo productPipelineInfo = productPipelineInfos.get(position);

        // set  proName
        if (productPipelineInfo.getType_name()!=null&&!"".equals(productPipelineInfo.getType_name())){
            // Only a non-empty type name is written; otherwise the freshly inflated view keeps its
            // layout default, with no stale text from another page.
            viewHolder.proTypeNameSTV.setRightString(productPipelineInfo.getType_name());
        }

        // set rv image
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewHolder.productImagesRV.setLayoutManager(linearLayoutManager);
        // The order images arrive as one semicolon-separated string, which MyImageRvAdapter splits
        // into paths.
        viewHolder.productImagesRV.setAdapter(new MyImageRvAdapter(productPipelineInfo.getOrder_images()));

        //set joinMember
        if (productPipelineInfo.getJoinMembersString()!=null&&!"".equals(productPipelineInfo.getJoinMembersString())){
            viewHolder.joinMemberTV.setText(productPipelineInfo.getJoinMembersString());
        }
        // set JoinMember onclick
        viewHolder.joinMemberRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseJoinMember(position);
            }
        });
        viewHolder.editPipeLineSTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePipeLine(position);
            }
        });
        // The last page's button is labelled to finish and every other page's to go to the next
        // step; a single page counts as the last.
        if (position==productPipelineInfos.size()-1){
            viewHolder.btn_next.setText("完成");
        }else {
            viewHolder.btn_next.setText("下一步");
        }
        viewHolder.btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compared against the list size at tap time: true asks the activity for the next
                // page, false for finishing.
                if (position==productPipelineInfos.size()-1){
                    changeViewCallBack.callBack(false);
                }else{
                    changeViewCallBack.callBack(true);
                }
            }
        });
        Pipeline pipeline = productPipelineInfo.getPipeline();
        List<PipelineItem> pipeline_list=null;
        if (pipeline!=null){
             pipeline_list = pipeline.getPipeline_list();
        }
        // The label and node grid are shown only when a pipeline with a node list exists; an empty
        // node list still shows them, with no nodes.
        if (pipeline_list!=null){
            viewHolder.tv_label_pipeline.setVisibility(View.VISIBLE);
            viewHolder.nsgv_current_pipeline.setVisibility(View.VISIBLE);
            MyCurrentGridViewAdapter myCurrentGridViewAdapter=new MyCurrentGridViewAdapter(pipeline_list);
            viewHolder.nsgv_current_pipeline.setAdapter(myCurrentGridViewAdapter);
        }else {
            viewHolder.tv_label_pipeline.setVisibility(View.GONE);
            viewHolder.nsgv_current_pipeline.setVisibility(View.GONE);
        }
    }

    /**
     * Holds one page's child views for binding in initData; it is not kept after instantiateItem
     * returns.
     */
    private class  ViewHolder{
        public SuperTextView proTypeNameSTV;
        public TextView joinMemberTV;
        public RelativeLayout joinMemberRL;
        public TextView tv_label_pipeline;
        public  SuperTextView editPipeLineSTV;
        public RecyclerView productImagesRV;
        public NoScrollGridView nsgv_current_pipeline;

        public Button btn_next;

        public ViewHolder(View itemView) {
            btn_next=(Button)itemView.findViewById(R.id.btn_next);
            proTypeNameSTV=(SuperTextView) itemView.findViewById(R.id.proTypeNameSTV);
            joinMemberTV=(TextView) itemView.findViewById(R.id.joinMemberTV);
            joinMemberRL=(RelativeLayout)itemView.findViewById(R.id.joinMemberRL);
            editPipeLineSTV=(SuperTextView) itemView.findViewById(R.id.editPipeLineSTV);
            productImagesRV=(RecyclerView)itemView.findViewById(R.id.productImagesRV);
            nsgv_current_pipeline=(NoScrollGridView) itemView.findViewById(R.id.nsgv_current_pipeline);
            tv_label_pipeline=(TextView) itemView.findViewById(R.id.tv_label_pipeline);
        }
    }

    private void choosePipeLine(int position) {
        Bundle bundle=new Bundle();
        bundle.putBoolean("showList",true);
        // The request code is position plus CHOOSE_PIPELINE, so page 2 uses CHOOSE_PIPELINE + 2
        // and the result carries which page it belongs to.
        activity.openActivityForResult(AllPipeLineActivity.class,position+OrderPipelineActivity.CHOOSE_PIPELINE,bundle,false);
    }

    private void chooseJoinMember(int position) {
        List<JoinMember> listJoinMembers = productPipelineInfos.get(position).getListJoinMembers();
        Bundle bundle=new Bundle();
        // Current members are passed to the picker only when there are some; with none, the bundle
        // carries just the type value 1.
        if (listJoinMembers!=null&&listJoinMembers.size()>0){
            ArrayList<String> joinMembers=new ArrayList<>();
            for (int i = 0; i < listJoinMembers.size(); i++) {
                // Each entry is "user_id;user_name", the form the member picker splits.
                StringBuffer sb=new StringBuffer();
                sb.append(listJoinMembers.get(i).getUser_id());
                sb.append(";");
                sb.append(listJoinMembers.get(i).getUser_name());
                joinMembers.add(sb.toString());
            }
            bundle.putStringArrayList("joinMembers",joinMembers);
        }
        bundle.putInt("type",1);
        // Same encoding as choosePipeLine, with CHOOSE_JOIN_MEMBER as the base: page 0 uses the
        // constant itself.
        activity.openActivityForResult(OrderPipeLineAddJoinMemberActivity.class,position+OrderPipelineActivity.CHOOSE_JOIN_MEMBER,bundle,false);

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View contentView = (View) object;
        // Nothing is cached, so a page coming back into range is rebuilt by instantiateItem from
        // the current data.
        container.removeView(contentView);
    }


    public void refreshJoinMemberView(int position) {
        // Rewrites only the member text of the page tagged with position, reading the entry at
        // call time, so the caller updates productPipelineInfos first.
        if(nsvp_product_pipeline!=null){
            View viewWithTag = nsvp_product_pipeline.findViewWithTag(position);
            TextView joinMemberTV = (TextView) viewWithTag.findViewById(R.id.joinMemberTV);
            joinMemberTV.setText(productPipelineInfos.get(position).getJoinMembersString());
        }
    }

    /**
     *
     *配置完流水线后  刷新view
     */

    public void refreshPipeline(int position) {
        // Unlike initData, this always shows the label and grid; when the entry has no pipeline
        // list, the grid is emptied instead of hidden.
        if(nsvp_product_pipeline!=null){
            View viewWithTag = nsvp_product_pipeline.findViewWithTag(position);//tag=position;
            final TextView tv_label_pipeline = (TextView) viewWithTag.findViewById(R.id.tv_label_pipeline);
            tv_label_pipeline.setVisibility(View.VISIBLE);

            NoScrollGridView nsgv_current_pipeline = (NoScrollGridView) viewWithTag.findViewById(R.id.nsgv_current_pipeline);
            nsgv_current_pipeline.setVisibility(View.VISIBLE);
            ListAdapter adapter = nsgv_current_pipeline.getAdapter();
            final MyCurrentGridViewAdapter myCurrentGridViewAdapter;
            // The grid has no adapter when initData found no pipeline list, so one is created here
            // around a new empty list.
            if (adapter==null){
                 myCurrentGridViewAdapter = new MyCurrentGridViewAdapter(null);
                 nsgv_current_pipeline.setAdapter(myCurrentGridViewAdapter);
            }else {
                myCurrentGridViewAdapter = (MyCurrentGridViewAdapter) adapter;
            }
            if (productPipelineInfos.get(position)!=null&&productPipelineInfos.get(position).getPipeline()!=null
                    &&productPipelineInfos.get(position).getPipeline().getPipeline_list()!=null){
                // The label text is set only here, naming the configured pipeline; pages built by
                // initData keep the layout's label text.
                tv_label_pipeline.setText("已配置流水线:"+productPipelineInfos.get(position).getPipeline().getPipeline_name());
                myCurrentGridViewAdapter.refreshData(productPipelineInfos.get(position).getPipeline().getPipeline_list());
            }else {
                myCurrentGridViewAdapter.refreshData(null);
            }
        }
    }

    /**
     * Draws pipeline nodes as numbered cells with connector lines between them, in groups of five.
     */
    private class MyCurrentGridViewAdapter extends BaseAdapter{
        private List<PipelineItem> pipeline_list;

        /**
         * Replaces the contents in place and redraws; null empties the grid.
         */
        public void refreshData(List<PipelineItem> pipeline_list) {
            if (pipeline_list!=null){
                this.pipeline_list.clear();
                this.pipeline_list.addAll(pipeline_list);
            }else {
                this.pipeline_list.clear();
            }
            notifyDataSetChanged();
        }

        /**
         * Keeps the given list itself rather than a copy, so refreshData's clear and addAll act on
         * that same list; null becomes a new empty list.
         */
        public MyCurrentGridViewAdapter(List<PipelineItem> pipeline_list){
            if (pipeline_list==null){
                this.pipeline_list=new LinkedList<>();
            }else {
                this.pipeline_list=pipeline_list;
            }
        }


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
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new cell is inflated on every call; the recycled view passed in is ignored.
            view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_node, viewGroup, false);
            ImageView nodeIV = (ImageView) view.findViewById(R.id.nodeIV);
            nodeIV.setBackgroundResource(R.mipmap.node_sel_notcheck);
            TextView nodeNumTV = (TextView) view.findViewById(R.id.nodeNumTV);
            // Numbers are one-based and padded to two digits: index 0 shows 01, index 8 shows 09,
            // index 9 shows 10.
            if (i < 9) {
                nodeNumTV.setText("0" + (i + 1));
            } else {
                nodeNumTV.setText((i + 1) + "");
            }
            View rightLineView = view.findViewById(R.id.rightLineView);
            View leftLineView = view.findViewById(R.id.leftLineView);

            // 第一个节点  left
            if (i%5==0){
                // Indices 0, 5, 10 and so on start a group of five and get no left connector.
                leftLineView.setVisibility(View.INVISIBLE);
            }else {
                leftLineView.setVisibility(View.VISIBLE);
            }
            TextView nodeTV = (TextView) view.findViewById(R.id.nodeTV);
            nodeTV.setText(pipeline_list.get(i).getItem_name());

             // 节点右侧
            if (i%5==4){
                // Indices 4, 9 and so on end a group, and the final node has nothing after it, so
                // both get no right connector; with 7 nodes, indices 4 and 6 lose it.
                rightLineView.setVisibility(View.INVISIBLE);
            }else if(i==pipeline_list.size()-1){
                rightLineView.setVisibility(View.INVISIBLE);
            } else {
                rightLineView.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

    /**
     * Shows one cell per non-empty image path in the horizontal image strip.
     */
    private class MyImageRvAdapter extends RecyclerView.Adapter<MyImageRvAdapter.ViewHolder>{

        List<String> listImagePath;

        /**
         * images must be non-null. Empty pieces are skipped, so "a;b;" gives two paths, ";a"
         * gives "a" and "" gives none.
         */
        public MyImageRvAdapter(String images){
            String[] split = images.split(";");
            listImagePath =new LinkedList<>();
            for (String a:split){
                if (a!=null && !a.isEmpty()){
                    listImagePath.add(a);
                }
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_images_item, parent, false);
            return new ViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Each cell loads its path through ImageUtil with FIT_XY scaling and size arguments of
            // 500 by 500.
            ImageUtil.display(holder.iv,listImagePath.get(position),ImageView.ScaleType.FIT_XY,500,500);
        }

        @Override
        public int getItemCount() {
            return listImagePath.size();
        }

        /**
         * Caches the single ImageView of an image cell so binding skips the lookup.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{

            public ImageView iv;
            public ViewHolder(View itemView) {
                super(itemView);
                iv=(ImageView)itemView.findViewById(R.id.iv);
            }

        }
    }
}
