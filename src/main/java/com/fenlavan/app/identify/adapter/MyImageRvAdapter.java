/*
 * Displays a grid of image tiles from a list of paths, loaded through ImageUtil at 500x500 and
 * stretched with FIT_XY. The paths come either from one semicolon-joined string or from a list,
 * through the constructors or the matching refreshData overloads; the overloads rebuild
 * listImagePath and then call notifyDataSetChanged. Tapping a tile opens PhotoScanActivity in
 * scan_type mode with the whole path list and the tapped index, so the viewer can page across all
 * images.
 */
package com.fenlavan.app.identify.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.common.PhotoScanActivity;
import com.fenlavan.app.identify.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class MyImageRvAdapter extends RecyclerView.Adapter<MyImageRvAdapter.ViewHolder> {
    /**
     * Always an ArrayList built inside this class and never the caller's own list, which is what
     * lets the click handler cast it for putStringArrayListExtra.
     */
    List<String> listImagePath;
    BaseActivity activity;

    /**
     * Caps the tile count in getItemCount; -1 means no cap.
     */
    private int limitNum = -1;

    /*将图片通过分号连接的一串字符串分割成若干个链接*/
    public MyImageRvAdapter(String path, BaseActivity activity) {
        this.activity = activity;
        // Splits on ";", so "a.jpg;b.jpg" gives two items. Empty pieces are skipped, so an empty
        // string, like null, gives an empty list.
        if (path!=null){
            String[] split = path.split(";");
            listImagePath = new ArrayList<>();
            for (String str : split) {
                if (str != null && !str.isEmpty()) {
                    listImagePath.add(str);
                }
            }
        }else {
            listImagePath = new ArrayList<>();
        }
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the adapter until
     * refreshData is called.
     */
    public MyImageRvAdapter(List<String> path, BaseActivity activity) {
        this.activity = activity;
        if (path==null){
            listImagePath = new ArrayList<>();
        }else{
            listImagePath=new ArrayList<>();
            listImagePath.clear();
            listImagePath.addAll(path);
        }
    }

    /**
     * Uses the same parsing as the string constructor, and a new list replaces the old one, so no
     * paths carry over between calls.
     */
    public void refreshData(String path){
        if (path!=null){
            String[] split = path.split(";");
            listImagePath = new ArrayList<>();
            for (String str : split) {
                if (str != null && !str.isEmpty()) {
                    listImagePath.add(str);
                }
            }
        }else {
            listImagePath = new ArrayList<>();
        }
        notifyDataSetChanged();
    }


    /**
     * Replaces rather than appends: the given list is copied into a fresh ArrayList, and null
     * clears the grid.
     */
    public void refreshData(List<String> path){
        if (path==null){
            listImagePath = new ArrayList<>();
        }else{
            listImagePath=new ArrayList<>();
            listImagePath.clear();
            listImagePath.addAll(path);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_images_item,parent,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        String imagePath = listImagePath.get(position);
        ImageUtil.display(holder.iv, imagePath, ImageView.ScaleType.FIT_XY,500,500);
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(activity,PhotoScanActivity.class);
                // The whole list is sent, not only the counted tiles, so a cap from limitNum does
                // not hide any image in the viewer.
                intent.putStringArrayListExtra("images",(ArrayList<String>) listImagePath);
                intent.putExtra("current_position",position);
                intent.putExtra("type","scan_type");
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // With limitNum 3 and five paths this gives 3; with two paths it gives 2; at -1 every path
        // is shown.
        return limitNum==-1?listImagePath.size():limitNum<listImagePath.size()?limitNum:listImagePath.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv;

        public ViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
        }
    }
}
