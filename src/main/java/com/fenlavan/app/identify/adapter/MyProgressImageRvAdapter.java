/*
 * Shows one tile per worker of a progress node, with the worker's name and the image from their
 * WorkUserlistBean. When Utils.isNull reports the image missing, the tile falls back to the
 * no_photo_finish drawable. The tile count is the worker count capped by limitNum. A tap on a tile
 * that has an image opens DeleteNotePhotoActivity for result with request code 111, passing the
 * order, content and node data given to the constructor. The viewer opens in edit_type only when
 * the worker id matches the user_id in LocalStorage and the adapter is not marked as the last
 * node; otherwise it opens in scan_type.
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

import java.util.ArrayList;
import java.util.List;

public class MyProgressImageRvAdapter extends RecyclerView.Adapter<MyProgressImageRvAdapter.ViewHolder> {
    /**
     * The list the grid is bound to, kept by reference, so the caller must not shrink it below the
     * shown count without notifying the adapter.
     */
    List<ProjectProductProgress.NodeListBean.WorkUserlistBean> workUserlistBeanList;
    /**
     * Built in the constructor from path; binding and counting read workUserlistBeanList instead.
     */
    private List<String> listImagePath;

    private BaseActivity activity;
    private String order_id;
    private int statue;
    private String finish_time;
    private String node_id;
    private String node_name;
    private String content_id;
    /**
     * Changed through setLastNode; when true, taps always send scan_type, even on the logged-in
     * worker's own image.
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
     * Overwritten by the constructor argument; -1 there means show every worker.
     */
    private int limitNum=-1;

    public MyProgressImageRvAdapter(String order_id, int statue, String finish_time, String node_id, String node_name, String content_id, List<ProjectProductProgress.NodeListBean.WorkUserlistBean> work_userlist, BaseActivity activity, int limitNum) {
        this.workUserlistBeanList = work_userlist;
        this.activity = activity;
        this.order_id = order_id;
        this.statue = statue;
        this.finish_time = finish_time;
        this.node_id = node_id;
        this.node_name = node_name;
        this.content_id = content_id;
        this.limitNum=limitNum;

        // Must run before the split below, which reads path.
        path = getJoinMembersImage(work_userlist);

        /*分工头像 的数据转换*/
        if (path!=null){
            String[] split = path.split(";");
            listImagePath = new ArrayList<>();
            for (String str : split) {
                // Empty pieces are kept, so an empty path, from a null or empty worker list,
                // yields a list holding one empty string.
                if (str != null) {
                    listImagePath.add(str);
                }
            }
        }else {
            listImagePath = new ArrayList<>();
        }

        mLocalStorage=new LocalStorage(activity);
    }

    /**
     * Holds the joined image string set in the constructor.
     */
    private String path;

    /**
     * 获取 和并后的“效果图连接”
     * @return
     */
    private String getJoinMembersImage(List<ProjectProductProgress.NodeListBean.WorkUserlistBean> work_userlist) {
        String path = "";
        if (work_userlist!=null){
            StringBuffer sb=new StringBuffer();
            for (int i = 0; i < work_userlist.size(); i++) {
                ProjectProductProgress.NodeListBean.WorkUserlistBean work_user = work_userlist.get(i);
                if (i==0){
                    sb.append(work_user.getWork_userImage());
                }else{
                    sb.append("、"+work_user.getWork_userImage());
                }
            }
            path=sb.toString();
        }
        return path;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_images_item,parent,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ProjectProductProgress.NodeListBean.WorkUserlistBean workUserlistBean = workUserlistBeanList.get(position);
        // The name is set on every bind, so a recycled holder never keeps the previous worker's
        // label.
        holder.tv_label.setText(workUserlistBean.getWork_userName());
        final String work_userImage = workUserlistBean.getWork_userImage();

        // The placeholder is set explicitly, so a recycled holder shows it instead of the image it
        // held before.
        if (Utils.isNull(work_userImage)){
            holder.iv.setImageResource(R.drawable.no_photo_finish);
        }else {
            ImageUtil.display(holder.iv, work_userImage, ImageView.ScaleType.FIT_XY,500,500);
        }

        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tiles without an image do nothing on tap.
                if (!Utils.isNull(work_userImage)){
                    Intent intent=new Intent(activity,DeleteNotePhotoActivity.class);
                    intent.putExtra("images",work_userImage);
                    intent.putExtra("work_name", workUserlistBean.getWork_userName());
                    intent.putExtra("node_name", node_name);

                    Log.e("worker_id","----------"+workUserlistBean.getWork_userId());
                    Log.e("user_id","----------"+mLocalStorage.getString("user_id",""));
                    // Example: worker id "12", stored user_id "12" and isLastNode false give
                    // edit_type; a different id, or a last node, gives scan_type.
                    if (workUserlistBean.getWork_userId().equals( mLocalStorage.getString("user_id",""))&&!isLastNode){
                        intent.putExtra("type","edit_type");
                    }else {
                        intent.putExtra("type","scan_type");
                    }
                    intent.putExtra("content_id",content_id);
                    intent.putExtra("node_id",node_id);
                    // Passes statue and finish_time on, so a finished order's delete sends finish_time.
                    intent.putExtra("statue",statue);
                    intent.putExtra("order_id",order_id);
                    intent.putExtra("finish_time",finish_time);

                    Log.e("id","---MyProgressImageRvAdapter-----content_id----------"+content_id);
                    Log.e("id","---MyProgressImageRvAdapter-----order_id----------"+order_id);
                    Log.e("id","---MyProgressImageRvAdapter-----finish_time----------"+finish_time);
                    Log.e("id","---MyProgressImageRvAdapter-------node_id--------"+node_id);
                    Log.e("id","---MyProgressImageRvAdapter-------node_name--------"+node_name);
                    Log.e("id","---MyProgressImageRvAdapter-------work_name--------"+workUserlistBean.getWork_userName());

                    // Uses the same request code 111 as the other image adapters here.
                    activity.startActivityForResult(intent,111);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Example: limitNum 4 with six workers gives 4; with three workers it gives 3; -1 gives
        // all of them.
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
