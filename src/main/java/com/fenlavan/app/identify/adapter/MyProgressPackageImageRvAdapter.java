/*
 * Shows the images of a progress node's LastImagelistBean list as unlabeled tiles, with the count
 * capped by limitNum. A tap on a tile whose image Utils.isNull reports present opens
 * DeleteNotePhotoActivity for result with request code 111, carrying the order, content and node
 * data from the constructor. Unlike the worker tiles, every tap opens in scan_type with an empty
 * work_name. No tile here can therefore be edited, whatever the logged-in user or setLastNode.
 */
package com.fenlavan.app.identify.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.order.DeleteNotePhotoActivity;
import com.fenlavan.app.identify.entify.ProjectProductProgress;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.identify.util.LocalStorage;
import com.fenlavan.app.identify.util.Utils;

import java.util.List;

public class MyProgressPackageImageRvAdapter extends RecyclerView.Adapter<MyProgressPackageImageRvAdapter.ViewHolder> {
    /**
     * Kept by reference; binding and getItemCount read it directly, so it must not be null.
     */
    List<ProjectProductProgress.NodeListBean.LastImagelistBean> workUserlistBeanList;
    private List<String> listImagePath;

    private BaseActivity activity;
    private String order_id;
    private int statue;
    private String finish_time;
    private String node_id;
    private String node_name;
    private String content_id;
    /**
     * Stored and exposed, but taps here send scan_type whatever its value.
     */
    private boolean isLastNode= false;
    private LocalStorage mLocalStorage;

    public boolean isLastNode() {
        return isLastNode;
    }

    public void setLastNode(boolean lastNode) {
        isLastNode = lastNode;
    }

    /**
     * Replaced by the constructor argument; -1 there shows every image.
     */
    private int limitNum=-1;

    public MyProgressPackageImageRvAdapter(String order_id, int statue, String finish_time, String node_id, String node_name, String content_id, List<ProjectProductProgress.NodeListBean.LastImagelistBean> work_userlist, BaseActivity activity, int limitNum) {
        this.workUserlistBeanList = work_userlist;
        this.activity = activity;
        this.order_id = order_id;
        this.statue = statue;
        this.finish_time = finish_time;
        this.node_id = node_id;
        this.node_name = node_name;
        this.content_id = content_id;
        this.limitNum=limitNum;

        // Used on tap only to log the stored user_id.
        mLocalStorage=new LocalStorage(activity);
    }




    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_images_item,parent,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final String work_userImage = workUserlistBeanList.get(position).getWorkImageData();
        // Cleared on each bind because the shared layout_images_item carries a label, which these
        // tiles leave blank.
        holder.tv_label.setText("");
        // There is no placeholder branch here: the image goes to ImageUtil.display as is, even
        // when it is empty.
        ImageUtil.display(holder.iv, work_userImage, ImageView.ScaleType.FIT_XY,500,500);

        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isNull(work_userImage)){
                    Intent intent=new Intent(activity,DeleteNotePhotoActivity.class);
                    intent.putExtra("images",work_userImage);
                    intent.putExtra("work_name", "");
                    intent.putExtra("node_name", node_name);
                    Log.e("user_id","----------"+mLocalStorage.getString("user_id",""));
                    // Always scan_type, so the viewer is never opened in edit mode from these
                    // tiles.
                    intent.putExtra("type","scan_type");

                    intent.putExtra("content_id",content_id);
                    intent.putExtra("node_id",node_id);
                    intent.putExtra("statue",statue);
                    intent.putExtra("order_id",order_id);
                    intent.putExtra("finish_time",finish_time);

                    Log.e("id","---MyProgressImageRvAdapter-----content_id----------"+content_id);
                    Log.e("id","---MyProgressImageRvAdapter-----order_id----------"+order_id);
                    Log.e("id","---MyProgressImageRvAdapter-----finish_time----------"+finish_time);
                    Log.e("id","---MyProgressImageRvAdapter-------node_id--------"+node_id);
                    Log.e("id","---MyProgressImageRvAdapter-------node_name--------"+node_name);

                    activity.startActivityForResult(intent,111);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Example: limitNum 2 with five images gives 2; with one image it gives 1; -1 gives all
        // five.
        return limitNum==-1?workUserlistBeanList.size():limitNum<workUserlistBeanList.size()?limitNum:workUserlistBeanList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv;
        public TextView tv_label;

        public ViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            tv_label = (TextView) itemView.findViewById(R.id.tv_label);
        }
    }
}
