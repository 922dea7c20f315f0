/*
 * Backs a grid of worker tiles, each showing an OrderNodeWorker's name and image, with
 * image_default passed to ImageUtil.display as the fallback. Data arrives through setDataList, and
 * getCount caps what the grid shows at showNum, which is three unless setShowNum changes it.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.entify.OrderNodeWorker;
import com.fenlavan.app.identify.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class NotePicGridAdapter extends BaseAdapter {
    List<OrderNodeWorker> list=new ArrayList<>();
    private Activity activity;

    /**
     * 显示数量
     */
    private int showNum = 3;

    public void setShowNum(int showNum) {
        this.showNum = showNum;
    }

    public NotePicGridAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Example: showNum 3 with five workers gives 3, with two workers gives 2, and a null list
        // gives 0.
        return list!=null&&list.size()>=showNum? showNum: list==null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view  = View.inflate(activity, R.layout.item_worker_node,null);
        ImageView iv= (ImageView) view.findViewById(R.id.itemIV);
        TextView wordNameTV= (TextView) view.findViewById(R.id.wordNameTV);

        wordNameTV.setText(list.get(position).getWork_userName());
        String work_image = list.get(position).getWork_userImage();
        Log.e("work_image","名字--"+list.get(position).getWork_userName()+"图片--"+work_image);
        ImageUtil.display(iv,list.get(position).getWork_userImage(),false,R.drawable.image_default);
        return view;
    }

    /**
     * Appends rather than replaces, so calling it twice with the same workers lists them twice;
     * null only triggers a redraw.
     */
    public void setDataList(List<OrderNodeWorker> listData) {
        if (listData!=null){
            list.addAll(listData);
        }
        notifyDataSetChanged();
    }
}
