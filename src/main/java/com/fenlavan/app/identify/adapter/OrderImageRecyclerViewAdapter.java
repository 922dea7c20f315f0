/*
 * Shows work images as RecyclerView rows and supports a selection mode with a cap on how many can
 * be picked. Tapping an image opens PicViewActivity with its URL and the on-screen rectangle. When
 * isSelect is on, each row shows a checkbox backed by selectList, a per-position flag list.
 * Checking a box appends its URL to urls, which the caller reads through getUrls. setSelectList
 * must build selectList before any row binds in select mode, and addSelectList must extend it
 * whenever data grows, so the indexes stay aligned.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.common.PicViewActivity;
import com.fenlavan.app.identify.entify.WorkImageInfo;
import com.fenlavan.app.identify.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderImageRecyclerViewAdapter extends RecyclerView.Adapter<OrderImageRecyclerViewAdapter.ViewHolder> {

    private List<WorkImageInfo> data;

    private Activity activity;
    /**
     * The most images that can be selected at once.
     */
    private final int MAX = 6;
    private boolean isSelect;
    /**
     * One flag per row, in the same order as data. It is null until setSelectList runs.
     */
    private ArrayList<Boolean> selectList;
    /**
     * The selected image URLs in the order they were checked. It can hold the same URL twice if
     * two rows share one.
     */
    private ArrayList<String> urls;
    public OrderImageRecyclerViewAdapter(Activity activity, List<WorkImageInfo> data) {
        this.activity = activity;
        this.data = data;
        urls = new ArrayList<>();

    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    /**
     * Clears the current selection and builds a new flag list of all false, sized to the given
     * list, for example 8 images give 8 flags.
     */
    public void setSelectList(List<WorkImageInfo> data){
        urls.clear();
        selectList = new ArrayList<>();
        for(int i=0;i<data.size();i++){
            selectList.add(false);
        }
        Log.i("OrderImageAdapter", "重置selectList");
    }
    /**
     * Appends a false flag for each new item, so positions after a page append still line up. It
     * does nothing before setSelectList has run.
     */
    public void addSelectList(List<WorkImageInfo> extdata){
        if(selectList!=null){
            for(int i=0;i<extdata.size();i++){
                selectList.add(false);
            }
        }
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public boolean isSelect() {
        return isSelect;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_order_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final String image_url = data.get(position).getWork_image();
        ImageUtil.display(holder.imageView, image_url, ImageView.ScaleType.CENTER_CROP, R.drawable.image_default);
        holder.nameTV.setText(data.get(position).getWork_username());
        // The rectangle is measured at bind time and captured for the click. It may be empty if
        // the view is not yet on screen.
        final Rect rect = new Rect();
        holder.imageView.getGlobalVisibleRect(rect);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("imageUrl", image_url);
                    bundle.putParcelable("rect", rect);
                    Intent intent=new Intent();
                    intent.setClass(activity,PicViewActivity.class);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
            }
        });
        // The flag list, not the recycled checkbox, decides the checked state.
        if(isSelect){
            holder.selectLayout.setVisibility(View.VISIBLE);
            // 先解除复用视图上旧位置的监听，避免下面的 setChecked 触发它
            holder.selectImage.setOnCheckedChangeListener(null);
            // Reads the flag by position, so selectList must be at least as long as data.
            final boolean select = selectList.get(position);
            if (select) {
                holder.selectImage.setChecked(true);
            }else{
                holder.selectImage.setChecked(false);
            }
            final int index = position;
            holder.selectImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean selected) {
                    // The flag is stored before the cap check runs.
                    selectList.set(index,selected);
                    if(selected){
                        // With 6 URLs already selected, a 7th check shows a toast and unchecks the
                        // box. Unchecking fires this same listener again with selected false,
                        // which resets the flag to false.
                        if(urls.size()>=MAX){
                            Toast.makeText(activity,"不能超过"+MAX+"张照片",Toast.LENGTH_SHORT).show();
                            holder.selectImage.setChecked(false);
                        }else{
                            // 是选中状态，则放入选中图片数组中
                            holder.selectImage.setChecked(true);
                            urls.add(image_url);
                        }
                    }else{
                        // 取消选中，将该图片地址从数组中移除
                        urls.remove(image_url);
                    }
                }
            });
        }else {
            // Leaving select mode hides the checkbox, unchecks it and clears urls. Binding any row
            // in this mode therefore empties the whole selection.
            holder.selectLayout.setVisibility(View.GONE);
            holder.selectImage.setChecked(false);
            urls.clear();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the image, uploader name, checkbox and the checkbox's container for each row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView nameTV;
        private CheckBox selectImage;
        private RelativeLayout selectLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            selectImage = (CheckBox) itemView.findViewById(R.id.selectImage);
            selectLayout = (RelativeLayout) itemView.findViewById(R.id.selectLayout);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            nameTV = (TextView) itemView.findViewById(R.id.nameTV);
        }
    }

}
