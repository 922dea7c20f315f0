/*
 * Lists product types; each row shows the type name and a swipe-revealed delete button. Tapping
 * the name forwards the view and position to an optional OnItemClick listener. Tapping delete
 * sends "delProductType" with the stored factory_id and the row's type_id through HttpUtil,
 * keeping a loading view up until the request finishes. On an accepted result the screen's
 * XRecyclerView (looked up by id on the host activity) is put into refreshing, and the adapter
 * rebinds.
 */
package com.fenlavan.app.identify.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.ProductType;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.library.recyclerview.XRecyclerView;
import com.fenlavan.app.library.swiper.SwipeFractionListener;
import com.fenlavan.app.library.swiper.SwipeHorizontalMenuLayout;
import com.fenlavan.app.library.swiper.SwipeMenuLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseProductTypeRecyclerViewAdapter extends RecyclerView.Adapter<ChooseProductTypeRecyclerViewAdapter.ViewHolder> {

    private List<ProductType> data;

    private BaseActivity activity;

    /**
     * Optional listener; while it is null, taps on the name do nothing.
     */
    private OnItemClick mOnItemClick;

    public void setOnItemClick(OnItemClick onItemClick){
        mOnItemClick = onItemClick;
    }

    public ChooseProductTypeRecyclerViewAdapter(BaseActivity activity, List<ProductType> data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_product_type, parent, false);
        //创建一个ViewHolder
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ProductType productType = data.get(position);
        holder.typeNameTV.setText(Utils.getNullString(productType.getType_name()));

        // The position passed on is the one captured at bind time.
        holder.typeNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClick != null){
                    mOnItemClick.onItemClick(v,position);
                }
            }
        });

        // The swipe listener only logs how far the left and right menus are pulled.
        holder.itemLayout.setSwipeFractionListener(new SwipeFractionListener() {
            @Override
            public void beginMenuSwipeFraction(SwipeMenuLayout swipeMenuLayout, float swipeFraction) {
                Log.e("UserRecyclerViewAdapter", "left menu swipe fraction:" + swipeFraction);
            }

            @Override
            public void endMenuSwipeFraction(SwipeMenuLayout swipeMenuLayout, float swipeFraction) {
                Log.e("UserRecyclerViewAdapter", "right menu swipe fraction:" + swipeFraction);
            }
        });

        holder.deleteBtn.setText("删除");
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delEmployee(productType.getType_id());
            }
        });
        // Runs at the end of every bind, after the listeners are attached, because holders are
        // reused for other types.
        holder.itemLayout.init();
    }

    /**
     * Removes the product type given by type_id on the server; the local data list is not edited
     * here, and the row changes only through the refresh that follows success.
     */
    private void delEmployee(String type_id) {
        // The loading view is shown first, and both exits remove it: the early return below or
        // onFinished after the request.
        activity.showDialogLoadView();
        String factory_id = activity.mLocalStorage.getString("factory_id", "");
        // factory_id falls back to "" when nothing is stored; a missing factory or type id aborts
        // before any request is made.
        if(Utils.isNull(factory_id) || Utils.isNull(type_id)) {
            activity.removeLoadView();
            return;
        }
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("factory_id", factory_id);
        paramMap.put("type_id", type_id);
        HttpUtil.callService(activity, "delProductType", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The refresh only runs when HttpUtil.checkResultToast accepts the response; a
                // rejected result leaves the list as it is.
                if(HttpUtil.checkResultToast(activity, result)) {
                    activity.toast("操作成功");
                    ((XRecyclerView) activity.findViewById(R.id.xRecyclerView)).setRefreshing(true);
                    ChooseProductTypeRecyclerViewAdapter.this.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                activity.removeLoadView();
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView deleteBtn, typeNameTV;
        SwipeHorizontalMenuLayout itemLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            deleteBtn = (TextView) itemView.findViewById(R.id.deleteBtn);
            typeNameTV = (TextView) itemView.findViewById(R.id.typeNameTV);
            itemLayout = (SwipeHorizontalMenuLayout) itemView.findViewById(R.id.itemLayout);
        }
    }

    /**
     * Callback for taps on a type name, receiving the tapped view and the row position captured at
     * bind.
     */
    public interface OnItemClick {
        void onItemClick(View view, int position);
    }
}
