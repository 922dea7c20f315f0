/*
 * Shows node work pictures in a grid, each with its uploader's name. onBindViewHolder loads the
 * picture through ImageUtil.display and attaches a click handler to the image only. Taps are
 * forwarded with the picture address to the listener set by setOnItemClickListener, if one is set.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.entify.WorkImages;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.List;

/**
 * 节点图片网格：图片和上传人，点击图片把图片地址交给监听器
 */
public class NodePicRecyclerViewAdapter extends RecyclerView.Adapter<NodePicRecyclerViewAdapter.ViewHolder> {

    private Activity activity;
    private List<WorkImages> data;
    /**
     * Optional, and read at click time, so setting it after rows are bound still takes effect.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public interface OnRecyclerViewItemClickListener {
        /**
         * data is the tapped picture's work_image address, not a position.
         */
        void onItemClick(View view, String data);
    }

    public NodePicRecyclerViewAdapter(Activity activity, List<WorkImages> data, XRecyclerView recyclerView) {
        this.activity = activity;
        this.data = data;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView nodePicIV;
        TextView workUserNameTV;

        public ViewHolder(View itemView) {
            super(itemView);
            nodePicIV = (ImageView) itemView.findViewById(R.id.nodePicIV);
            workUserNameTV = (TextView) itemView.findViewById(R.id.workUserNameTV);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_node_pic, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final WorkImages workImages = data.get(position);
        // Center crop fills the cell, and the image field is passed unchanged to the loader.
        ImageUtil.display(holder.nodePicIV, workImages.getWork_image(), ImageView.ScaleType.CENTER_CROP);
        holder.workUserNameTV.setText(workImages.getWork_username());
        // Only the image is clickable, not the name below it.
        holder.nodePicIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are ignored.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, workImages.getWork_image());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return data == null ? 0 : data.size();
    }
}
