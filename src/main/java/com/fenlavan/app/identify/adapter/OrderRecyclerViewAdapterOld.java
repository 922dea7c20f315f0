/*
 * Shows a list of Order objects as item_order rows and turns taps on a row into screen launches or
 * a pin request. onBindViewHolder fills the text fields and wires the click listeners. It then
 * calls getView, which sets the status icon, progress row, pin button and edit button from role_id
 * and from the order's status, discard flag and isTimeout result. Next it decides the group header
 * by comparing with the previous row in data. Last it applies the isShowProgress and
 * isShowStatusIcon flags, so those flags can only hide what getView showed.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.order.OrderDetailActivity;
import com.fenlavan.app.identify.activity.order.OrderEditActivity;
import com.fenlavan.app.identify.activity.order.OrderImageActivity;
import com.fenlavan.app.identify.activity.order.OrderPipelineActivity;
import com.fenlavan.app.identify.activity.order.OrderProgressActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.Order;
import com.fenlavan.app.identify.util.DateFormat;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.LocalStorage;
import com.fenlavan.app.library.SuperTextView;
import com.fenlavan.app.library.alertview.AlertView;
import com.fenlavan.app.library.alertview.OnItemClickListener;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单列表
 */
@Deprecated
public class OrderRecyclerViewAdapterOld extends RecyclerView.Adapter<OrderRecyclerViewAdapterOld.ViewHolder>{
    /**
     * Inflates rows, resolves drawables and launches every screen, so results of
     * startActivityForResult come back to this activity.
     */
    private Activity activity;
    /**
     * Held by reference, not copied: getItemCount and binding read the caller's list directly, and
     * header grouping reads position - 1, so the list's order decides which rows share a header.
     */
    private List<Order> data;
    private LocalStorage mLocalStorage;
    private XRecyclerView xRecyclerView;
    /**
     * Read once in the constructor; a role stored later is not seen. The empty default matches
     * none of "1" to "4", and getView then leaves the holder as the last row it showed left it.
     */
    private String role_id="";
    private boolean isShare = false;
    /**
     * 0 keeps the pin button hidden in every case; any other value lets an unpinned status-2 row
     * show it, and only when role_id is "2".
     */
    private int isShowTop=0;
    private boolean isShowProgress = true;
    private boolean isShowStatusIcon = true;
    /**
     * Only read for role "3" rows with status 1.
     */
    private boolean isShowEdit=false;

    /**
     * xRecyclerView may be null; topOpr checks it before asking for a refresh.
     */
    public OrderRecyclerViewAdapterOld(Activity activity, List<Order> data,XRecyclerView xRecyclerView){
        this.activity = activity;
        mLocalStorage =new LocalStorage(activity);
        role_id = mLocalStorage.getString("role_id", "");
        this.data = data;
        this.xRecyclerView = xRecyclerView;
    }

    /**
     * This flag and the ones set below are only read while a row binds, so a change reaches rows
     * bound after the call; rows already on screen change only when they bind again, for example
     * after notifyDataSetChanged.
     */
    public void setShowEdit(boolean showEdit) {
        isShowEdit = showEdit;
    }

    public void setIsShowTop(int isShowTop) {
        this.isShowTop = isShowTop;
    }

    public void setShowProgress(boolean showProgress) {
        isShowProgress = showProgress;
    }

    public void setShowStatusIcon(boolean showStatusIcon) {
        isShowStatusIcon = showStatusIcon;
    }

    public void setShare(boolean share) {
        isShare = share;
    }

    public OrderRecyclerViewAdapterOld.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params of the row's root resolve.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_order, parent, false);
        OrderRecyclerViewAdapterOld.ViewHolder viewHolder = new OrderRecyclerViewAdapterOld.ViewHolder(view);
        return viewHolder;
    }

    public void onBindViewHolder(final OrderRecyclerViewAdapterOld.ViewHolder holder, int position) {
        final Order order = data.get(position);
        holder.addUserTV.setText("录："+order.getUser_name());
        holder.custNameTV.setText(order.getCust_name());
        // Delivery date uses format type 5, the same type used below for the date headers and the
        // "today" test.
        holder.deliveryDateTV.setText(DateFormat.formatDateByType(order.getDelivery_date(),5));
        holder.orderTypeTV.setText(order.getType_name()+"("+order.getContent()+")");
        holder.orderNoTV.setText(order.getOrder_id());

        // Only 0 hides the rush icon; any other value shows it.
        int is_rush = order.getIs_rush();
        if(is_rush==0) {
            holder.rushIV.setVisibility(View.GONE);
        }
        else {
            holder.rushIV.setVisibility(View.VISIBLE);
        }

        // Captured as final so the click listeners below keep this row's status even after the
        // holder is reused for another row.
        final int status = order.getStatus();
        // A row tap opens the image screen in share mode and the detail screen otherwise. It uses
        // request code 105, which openPipeline also uses, and passes order_id, order_status and
        // order_type.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("order_id", order.getOrder_id());
                bundle.putInt("order_status", status);
                bundle.putString("order_type", order.getType_name());
                Intent intent = new Intent();
                if(isShare) intent.setClass(activity, OrderImageActivity.class);
                else intent.setClass(activity, OrderDetailActivity.class);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 105);
            }
        });

        // The listener is attached for every row; getView decides whether the button is visible.
        holder.editSTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("order_id", order.getOrder_id());
                Intent intent = new Intent();
                intent.setClass(activity, OrderEditActivity.class);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 104);
            }
        });

        holder.topTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topOpr(order.getOrder_id());
            }
        });

        // Per the comment below, 1 means discarded. Any value other than 1 keeps the arrow, but
        // the progress tap only acts on 0.
        final int discard = order.getDiscard();
        // 0,正常 1报废
        if(discard==1){
            holder.progressSTV.setRightIcon(null);
        }else{
            holder.progressSTV.setRightIcon(ContextCompat.getDrawable(activity,R.drawable.arrow_right_gray));
        }

        // Nothing happens on a discarded row. In share mode the image screen opens with
        // startActivity, so no result returns. Otherwise status 1 opens pipeline setup and any
        // other status opens the progress screen.
        holder.progressSTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(discard==0) {
                    if(isShare==true) {
                        Bundle bundle = new Bundle();
                        bundle.putString("order_type",order.getType_name());
                        bundle.putString("order_id", order.getOrder_id());
                        Intent intent = new Intent();
                        intent.setClass(activity, OrderImageActivity.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                    else {
                        // With status 1, only role "2" gets a response. For example, role "3"
                        // tapping a status-1 row does nothing, which matches getView hiding
                        // progressLayout for that case.
                        if(status==1) {
                            if ("2".equals(role_id)) {
                                openPipeline(order.getOrder_id());
                            }
                        }else {
                            openProgress(order.getOrder_id(), status);
                        }
                    }

                }
            }
        });

        // getView must run before the header and flag steps below, because the flags rely on
        // overriding the visibility it sets.
        getView(holder, position, order);

        Date createTime = order.getCreate_time();
        // Pinned status-2 rows share one header whose label and icon mark them as pinned. Example:
        // rows 0 and 1 pinned and in progress, row 2 normal gives a header at 0, none at 1, and
        // row 2 shows its own date header because its predecessor is pinned.
        if (order.getIs_top() == 1 && status == 2) {
            holder.dateSTV.setLeftString("置顶");
            holder.dateSTV.setLeftIcon(ContextCompat.getDrawable(activity,R.drawable.icon_top));
            if(position>0) {
                Order preOrder = data.get(position - 1);
                if(preOrder.getIs_top() == 1 && preOrder.getStatus() == 2){
                    holder.dateSTV.setVisibility(View.GONE);
                }
                else {
                    holder.dateSTV.setVisibility(View.VISIBLE);
                }
            }
            else{
                holder.dateSTV.setVisibility(View.VISIBLE);
            }
        }
        else {
            Log.i("orderAdapter","DateFormat.formatDateByType(createTime, 5)="+DateFormat.formatDateByType(createTime, 1));
            // "Today" is decided by equal type-5 strings, so it depends on how coarse that format
            // is rather than on a 24-hour window.
            if (DateFormat.formatDateByType(createTime, 5).equals(DateFormat.formatDateByType(new Date(), 5) )) {
                holder.dateSTV.setLeftString("今天");
            } else {
                holder.dateSTV.setLeftString(DateFormat.formatDateByType(createTime, 5));
            }
            // The icon is set on every bind because the same holder may have shown the pinned icon
            // before.
            holder.dateSTV.setLeftIcon(ContextCompat.getDrawable(activity,R.drawable.icon_time));

            if(position>0) {
                Order preOrder = data.get(position - 1);
                // Rows are grouped by comparing the type-5 strings of this row's and the previous
                // row's creation time. Equal strings hide the header, so a new header appears only
                // where the string changes or where the pinned in-progress run ends.
                if(!(preOrder.getIs_top() == 1 && preOrder.getStatus() == 2) && DateFormat.formatDateByType(createTime, 5).equals( DateFormat.formatDateByType(preOrder.getCreate_time(), 5) )){
                    holder.dateSTV.setVisibility(View.GONE);
                }
                else {
                    holder.dateSTV.setVisibility(View.VISIBLE);
                }
            }
            else{
                holder.dateSTV.setVisibility(View.VISIBLE);
            }
        }

        // These two flags are applied after getView: when false they hide progressLayout and
        // statusIconIV; when true the role-based visibility set there stays.
        if (isShowProgress == false) holder.progressLayout.setVisibility(View.GONE);

        if (isShowStatusIcon == false) holder.statusIconIV.setVisibility(View.GONE);
    }

    /**
     * Returns true when the delivery date lies strictly before the finish time. For an unfinished
     * order, it compares against today's date, formatted with type 5 and parsed back by StrToDate.
     * Example: delivery on the 3rd, finished on the 5th gives true; finished on the 2nd gives
     * false; the same instant gives false, since before is strict.
     */
    private boolean isTimeout(Order order){
        boolean flag = false;
        Date deliveryDate = order.getDelivery_date();
        Date finishDate = order.getFinish_time();

        Calendar deliveryCal = Calendar.getInstance();
        deliveryCal.setTime(deliveryDate);
        Calendar finishCal = Calendar.getInstance();
        // With no finish time, the current moment is passed through type-5 formatting and parsing,
        // so "now" is reduced to whatever precision that format keeps.
        if(finishDate==null) {
            String currStr = DateFormat.formatDateByType(new Date(),5);
            finishCal.setTime(DateFormat.StrToDate(currStr));
        }
        else{
            finishCal.setTime(finishDate);
        }
        if(deliveryCal.before(finishCal)){
            flag = true;
        }
        return flag;
    }

    /**
     * Sets the role- and status-dependent parts of a row: status icon, progress line, pin button
     * and edit button. Each role uses three cases: status 1, status 2, and any other status. In
     * the last case, discard is tested before isTimeout, so a discarded late order shows the
     * discarded icon. Because holders are reused, each branch sets visibility explicitly rather
     * than relying on layout defaults.
     */
    private void getView(final OrderRecyclerViewAdapterOld.ViewHolder holder, int position, Order order) {
        String order_id = order.getOrder_id();
        int status = order.getStatus();
        int discard = order.getDiscard();
        // Both strings are formatted up front even though only the last case of each role shows
        // them.
        String finishTime = DateFormat.formatDateByType(order.getFinish_time(),5);
        String discardTime = DateFormat.formatDateByType(order.getDiscard_time(),5);

        // Role "1" never sees the pin or edit buttons; the edit button is hidden here for every
        // status.
        if ("1".equals(role_id)) {
            holder.topTV.setVisibility(View.GONE);
            holder.editSTV.setVisibility(View.GONE);
            if(status==1){
                holder.progressLayout.setVisibility(View.GONE);
                holder.statusIconIV.setVisibility(View.VISIBLE);
                holder.statusIconIV.setImageResource(R.drawable.order_unbegin);
            }
            else if(status==2)  { //进行中
                // In progress, the icon only tells late from on time; the progress line shows
                // getCourse with no icon.
                if(isTimeout(order) ) {
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_timeout);
                }
                else{
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_makeing);
                }
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressSTV.setLeftIcon(null);
                holder.progressSTV.setLeftString("项目进程：" + order.getCourse());
            }
            else{
                holder.progressLayout.setVisibility(View.VISIBLE);
                // A discarded order shows discardTime in red markup rendered by Html.fromHtml;
                // otherwise finishTime is shown, red and with a late icon when isTimeout holds.
                if(discard==1){
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_discard);

                    holder.progressSTV.setLeftIcon(null);
                    holder.progressSTV.setLeftString( Html.fromHtml("订单状态：<font color=\"red\">已作废</font> "+discardTime) );

                }
                else if(isTimeout(order) ){
                    holder.progressSTV.setLeftIcon(activity.getResources().getDrawable(R.drawable.order_pass_time));
                    holder.progressSTV.setLeftString( Html.fromHtml("完工时间：<font color=\"red\">"+finishTime+"</font>") );
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_timeout);
                }
                else {
                    holder.progressSTV.setLeftIcon(activity.getResources().getDrawable(R.drawable.order_ontime_time));
                    holder.progressSTV.setLeftString("完工时间："+finishTime );
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_finish);
                }
            }
        } else if ("2".equals(role_id)) {
            holder.editSTV.setVisibility(View.GONE);
            // For status 1, the progress line becomes the pipeline-setup entry, which the progress
            // tap in onBindViewHolder routes to openPipeline for this role only.
            if(status==1){
                holder.statusIconIV.setVisibility(View.GONE);
                holder.topTV.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressSTV.setLeftString("配置流水线");
                holder.progressSTV.setLeftIcon(ContextCompat.getDrawable(activity,R.drawable.icon_set_pipeline));
            }
            else if(status==2) { //进行中
                if(isTimeout(order) ) {
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_timeout);
                }
                else{
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_makeing);
                }
                int is_top = order.getIs_top();
                Log.e("is_top", is_top+"");
                // The pin button appears only for an in-progress order that is not already pinned
                // and only when isShowTop is nonzero; topOpr sends the pin request.
                if(is_top==1 || isShowTop==0 ){
                    holder.topTV.setVisibility(View.GONE);
                }
                else {
                    holder.topTV.setVisibility(View.VISIBLE);
                }
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressSTV.setLeftIcon(null);
                holder.progressSTV.setLeftString("项目进程：" + order.getCourse());
            }
            else{
                if(discard==1){
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_discard);

                    holder.progressSTV.setLeftIcon(null);
                    holder.progressSTV.setLeftString( Html.fromHtml("订单状态：<font color=\"red\">已作废</font> "+discardTime ));

                }
                else if(isTimeout(order) ){
                    holder.progressSTV.setLeftIcon(activity.getResources().getDrawable(R.drawable.order_pass_time));
                    holder.progressSTV.setLeftString( Html.fromHtml("完工时间：<font color=\"red\">"+finishTime+"</font>") );
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_timeout);
                }
                else {
                    holder.progressSTV.setLeftIcon(activity.getResources().getDrawable(R.drawable.order_ontime_time));
                    holder.progressSTV.setLeftString("完工时间："+finishTime );
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_finish);
                }

                // The pin button is hidden for finished or discarded orders even if isShowTop is
                // set.
                holder.topTV.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
            }
        } else if ("3".equals(role_id)) {
            holder.topTV.setVisibility(View.GONE);
            if(status==1){
                holder.statusIconIV.setVisibility(View.GONE);
                // The edit button is visible for status-1 rows only when isShowEdit was set; it
                // opens OrderEditActivity with request code 104.
                if(isShowEdit) holder.editSTV.setVisibility(View.VISIBLE);
                else holder.editSTV.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
            }
            else if(status==2) { //进行中
                if(isTimeout(order) ) {
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_timeout);
                }
                else{
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_makeing);
                }
                holder.editSTV.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressSTV.setLeftIcon(null);
                holder.progressSTV.setLeftString("项目进程：" + order.getCourse());
            }
            else{
                if(discard==1){
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_discard);

                    holder.progressSTV.setLeftIcon(null);
                    holder.progressSTV.setLeftString( Html.fromHtml("订单状态：<font color=\"red\">已作废</font> "+discardTime) );
                }
                else if(isTimeout(order) ){
                    holder.progressSTV.setLeftIcon(activity.getResources().getDrawable(R.drawable.order_pass_time));
                    holder.progressSTV.setLeftString( Html.fromHtml("完工时间：<font color=\"red\">"+finishTime+"</font>") );
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_timeout);
                }
                else {
                    holder.progressSTV.setLeftIcon(activity.getResources().getDrawable(R.drawable.order_ontime_time));
                    holder.progressSTV.setLeftString("完工时间："+finishTime );
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_finish);
                }
                holder.editSTV.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
            }
        } else if ("4".equals(role_id)) {
            holder.topTV.setVisibility(View.GONE);
            holder.editSTV.setVisibility(View.GONE);
            if(status==1){
                holder.statusIconIV.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
            }
            else if(status==2)   { //进行中
                if(isTimeout(order) ) {
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_timeout);
                }
                else{
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_makeing);
                }

                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressSTV.setLeftIcon(null);
                holder.progressSTV.setLeftString("项目进程：" + order.getCourse());
            }
            else{
                if(discard==1){
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_discard);
                    holder.progressSTV.setLeftIcon(null);
                    holder.progressSTV.setLeftString( Html.fromHtml("订单状态：<font color=\"red\">已作废</font> "+discardTime));
                }
                else if(isTimeout(order) ){
                    holder.progressSTV.setLeftIcon(activity.getResources().getDrawable(R.drawable.order_pass_time));
                    holder.progressSTV.setLeftString( Html.fromHtml("完工时间：<font color=\"red\">"+finishTime+"</font>") );
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_timeout);
                }
                else {
                    holder.progressSTV.setLeftIcon(activity.getResources().getDrawable(R.drawable.order_ontime_time));
                    holder.progressSTV.setLeftString("完工时间："+finishTime );
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_finish);
                }
                holder.progressLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 查看订单进度
     * @param order_id
     */
    private void openProgress(String order_id, int statue) {
        Bundle bundle = new Bundle();
        bundle.putString("order_id", order_id);
        bundle.putInt("statue", statue);
        Intent intent = new Intent();
        intent.setClass(activity, OrderProgressActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 106);
    }

    /**
     * 配置流水线
     * @param order_id
     */
    private void openPipeline(String order_id) {
        Bundle bundle = new Bundle();
        bundle.putString("order_id", order_id);
        Intent intent = new Intent();
        intent.setClass(activity, OrderPipelineActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 105);
    }

    /**
     * 订单置顶操作
     * @param order_id
     */
    private void topOpr(final String order_id) {
        AlertView.Builder builder = new AlertView.Builder(activity)
                .setCancelText("取消").setMessage("确认置顶此订单吗？").setDestructive("确定")
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // -1 is treated as the cancel choice; any other position sends the
                        // request.
                        if (position != -1) {
                            Map<String, Object> paramMap = new HashMap<String, Object>();
                            paramMap.put("order_id",order_id );
                            paramMap.put("is_top",1);
                            // Uses an empty string when no factory_id is stored.
                            paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));

                            HttpUtil.callService(activity, "addOrderTop", paramMap, new RequestCallBack() {
                                @Override
                                public void onSuccess(String result) {
                                    super.onSuccess(result);
                                    // The refresh happens only when checkResultToast accepts the
                                    // result; the name and arguments suggest a toast on other
                                    // results.
                                    if (HttpUtil.checkResultToast(activity, result)) {
                                        // No list was given to the constructor, so a successful
                                        // pin shows no refresh.
                                        if (xRecyclerView != null) {
                                            xRecyclerView.setRefreshing(true);
                                        }
                                    }
                                }

                                @Override
                                public void onFinished() {
                                    super.onFinished();
                                }
                            });
                        }
                    }
                });
        builder.create().show();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the item_order views once per holder, so binding does not repeat findViewById
     * lookups. Each cast needs the layout's view type to match, or construction throws
     * ClassCastException.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        SuperTextView editSTV; //编辑订单
        SuperTextView progressSTV; //流水线配置 订单进度
        SuperTextView dateSTV;
        TextView topTV;
        TextView custNameTV,orderNoTV,deliveryDateTV,orderTypeTV,addUserTV;
        ImageView statusIconIV,rushIV;
        LinearLayout progressLayout,itemLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            editSTV = (SuperTextView) itemView.findViewById(R.id.editSTV);
            progressSTV = (SuperTextView) itemView.findViewById(R.id.progressSTV);

            dateSTV = (SuperTextView) itemView.findViewById(R.id.dateSTV);
            topTV = (TextView) itemView.findViewById(R.id.topTV);
            custNameTV =  (TextView) itemView.findViewById(R.id.custNameTV);
            orderNoTV =  (TextView) itemView.findViewById(R.id.orderNoTV);
            deliveryDateTV = (TextView) itemView.findViewById(R.id.deliveryDateTV);
            orderTypeTV = (TextView) itemView.findViewById(R.id.orderTypeTV);
            addUserTV= (TextView) itemView.findViewById(R.id.addUserTV);
            statusIconIV =  (ImageView) itemView.findViewById(R.id.statusIconIV);
            rushIV =  (ImageView) itemView.findViewById(R.id.rushIV);
            progressLayout = (LinearLayout) itemView.findViewById(R.id.progressLayout);
            itemLayout = (LinearLayout)itemView.findViewById(R.id.itemLayout);
        }
    }
}
