/*
 * Turns a list of school messages into rows showing a nickname and a message body. Rows alternate
 * between two text tints by position. The message body is passed through SmileUtils.getSmiledText
 * and set as a Spannable.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.school.SmileUtils;
import com.fenlavan.app.identify.entify.IndetifySchoolMessageEntify;

import java.util.List;

public class IndetifySchoolListviewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<IndetifySchoolMessageEntify> list;
    private Activity activity;

    public IndetifySchoolListviewAdapter(Activity activity, final List<IndetifySchoolMessageEntify> list) {
        this.inflater = LayoutInflater.from(activity);
        this.list = list;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // list must not be null, since its size is read directly.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the message entity.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated into the parent with attachToRoot false, so the row takes the list's layout
            // params.
            convertView = inflater.inflate(R.layout.item_indetify_school,parent,false);
            holder.tvNickNameIndetifySchoolItem = (TextView) convertView.findViewById(R.id.tvNickNameIndetifySchoolItem);
            holder.tvMessageIndetifySchoolItem = (TextView) convertView.findViewById(R.id.tvMessageIndetifySchoolItem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvNickNameIndetifySchoolItem.setText(list.get(position).getNickName());
        // Even positions get the blue-grey tint (174,211,224) and odd positions the pink tint
        // (241,170,227).
        if ( position % 2 == 0) {
            holder.tvNickNameIndetifySchoolItem.setTextColor(Color.argb(255,174,211,224));
        } else {
            holder.tvNickNameIndetifySchoolItem.setTextColor(Color.argb(255,241,170,227));
        }

        // The message takes the row tint only when the nickname equals "". A null or non-empty
        // nickname falls through to white. For example, position 3 with nickname "" gets the pink
        // tint.
        if (position % 2 == 0 && "".equals(list.get(position).getNickName())) {
            holder.tvMessageIndetifySchoolItem.setTextColor(Color.argb(255,174,211,224));
        } else if (position % 2 == 1 && "".equals(list.get(position).getNickName())) {
            holder.tvMessageIndetifySchoolItem.setTextColor(Color.argb(255,241,170,227));
        } else {
            holder.tvMessageIndetifySchoolItem.setTextColor(Color.argb(255,255,255,255));
        }

        // getSmiledText turns the message into a Spannable, and BufferType.SPANNABLE keeps its
        // spans when the text is set.
        Spannable span = SmileUtils.getSmiledText(activity, list.get(position).getMessage());
        // 设置内容
        holder.tvMessageIndetifySchoolItem.setText(span, TextView.BufferType.SPANNABLE);

        return convertView;
    }

    /**
     * Holds the row's two text views so getView can reuse them through the view tag.
     */
    private class ViewHolder {
        private TextView tvMessageIndetifySchoolItem ;
        private TextView tvNickNameIndetifySchoolItem ;
    }

}
