/*
 * Shows one tile per work record, each record a map holding work_image, work_name and work_id,
 * with the name as a label under the image. A tap opens DeleteNotePhotoActivity for result with
 * request code 111, passing the image, the order, content and node ids, and the host activity's
 * own statue and finish_time extras. The mode sent depends on the viewer: the record's owner gets
 * edit_type unless the adapter is marked as the last node, and everyone else gets scan_type.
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
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.identify.util.LocalStorage;
import com.fenlavan.app.identify.util.Utils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MyImageRvWithLabelAdapter extends RecyclerView.Adapter<MyImageRvWithLabelAdapter.ViewHolder> {
    /**
     * Kept by reference, not copied, so changes the caller makes to its list appear only after it
     * notifies this adapter.
     */
    List<Map<String,String>> listImagePath;

    private BaseActivity activity;
    private String node_name;
    private String order_id;
    private String content_id;
    private String node_id;
    /**
     * Set by the host through setLastNode; when true, even the owner of a record only gets
     * scan_type.
     */
    private boolean isLastNode= false;
    /**
     * Read on each tap for the logged-in user_id, so a change of user shows up without rebuilding
     * the adapter.
     */
    private LocalStorage mLocalStorage;

    public boolean isLastNode() {
        return isLastNode;
    }

    public void setLastNode(boolean lastNode) {
        isLastNode = lastNode;
    }

    private int limitNum=-1;

    /**
     * path 中每项含 work_name、work_id、work_image
     */
    public MyImageRvWithLabelAdapter(String order_id, String content_id, String node_id, String node_name, LinkedList<Map<String, String>> path, BaseActivity activity) {
        this.activity = activity;
        this.node_name = node_name;
        this.order_id = order_id;
        this.content_id = content_id;
        this.node_id = node_id;
        // path must not be null, because getItemCount and onBindViewHolder use it without a check.
        listImagePath = path;
        mLocalStorage=new LocalStorage(activity);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_images_with_label_item,parent,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Map<String, String> stringStringMap = listImagePath.get(position);
        final String work_image = stringStringMap.get("work_image");//图片
        final String work_name = stringStringMap.get("work_name");
        final String work_id = stringStringMap.get("work_id");
        holder.tv_label.setText(Utils.getNullString(work_name));

        ImageUtil.display(holder.iv, work_image, ImageView.ScaleType.FIT_XY,500,500);
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(activity,DeleteNotePhotoActivity.class);
                intent.putExtra("images",work_image);
                intent.putExtra("work_name",work_name);
                intent.putExtra("node_name", node_name);

                Log.e("worker_id","----------"+work_id);
                Log.e("user_id","----------"+mLocalStorage.getString("user_id",""));

                // The null check on work_id comes first so equals is never called on null.
                // Example: work_id "7", stored user_id "7" and isLastNode false give edit_type;
                // the same ids with isLastNode true give scan_type.
                if (!(work_id==null) && work_id.equals(mLocalStorage.getString("user_id","")) && !isLastNode){
                    intent.putExtra("type","edit_type");
                }else {
                    intent.putExtra("type","scan_type");
                }
                intent.putExtra("content_id",content_id);
                intent.putExtra("node_id",node_id);
                intent.putExtra("order_id",order_id);
                // statue and finish_time come from the host screen's extras, as the progress adapters pass them.
                intent.putExtra("statue", activity.getIntent().getIntExtra("statue", 1));
                intent.putExtra("finish_time", activity.getIntent().getStringExtra("finish_time"));
                // Request code 111 lets the host's onActivityResult tell this return apart from
                // other activities it started.
                activity.startActivityForResult(intent,111);
            }
        });

    }

    @Override
    public int getItemCount() {
        return listImagePath.size();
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
