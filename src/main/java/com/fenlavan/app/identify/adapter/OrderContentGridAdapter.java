/*
 * Fills a grid or list view with numbered order content entries, each showing a type name, text
 * and a product image. getCount shows at most showNum entries from the given list. getView reuses
 * converted views through a tag-stored ViewHolder. Tapping a row opens DeleteNotePhotoActivity in
 * "scan_type" mode with that entry's image.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.order.DeleteNotePhotoActivity;
import com.fenlavan.app.identify.entify.Order;
import com.fenlavan.app.identify.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderContentGridAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * The constructor replaces this with the caller's list, which may be null; getCount treats
     * null as empty.
     */
    List<Order.OrderContentBean> list=new ArrayList<>();
    /**
     * The cap on rows shown, however long the list is.
     */
    private int showNum = 3;
    public OrderContentGridAdapter(Activity activity, List<Order.OrderContentBean> order_content) {
        this.activity = activity;
        this.list = order_content;
    }

    /**
     * Returns the list size capped at showNum. For example, 5 entries give 3, 2 entries give 2,
     * and a null list gives 0.
     */
    @Override
    public int getCount() {
        int num = 0;
        if(list==null){
            num = 0;
        }else if(list.size()<=showNum){
            num = list.size();
        }else{
            num = showNum;
        }
        return num;
    }

    /**
     * No item object is returned; getView reads list directly by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A fresh row is inflated and its views are stored in the tag. A recycled row gets its
        // holder back from the tag, so each row does its lookups only once.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.item_gridview_content_view, null);
            viewHolder.diverView = convertView.findViewById(R.id.diverView);
            viewHolder.numTagTV = (TextView)convertView.findViewById(R.id.numTagTV);
            viewHolder.productIV = (ImageView)convertView.findViewById(R.id.productIV);
            viewHolder.contentTypeTV = (TextView)convertView.findViewById(R.id.contentTypeTV);
            viewHolder.contentTV = (TextView)convertView.findViewById(R.id.contentTV);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The divider is hidden above the first row only, and set visible again on recycled rows
        // at other positions.
        if(position==0){
            viewHolder.diverView.setVisibility(View.GONE);
        }else{
            viewHolder.diverView.setVisibility(View.VISIBLE);
        }
        final Order.OrderContentBean orderContentBean = list.get(position);
        // Numbers are 1-based, so position 0 shows "1". The "" + concatenation also turns a null
        // type name or content into the text "null".
        viewHolder.numTagTV.setText(""+(position+1));
        viewHolder.contentTypeTV.setText(""+ orderContentBean.getType_name());
        viewHolder.contentTV.setText(""+ orderContentBean.getContent());
        ImageUtil.display(viewHolder.productIV, orderContentBean.getOrderImage(),ImageView.ScaleType.FIT_CENTER, R.drawable.image_default);
        // A new listener is set on every bind, so a recycled row always opens the image of the
        // entry it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DeleteNotePhotoActivity.class);
                intent.putExtra("images", orderContentBean.getOrderImage());
                intent.putExtra("type", "scan_type");
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        private View diverView;
        private TextView numTagTV;
        private ImageView productIV;
        private TextView contentTypeTV;
        private TextView contentTV;
    }
}
