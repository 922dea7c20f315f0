/*
 * Shows one row per work record, with the customer name and a horizontal strip of that record's
 * work images, built as ImageViews each time the row is bound. Tapping an image opens
 * PhotoScanActivity with every image URL of that row and the index of the image tapped.
 * getItemCount treats a null list as empty.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.common.PhotoScanActivity;
import com.fenlavan.app.identify.entify.ReportOrderStatus;
import com.fenlavan.app.identify.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ReportImageRecyclerViewAdapter extends RecyclerView.Adapter<ReportImageRecyclerViewAdapter.ViewHolder> {
    private List<ReportOrderStatus.WorkArrayBean> data;
    private Activity activity;

    public ReportImageRecyclerViewAdapter(Activity activity, List<ReportOrderStatus.WorkArrayBean> workArrayBeanList) {
        this.activity = activity;
        this.data = workArrayBeanList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_report_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ReportOrderStatus.WorkArrayBean workArrayBean = data.get(position);
        holder.custNameTV.setText(workArrayBean.getCust_name());
        List<ReportOrderStatus.WorkArrayBean.GetWorkImageBean> getWorkImage = workArrayBean.getGetWorkImage();
        // A fresh list is made on each bind and captured only by the click listeners of this row's
        // images.
        final ArrayList<String> arrayList = new ArrayList<>();
        arrayList.clear();
        // Holders are recycled, so the strip must be emptied first; otherwise images from earlier
        // rows would stay in front of this row's images.
        holder.pictureContentLL.removeAllViews();
        for (int i = 0; i < getWorkImage.size(); i++) {
            arrayList.add(getWorkImage.get(i).getWork_image());
        }
        for (int i = 0; i < arrayList.size(); i++) {
            Log.e("confirm_image", "----------------" + arrayList.get(i));
            // finalI copies the loop index so the anonymous listener can capture it; tapping image
            // 2 opens the viewer at position 2.
            final int finalI = i;
            // Each thumbnail is 300 by 300 pixels with a 30-pixel margin on every side, so it
            // takes 360 pixels of strip width.
            LinearLayout.LayoutParams mParams = new
                    LinearLayout.LayoutParams(300, 300);
            mParams.setMargins(30, 30, 30, 30);
            ImageView imageView = new ImageView(activity);
            imageView.setLayoutParams(mParams);
            ImageUtil.display(imageView, arrayList.get(i), ImageView.ScaleType.CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PhotoScanActivity.class);
                    intent.putStringArrayListExtra("images", arrayList);
                    // The viewer receives the full URL list, the tapped index and a fixed type
                    // string, each under its own key.
                    intent.putExtra("current_position", finalI);
                    intent.putExtra("type", "scan_type");
                    activity.startActivity(intent);
                }
            });
            holder.pictureContentLL.addView(imageView);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows rather than throwing.
        return data == null ? 0 : data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView custNameTV;
        HorizontalScrollView pictureScrollView;
        LinearLayout pictureContentLL;

        public ViewHolder(View itemView) {
            super(itemView);
            custNameTV = (TextView) itemView.findViewById(R.id.custNameTV);
            pictureScrollView = (HorizontalScrollView) itemView.findViewById(R.id.pictureScrollView);
            pictureContentLL = (LinearLayout) itemView.findViewById(R.id.pictureContentLL);
        }
    }
}
