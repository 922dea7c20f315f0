/*
 * Binds order records into RecyclerView rows, choosing labels, icons and buttons for each row from
 * the order's status, discard flag and pin flag, together with the role_id and user_id kept in
 * LocalStorage. onBindViewHolder fills the common fields, works out whether the row may be edited,
 * wires the click handlers and then calls getView for the role-specific layout. After getView it
 * applies the date header and the caller's display switches, so those later steps override what
 * getView chose. Taps open other screens through startActivityForResult with request codes 104,
 * 105 and 106. Pin and delete actions call the server through HttpUtil and then ask the
 * XRecyclerView to refresh. The switches are read at bind time, so rows already on screen change
 * only when they are bound again.
 */
package com.fenlavan.app.identify.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.order.EditNotCompleteOrderActivity;
import com.fenlavan.app.identify.activity.order.OrderDetailActivity;
import com.fenlavan.app.identify.activity.order.OrderImageActivity;
import com.fenlavan.app.identify.activity.order.OrderPipelineActivity;
import com.fenlavan.app.identify.activity.order.ProductProgressListActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.Order;
import com.fenlavan.app.identify.util.DateFormat;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.LocalStorage;
import com.fenlavan.app.identify.view.NoScrollGridView;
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
 * Holds the caller's list itself rather than a copy, so getItemCount and every bind see changes
 * made to that list by its owner.
 */
public class OrderRecyclerViewAdapter extends RecyclerView.Adapter<OrderRecyclerViewAdapter.ViewHolder> {
    private Activity activity;
    /**
     * Chooses the date shown in each row's header and used to group rows under it: sort_time when
     * true, delivery_date when false.
     */
    public boolean isCreate = true;
    private List<Order> data;
    private XRecyclerView xRecyclerView;
    private LocalStorage mLocalStorage;
    /**
     * Read once in the constructor. getView branches only on the values "1" to "4"; with any other
     * value it leaves the role-specific views as they were.
     */
    private String role_id = "";
    /**
     * When true, tapping a row or its progress bar opens OrderImageActivity instead of the detail,
     * pipeline or progress screens.
     */
    private boolean isShare = false;
    /**
     * Matters only for role "2" with in-progress orders (status 2): 0 hides the pin button, and
     * any other value shows it.
     */
    private int isShowTop = 0;
    /**
     * When false, the progress bar is hidden after getView runs, whatever getView chose for it.
     */
    private boolean isShowProgress = true;
    private boolean isShowStatusIcon = true;
    /**
     * onBindViewHolder recomputes this for every row from role_id and the order's creator, so a
     * value given through setShowEdit lasts only until the next bind.
     */
    private boolean isShowEdit = true;
    /**
     * When true, the detail screen is always passed order_status 3 and the edit button is hidden,
     * overriding both the edit check and getView.
     */
    private boolean isRank = false;

    public boolean isRank() {
        return isRank;
    }

    /**
     * Takes effect on rows bound after the call.
     */
    public void setRank(boolean rank) {
        isRank = rank;
    }

    public void setShowEdit(boolean showEdit) {
        isShowEdit = showEdit;
    }

    public void setIsShowTop(int isShowTop) {
        this.isShowTop = isShowTop;
    }

    public void setShowProgress(boolean isShowProgress) {
        this.isShowProgress = isShowProgress;
    }

    public void setShowStatusIcon(boolean showStatusIcon) {
        isShowStatusIcon = showStatusIcon;
    }

    public void setShare(boolean share) {
        isShare = share;
    }

    /**
     * Stores the activity, which is used for inflating views, starting screens and showing dialogs
     * and toasts. role_id is read here once, while user_id is read again on every bind.
     */
    public OrderRecyclerViewAdapter(Activity activity, List<Order> data, XRecyclerView xRecyclerView) {
        this.activity = activity;
        mLocalStorage = new LocalStorage(activity);
        role_id = mLocalStorage.getString("role_id", "");

        this.data = data;
        this.xRecyclerView = xRecyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but not attaching it lets the RecyclerView place the row
        // itself while the layout params from the parent are kept.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_order_v2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Looks up the order by position, so position must be below data.size(); getItemCount
        // keeps it within that range.
        final Order order = data.get(position);
        holder.recorderNameTV.setText(order.getUser_name());
        holder.custNameTV.setText(order.getCust_name());
        int rank = order.getRank();
        // The icon is made visible first because a recycled holder may still have it hidden from
        // an earlier row. Ranks 1, 2 and 3 pick an icon; every other rank hides it.
        holder.userLevelIV.setVisibility(View.VISIBLE);
        if (rank == 1) {
            holder.userLevelIV.setImageResource(R.mipmap.member_level_one);
        } else if (rank == 2) {
            holder.userLevelIV.setImageResource(R.mipmap.member_level_two);
        } else if (rank == 3) {
            holder.userLevelIV.setImageResource(R.mipmap.member_level_three);
        } else {
            holder.userLevelIV.setVisibility(View.GONE);
        }

        List<Order.OrderContentBean> order_content = order.getOrder_content();
        if (order_content != null && order_content.size() > 0) {
            // A new grid is inflated on every bind, with three columns and its own
            // OrderContentGridAdapter over the order's content list.
            View contentMany = View.inflate(activity, R.layout.order_content_many_view, null);
            NoScrollGridView contentGridView = (NoScrollGridView) contentMany.findViewById(R.id.contentGridView);
            contentGridView.setNumColumns(3);
            OrderContentGridAdapter adapter = new OrderContentGridAdapter(activity, order_content);
            contentGridView.setAdapter(adapter);
            // Clearing contentLL before adding, and also when the list is empty, stops a recycled
            // row from stacking grids or keeping the previous order's content.
            holder.contentLL.removeAllViews();
            holder.contentLL.addView(contentMany);
        } else {
            holder.contentLL.removeAllViews();
        }
        holder.orderNumTV.setText("订单号：" + order.getOrder_num());
        final int is_rush = order.getIs_rush();
        // Only is_rush 0 hides the rush marker; any other value shows it.
        if (is_rush == 0) {
            holder.rushIV.setVisibility(View.GONE);
        } else {
            holder.rushIV.setVisibility(View.VISIBLE);
        }
        final int status = order.getStatus();


        String user_id = mLocalStorage.getString("user_id", "");
        String create_user = order.getCreate_user();
        // Edit permission: role "3" may edit only orders whose create_user equals the stored
        // user_id, role "1" may always edit, and every other role may not. getView reads the
        // result for roles "1" and "3", so it must be set before getView is called.
        if ("3".equals(role_id)) {
            if (user_id.equals(create_user)) {
                isShowEdit = true;
            } else {
                isShowEdit = false;
            }
        } else if ("1".equals(role_id)) {
            isShowEdit = true;
        } else {
            isShowEdit = false;
        }
        Log.e("isShowEdit","---------------"+position+"--------"+isShowEdit);
        // The bundle is built at bind time and captured by the row's click listener, so the detail
        // screen receives the order as it was when the row was bound.
        final Bundle bundle = new Bundle();
        bundle.putString("order_id", order.getOrder_id());
        bundle.putString("order_type", order.getType_name());
        bundle.putInt("order_step", order.getOverstep());
        // A row that may not be edited passes order_status 3 in place of its real status. isRank
        // then forces 3 as well, even when editing is allowed.
        if(isShowEdit){
            bundle.putInt("order_status", status);
        }else{
            bundle.putInt("order_status", 3);
        }
        if (isRank) {
            bundle.putInt("order_status", 3);
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("isShowEdit","---------------"+isShowEdit);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                if (isShare) {
                    intent.setClass(activity, OrderImageActivity.class);
                } else {
                    intent.setClass(activity, OrderDetailActivity.class);
                }
                // Both OrderImageActivity and OrderDetailActivity use request code 105, the same
                // code that openPipeline uses, so the host activity cannot tell these results
                // apart by code.
                activity.startActivityForResult(intent, 105);
            }
        });

        holder.editSTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("order_id", order.getOrder_id());
                Intent intent = new Intent();
                intent.setClass(activity, EditNotCompleteOrderActivity.class);
                intent.putExtras(bundle);
                // Request code 104 tells the host activity that the result comes from the edit
                // screen.
                activity.startActivityForResult(intent, 104);
            }
        });

        holder.topTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the pin flag the order had when the row was bound; topOpr requests the
                // opposite value.
                topOpr(order.getOrder_id(), order.getIs_top());
            }
        });
        final int discard = order.getDiscard();
        // Discarded orders lose the right arrow on the progress bar, which matches the click
        // handler below doing nothing when discard is not 0.
        if (discard == 1) {
            holder.progressSTV.setRightIcon(null);
        } else {
            holder.progressSTV.setRightIcon(ContextCompat.getDrawable(activity, R.drawable.arrow_right_gray));
        }
        holder.progressSTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler acts only when discard is exactly 0. In share mode it opens the
                // image screen; otherwise status 1 opens pipeline setup for role "2" and does
                // nothing for other roles, while any other status opens the progress list.
                if (discard == 0) {
                    if (isShare) {
                        Bundle bundle = new Bundle();
                        bundle.putString("order_type", order.getType_name());
                        bundle.putString("order_id", order.getOrder_id());
                        Intent intent = new Intent();
                        intent.setClass(activity, OrderImageActivity.class);
                        intent.putExtras(bundle);
                        // Unlike the other taps, this one uses startActivity, so the host activity
                        // receives no result from it.
                        activity.startActivity(intent);


                    } else {
                        if (status == 1) {
                            if ("2".equals(role_id)) {
                                //配流水线
                                openPipeline(order.getOrder_id());
                            }
                        } else {
                            openProgress(order.getOrder_id(), status, order.getFinish_time(), order.getOverstep());
                        }
                    }
                }

            }
        });

        holder.delOrderLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteOrder(order.getOrder_id());
            }
        });
        // getView sets the role-specific views first. The date header and the display switches
        // below run after it and may override what it set, so that order must be kept.
        getView(holder, position, order);
        Date deliveryTime = order.getDelivery_date();
        Date sortTime = order.getSort_time();
        int is_top = order.getIs_top();
        // A pinned, in-progress order (is_top 1 and status 2) gets a "置顶" header with the pin icon
        // instead of a date. Only the first row in a run of such orders shows that header: for
        // rows pinned, pinned, unpinned, only position 0 shows it.
        if (is_top == 1 && status == 2) {
            holder.dateSTV.setLeftString("置顶");
            holder.dateSTV.setLeftIcon(ContextCompat.getDrawable(activity, R.drawable.icon_top));
            if (position > 0) {
                Order order2 = data.get(position - 1);
                int is_top2 = order2.getIs_top();
                int status2 = order2.getStatus();
                if (is_top2 == 1 && status2 == 2) {
                    holder.dateSTV.setVisibility(View.GONE);
                } else {
                    holder.dateSTV.setVisibility(View.VISIBLE);
                }
            } else {
                holder.dateSTV.setVisibility(View.VISIBLE);
            }
        } else {
            Log.i("orderAdapter", "DateFormat.formatDateByType(createTime, 5)=" + DateFormat.formatDateByType(sortTime, 1));
            // The header reads "今天" when the chosen date formats to the same type-5 string as the
            // current date; otherwise it shows that string.
            if (isCreate) {
                if (DateFormat.formatDateByType(sortTime, 5).equals(DateFormat.formatDateByType(new Date(), 5))) {
                    holder.dateSTV.setLeftString("今天");
                } else {
                    holder.dateSTV.setLeftString(DateFormat.formatDateByType(sortTime, 5));
                }
            } else {

                if (DateFormat.formatDateByType(deliveryTime, 5).equals(DateFormat.formatDateByType(new Date(), 5))) {
                    holder.dateSTV.setLeftString("今天");
                } else {
                    holder.dateSTV.setLeftString(DateFormat.formatDateByType(deliveryTime, 5));
                }
            }

            holder.dateSTV.setLeftIcon(ContextCompat.getDrawable(activity, R.drawable.icon_time));

            // A day header shows after a pinned in-progress row, and otherwise only when this
            // row's format-5 day string differs from the previous row's. If the list is not
            // grouped by day, the same day appears under several headers: rows on days A, A, B, A
            // show headers at positions 0, 2 and 3.
            if (position > 0) {
                Order order2 = data.get(position - 1);
                if (order2.getIs_top() == 1 && order2.getStatus() == 2) {
                    holder.dateSTV.setVisibility(View.VISIBLE);
                } else if (isCreate) {
                    if (DateFormat.formatDateByType(sortTime, 5).equals(DateFormat.formatDateByType(order2.getSort_time(), 5))) {
                        holder.dateSTV.setVisibility(View.GONE);
                    } else {
                        holder.dateSTV.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (DateFormat.formatDateByType(deliveryTime, 5).equals(DateFormat.formatDateByType(order2.getDelivery_date(), 5))) {
                        holder.dateSTV.setVisibility(View.GONE);
                    } else {
                        holder.dateSTV.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                holder.dateSTV.setVisibility(View.VISIBLE);
            }
        }
        // When isShowProgress is true, progressLayout is always made visible, even for status 1,
        // where getView hides it for roles "1", "2", "3" and "4". For status 1, progressSTV stays
        // visible only for role "2", which matches the click handler opening pipeline setup only
        // for that role.
        if (isShowProgress) {
            holder.progressLayout.setVisibility(View.VISIBLE);
            if (status == 1) {
                if ("2".equals(role_id)) {
                    holder.progressSTV.setVisibility(View.VISIBLE);
                } else {
                    holder.progressSTV.setVisibility(View.GONE);
                }
            }
        } else {
            // When isShowProgress is false, the layout is still shown but progressSTV is hidden,
            // so no progress or pipeline button is left for the row.
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.progressSTV.setVisibility(View.GONE);
        }
        // This only ever hides the icon. When the switch is true, the icon's visibility is the one
        // getView chose.
        if (!isShowStatusIcon) {
            holder.statusIconIV.setVisibility(View.GONE);
        }

        // Runs after getView, so a rank list never shows the edit button, even for roles and
        // states where getView shows it.
        if (isRank) {
            holder.editSTV.setVisibility(View.GONE);
        }


    }

    /**
     * 删除订单
     *
     * @param order_id
     */
    private void deleteOrder(final String order_id) {
        // Asks for confirmation in an AlertView first. The delete request is sent only from the
        // item listener, and only when the listener's position is not -1.
        AlertView.Builder builder = new AlertView.Builder(activity).setCancelText("取消").setMessage("确认删除该订单吗？").setDestructive("确定").setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position != -1) {
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("order_id", order_id);
                    // factory_id comes from LocalStorage with "" as the default, so the request is
                    // still sent when no factory is stored.
                    paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
                    paramMap.put("role_id", role_id);
                    HttpUtil.callService(activity, "delOrder", paramMap, new RequestCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            // The response is parsed only when HttpUtil.checkResultToast returns
                            // true for it. A retCode of 0 shows the server's retMsg as a toast.
                            if (HttpUtil.checkResultToast(activity, result)) {
                                JSONObject object = JSON.parseObject(result);

                                int retCode = object.getInteger("retCode");
                                String retMsg = object.getString("retMsg");
                                if (retCode == 0) {
                                    Toast.makeText(activity, retMsg, Toast.LENGTH_LONG).show();
                                }
                                // The refresh runs whenever the check passed, whatever retCode
                                // was, and is skipped only when no XRecyclerView was given to the
                                // constructor.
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

    /**
     * Decides whether an order is late. With no delivery date, the answer is false. Otherwise the
     * delivery date is compared with the finish time or, for an unfinished order, with the current
     * date.
     */
    private boolean isTimeout(Order order) {
        boolean flag = false;
        Date deliveryDate = order.getDelivery_date();
        Date finishDate = order.getFinish_time();
        Calendar deliveryCal = Calendar.getInstance();
        if (deliveryDate == null) {
            return flag;
        }
        deliveryCal.setTime(deliveryDate);
        Calendar finishCal = Calendar.getInstance();
        if (finishDate == null) {
            // For unfinished orders, the current date is formatted with type 5 and parsed back
            // through DateFormat.StrToDate, so the comparison uses that string's precision rather
            // than the current instant.
            String currStr = DateFormat.formatDateByType(new Date(), 5);
            finishCal.setTime(DateFormat.StrToDate(currStr));
        } else {
            finishCal.setTime(finishDate);
        }
        // Late means strictly before. For example, a delivery on day 10 with a finish on day 11
        // counts as late, while a finish on day 10 at the same instant as the delivery does not.
        if (deliveryCal.before(finishCal)) {
            flag = true;
        }
        return flag;
    }

    /**
     * Sets the role-specific state of a row: status labels, the time caption and value, the status
     * icon, and the pin, edit, delete and progress controls. Holders are recycled, so any view a
     * branch leaves untouched keeps whatever the holder's previous row gave it. A branch must set
     * every view it depends on.
     */
    private void getView(ViewHolder holder, int position, Order order) {
        String user_id = mLocalStorage.getString("user_id", "");
        String order_id = order.getOrder_id();
        int status = order.getStatus();
        int discard = order.getDiscard();
        // All three dates are formatted up front, whatever the branch. Each branch then shows the
        // delivery date, the discard time or the finish time, depending on status and discard.
        String finishTime = DateFormat.formatDateByType(order.getFinish_time(), 5);
        String discardTime = DateFormat.formatDateByType(order.getDiscard_time(), 5);
        String deliveryTime = DateFormat.formatDateByType(order.getDelivery_date(), 5);

        Log.e("status", "status-----" + status);
        Log.e("status", "discard-----" + discard);
        // Role "1": the pin button is always hidden. Status 1 hides the progress controls and uses
        // isShowEdit for the edit button. Status 2 always shows the edit button and "项目进程". Any
        // other status hides the edit button; it offers delete only for discarded orders and
        // otherwise shows the finish time.
        if ("1".equals(role_id)) {
            holder.topTV.setVisibility(View.GONE);
            if (status == 1) {

                holder.progressSTV.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
                holder.statusIconIV.setVisibility(View.VISIBLE);

                holder.completeTimeTitleTV.setText("交货时间：");
                holder.completeTimeTV.setText(deliveryTime);
                holder.delOrderLL.setVisibility(View.GONE);

                //创建
                if(isShowEdit){
                    holder.editSTV.setVisibility(View.VISIBLE);
                }else{
                    holder.editSTV.setVisibility(View.GONE);
                }

                // The late icon replaces the status icon in every state except a discarded order,
                // which always shows the discard icon.
                if (isTimeout(order)) {
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_timeout);
                } else {
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_unbegin);
                }
            } else if (status == 2) {
                //在制
                holder.completeTimeTitleTV.setText("交货时间：");
                // Logs the formatted delivery date under the tag "TAG".
                Log.e("TAG", deliveryTime);
                holder.completeTimeTV.setText(deliveryTime);
                holder.delOrderLL.setVisibility(View.GONE);

                holder.editSTV.setVisibility(View.VISIBLE);
                if (isTimeout(order)) {
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_timeout);
                } else {
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_makeing);
                }
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressSTV.setVisibility(View.VISIBLE);

                holder.progressSTV.setLeftString("项目进程");
            } else {
                //完工
                holder.editSTV.setVisibility(View.GONE);
                // A discarded order shows the discard time and a delete control. A finished order
                // shows the finish time and keeps the progress button, labelled "查看".
                if (discard == 1) {
                    holder.progressSTV.setVisibility(View.GONE);
                    holder.completeTimeTitleTV.setText("作废时间：");
                    holder.completeTimeTV.setText(discardTime);
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_discard);

                    //删除订单
                    holder.delOrderLL.setVisibility(View.VISIBLE);
                } else {
                    holder.delOrderLL.setVisibility(View.GONE);
                    holder.progressSTV.setVisibility(View.VISIBLE);
                    holder.completeTimeTitleTV.setText("完工时间：");
                    holder.completeTimeTV.setText(finishTime);
                    if (isTimeout(order)) {
                        holder.statusIconIV.setVisibility(View.VISIBLE);
                        holder.statusIconIV.setImageResource(R.drawable.order_timeout);
                    } else {
                        holder.statusIconIV.setVisibility(View.VISIBLE);
                        holder.statusIconIV.setImageResource(R.drawable.order_finish);
                    }
                }

                holder.progressSTV.setLeftString("查看");
            }
        } else if ("2".equals(role_id)) {
            // Role "2" never shows the edit button. Status 1 sets the progress button up as
            // "配置流水线" with the pipeline icon. Status 2 shows the pin button when isShowTop allows
            // it. Other statuses show the finish or discard time under "查看".
            holder.editSTV.setVisibility(View.GONE);
            if (status == 1) {
                //创建
                holder.completeTimeTitleTV.setText("交货时间：");
                holder.completeTimeTV.setText(deliveryTime);
                holder.topTV.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
                holder.statusIconIV.setVisibility(View.VISIBLE);
                holder.statusIconIV.setImageResource(R.drawable.order_unbegin);

                // The pipeline icon set here is cleared again in the status 2 branch and the
                // completed branch, because a recycled holder could otherwise carry it onto those
                // rows.
                holder.progressSTV.setLeftString("配置流水线");

                holder.progressSTV.setLeftIcon(ContextCompat.getDrawable(activity, R.drawable.icon_set_pipeline));

                if (isTimeout(order)) {
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_timeout);
                } else {
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_unbegin);
                }

            } else if (status == 2) {
                //在制
                holder.completeTimeTitleTV.setText("交货时间：");
                holder.completeTimeTV.setText(deliveryTime);
                if (isTimeout(order)) {
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_timeout);
                } else {
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_makeing);
                }
                int is_top = order.getIs_top();
                Log.e("is_top", "" + is_top);
                // The pin button reads "取消" with the theme background when the order is pinned
                // (is_top 1), and "置顶" with the orange background for any other value.
                if (is_top == 1) {
                    holder.topTV.setText("取消");
                    holder.topTV.setBackground(activity.getResources().getDrawable(R.drawable.bg_round_theme_left));
                } else {
                    holder.topTV.setText("置顶");
                    holder.topTV.setBackground(activity.getResources().getDrawable(R.drawable.bg_round_orange_left));
                }
                // The label and background are still set when the button is hidden, so they are
                // ready if isShowTop changes and the row is bound again.
                if (isShowTop == 0) {
                    holder.topTV.setVisibility(View.GONE);
                } else {
                    holder.topTV.setVisibility(View.VISIBLE);
                }

                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressSTV.setLeftIcon(null);
                holder.progressSTV.setVisibility(View.VISIBLE);

                holder.progressSTV.setLeftString("项目进程");
            } else {
                //完成
                holder.editSTV.setVisibility(View.GONE);
                if (discard == 1) {
                    holder.progressSTV.setVisibility(View.GONE);
                    holder.completeTimeTitleTV.setText("作废时间：");
                    holder.completeTimeTV.setText(discardTime);
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_discard);
                } else {
                    holder.progressSTV.setVisibility(View.VISIBLE);
                    holder.completeTimeTitleTV.setText("完工时间：");
                    holder.completeTimeTV.setText(finishTime);
                    if (isTimeout(order)) {
                        holder.statusIconIV.setVisibility(View.VISIBLE);
                        holder.statusIconIV.setImageResource(R.drawable.order_timeout);
                    } else {
                        holder.statusIconIV.setVisibility(View.VISIBLE);
                        holder.statusIconIV.setImageResource(R.drawable.order_finish);
                    }
                }
                holder.topTV.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressSTV.setLeftIcon(null);
                holder.progressSTV.setLeftString("查看");
            }
        } else if ("3".equals(role_id)) {
            // Role "3" hides the pin button and progressSTV before branching. Status 2 and
            // finished orders turn progressSTV back on; status 1 leaves it hidden.
            holder.topTV.setVisibility(View.GONE);
            holder.progressSTV.setVisibility(View.GONE);
            holder.statusIconIV.setVisibility(View.VISIBLE);

            if (status == 1) {

                holder.delOrderLL.setVisibility(View.GONE);

                //创建
                holder.completeTimeTitleTV.setText("交货时间：");
                holder.completeTimeTV.setText(deliveryTime);
                // The first call is replaced straight away by the isShowEdit check below, which is
                // true only when the stored user created this order.
                holder.editSTV.setVisibility(View.VISIBLE);
                if(isShowEdit){
                    holder.editSTV.setVisibility(View.VISIBLE);
                }else{
                    holder.editSTV.setVisibility(View.GONE);
                }
                if (isTimeout(order)) {
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_timeout);
                } else {
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_unbegin);
                }
                holder.progressLayout.setVisibility(View.GONE);
            } else if (status == 2) {
                holder.delOrderLL.setVisibility(View.GONE);

                //在制
                holder.completeTimeTitleTV.setText("交货时间：");
                holder.completeTimeTV.setText(deliveryTime);
                holder.editSTV.setVisibility(View.VISIBLE);
                if(isShowEdit){
                    holder.editSTV.setVisibility(View.VISIBLE);
                }else{
                    holder.editSTV.setVisibility(View.GONE);
                }
                if (isTimeout(order)) {
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_timeout);
                } else {
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_makeing);
                }

                holder.progressLayout.setVisibility(View.VISIBLE);

                holder.progressSTV.setVisibility(View.VISIBLE);

                holder.progressSTV.setLeftString("项目进程");
            } else {
                //完成
                holder.editSTV.setVisibility(View.GONE);
                if (discard == 1) {
                    holder.progressSTV.setVisibility(View.GONE);
                    holder.completeTimeTitleTV.setText("作废时间：");
                    holder.completeTimeTV.setText(discardTime);
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_discard);

                    // Only the creator of a discarded order is offered the delete control. Other
                    // role-"3" users do not see it.
                    if (user_id.equals(order.getCreate_user())) {
                        //删除订单
                        holder.delOrderLL.setVisibility(View.VISIBLE);
                    } else {
                        holder.delOrderLL.setVisibility(View.GONE);
                    }
                } else {
                    holder.delOrderLL.setVisibility(View.GONE);
                    holder.progressSTV.setVisibility(View.VISIBLE);
                    holder.completeTimeTitleTV.setText("完工时间：");
                    holder.completeTimeTV.setText(finishTime);
                    if (isTimeout(order)) {
                        holder.statusIconIV.setVisibility(View.VISIBLE);
                        holder.statusIconIV.setImageResource(R.drawable.order_timeout);
                    } else {
                        holder.statusIconIV.setVisibility(View.VISIBLE);
                        holder.statusIconIV.setImageResource(R.drawable.order_finish);
                    }
                }
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressSTV.setLeftString("查看");
            }
        } else if ("4".equals(role_id)) {
            // Role "4" never shows the pin or edit buttons. A status-1 order also hides the status
            // icon and both progress views, which leaves only the delivery date.
            holder.topTV.setVisibility(View.GONE);
            holder.editSTV.setVisibility(View.GONE);
            if (status == 1) {
                //创建
                holder.completeTimeTitleTV.setText("交货时间：");
                holder.completeTimeTV.setText(deliveryTime);
                // This is the only state that hides the status icon entirely, so no late marker is
                // shown for status 1 under this role.
                holder.statusIconIV.setVisibility(View.GONE);

                holder.progressLayout.setVisibility(View.GONE);
                holder.progressSTV.setVisibility(View.GONE);
            } else if (status == 2) {
                //在制
                holder.completeTimeTitleTV.setText("交货时间：");
                holder.completeTimeTV.setText(deliveryTime);
                if (isTimeout(order)) {
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_timeout);
                } else {
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_makeing);
                }
                holder.progressLayout.setVisibility(View.VISIBLE);

                holder.progressSTV.setVisibility(View.VISIBLE);

                holder.progressSTV.setLeftString("项目进程");
            } else {
                //完成
                if (discard == 1) {
                    holder.progressSTV.setVisibility(View.GONE);
                    holder.completeTimeTitleTV.setText("作废时间：");
                    holder.completeTimeTV.setText(discardTime);
                    holder.statusIconIV.setVisibility(View.VISIBLE);
                    holder.statusIconIV.setImageResource(R.drawable.order_discard);
                } else {
                    holder.progressSTV.setVisibility(View.VISIBLE);
                    holder.completeTimeTitleTV.setText("完工时间：");
                    holder.completeTimeTV.setText(finishTime);
                    if (isTimeout(order)) {
                        holder.statusIconIV.setVisibility(View.VISIBLE);
                        holder.statusIconIV.setImageResource(R.drawable.order_timeout);
                    } else {
                        holder.statusIconIV.setVisibility(View.VISIBLE);
                        holder.statusIconIV.setImageResource(R.drawable.order_finish);
                    }
                }
                holder.progressSTV.setLeftString("查看");
                holder.progressLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Opens ProductProgressListActivity with request code 106. The extra for the status is sent
     * under the key "statue", and the finish time is sent as a type-5 string.
     */
    private void openProgress(String order_id, int statue, Date finish_time, int order_step) {
        Bundle bundle = new Bundle();
        bundle.putString("order_id", order_id);
        bundle.putInt("statue", statue);
        Log.e("order_step", "列表传过来" + order_step);
        bundle.putInt("order_step", order_step);
        // The finish time is passed to DateFormat.formatDateByType as it is, including when the
        // order has no finish time yet.
        bundle.putString("finish_time", DateFormat.formatDateByType(finish_time, 5));
        Intent intent = new Intent();
        intent.setClass(activity, ProductProgressListActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 106);
    }

    /**
     * Opens pipeline setup with request code 105, which is also used for the detail and image
     * screens.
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
     * Asks the server to change an order's pin flag, then refreshes the list so the pinned header
     * and the row order come from fresh data.
     */
    private void topOpr(String order_id, int is_top) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("order_id", order_id);
        // Sends the opposite of the current flag: 1 becomes 0, and any other value, such as 0,
        // becomes 1.
        paramMap.put("is_top", is_top == 1 ? 0 : 1);
        paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
        HttpUtil.callService(activity, "newOrderTop", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(activity, result)) {
                    JSONObject object = JSON.parseObject(result);

                    // Handled the same way as a delete: the retMsg toast appears only for retCode
                    // 0, and the refresh follows any response that passes checkResultToast.
                    int retCode = object.getInteger("retCode");
                    String retMsg = object.getString("retMsg");
                    if (retCode == 0) {
                        Toast.makeText(activity, retMsg, Toast.LENGTH_LONG).show();
                    }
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

    @Override
    public int getItemCount() {
        // Reports the size of the list the adapter holds, so positions passed to onBindViewHolder
        // run from 0 to size minus one.
        return data.size();
    }

    /**
     * Caches the row's child views so that each bind reuses them instead of looking them up again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView recorderNameTV, custNameTV, orderNumTV, productTypeTV, productDetailTV, amountProTV,
                completeTimeTV, completeTimeTitleTV, topTV;
        ImageView rushIV, statusIconIV,userLevelIV;
        SuperTextView dateSTV, progressSTV, editSTV;
        RelativeLayout progressLayout;
        LinearLayout itemLayout, delOrderLL,contentLL;

        /**
         * Looks up every child view once, when the holder is created. The casts require the
         * inflated item_order_v2 layout to use these view types for these ids.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            rushIV = (ImageView) itemView.findViewById(R.id.rushIV);
            custNameTV = (TextView) itemView.findViewById(R.id.custNameTV);
            userLevelIV= (ImageView) itemView.findViewById(R.id.userLevelIV);
            editSTV = (SuperTextView) itemView.findViewById(R.id.editSTV);
            statusIconIV = (ImageView) itemView.findViewById(R.id.statusIconIV);
            orderNumTV = (TextView) itemView.findViewById(R.id.orderNumTV);
            recorderNameTV = (TextView) itemView.findViewById(R.id.recorderNameTV);
            contentLL= (LinearLayout) itemView.findViewById(R.id.contentLL);
            amountProTV = (TextView) itemView.findViewById(R.id.amountProTV);
            productTypeTV = (TextView) itemView.findViewById(R.id.productTypeTV);
            productDetailTV = (TextView) itemView.findViewById(R.id.productDetailTV);

            completeTimeTitleTV = (TextView) itemView.findViewById(R.id.completeTimeTitleTV);
            delOrderLL = (LinearLayout) itemView.findViewById(R.id.delOrderLL);
            completeTimeTV = (TextView) itemView.findViewById(R.id.completeTimeTV);
            progressSTV = (SuperTextView) itemView.findViewById(R.id.progressSTV);

            topTV = (TextView) itemView.findViewById(R.id.topTV);
            dateSTV = (SuperTextView) itemView.findViewById(R.id.dateSTV);
            progressLayout = (RelativeLayout) itemView.findViewById(R.id.progressLayout);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.itemLayout);
        }
    }
}
