/*
 * Lists the orders of a logistics record and casts the activity to LogisticsInformationActivity on
 * every bind, so any other host throws ClassCastException. Each bind reads the activity's type and
 * outDriverFlag to decide which status, cancel and confirm views show and which fields can be
 * used. The stored role_id and the cust_show value from setCustShow decide whether customer
 * contacts are masked. Contact edits are written back into the shared entity list through text
 * watchers. Taps on time, address, cancel and confirm pass the row's position or ids to the
 * activity.
 */
package com.fenlavan.app.identify.adapter;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.logistics.LogisticsInformationActivity;
import com.fenlavan.app.identify.entify.LogisticsInformationEntify;
import com.fenlavan.app.identify.util.LocalStorage;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;

import java.text.SimpleDateFormat;
import java.util.List;

public class LogisticsInformationRecyclerViewAdapter extends RecyclerView.Adapter<LogisticsInformationRecyclerViewAdapter.ViewHolder> {
    private List<LogisticsInformationEntify> data;
    private BaseActivity activity;
    /**
     * This stays zero until setCustShow is called, so users whose stored role is "2" see masked
     * contacts until it is set to 1.
     */
    private int cust_show;
    private LocalStorage mLocalStorage;

    public LogisticsInformationRecyclerViewAdapter(BaseActivity activity, List<LogisticsInformationEntify> list) {
        this.data = list;
        this.activity = activity;
        mLocalStorage = new LocalStorage(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_logistics_information_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tvOrderId.setText(data.get(position).getOrder_num());
        // The row label counts from 1, so position 0 shows as order 1.
        holder.tvOrderNum.setText("订单" + (position + 1) + ":");

        // type is read from the activity on every bind, so all rows share one mode. Each branch
        // sets only the views it names and leaves the rest as the layout or an earlier bind left
        // them.
        if (((LogisticsInformationActivity) activity).type == 0) {
            holder.tvOrderStatus.setVisibility(View.GONE);
            holder.tvOrderGetTime.setVisibility(View.GONE);

            holder.tvCancelLogisticsOrder.setVisibility(View.GONE);//隐藏取消
        }
        if (((LogisticsInformationActivity) activity).type == 1) {
            holder.tvOrderStatus.setVisibility(View.GONE);
            holder.tvOrderGetTime.setVisibility(View.GONE);

            // In types 1 and 2, the confirm-delivery button and its divider appear only when
            // outDriverFlag is true.
            if (((LogisticsInformationActivity) activity).outDriverFlag) {
                holder.tvConfirmLogisticsOrder.setVisibility(View.VISIBLE);//显示司机完成送达
                holder.vDiver.setVisibility(View.VISIBLE);
            }else{
                holder.tvConfirmLogisticsOrder.setVisibility(View.GONE);//司机完成送达
                holder.vDiver.setVisibility(View.GONE);
            }
        }
        // Types 2 and 3 disable the address, contact, phone and put-time fields and clear their
        // compound drawables.
        if (((LogisticsInformationActivity) activity).type == 2) {
            holder.tvAddress.setEnabled(false);//是否可用
            holder.tvContacts.setEnabled(false);//是否可用
            holder.tvContactsPhone.setEnabled(false);//是否可用
            holder.tvOrderPutTime.setEnabled(false);//是否可用

            holder.tvAddress.setCompoundDrawables(null, null, null, null);
            holder.tvContacts.setCompoundDrawables(null, null, null, null);
            holder.tvContactsPhone.setCompoundDrawables(null, null, null, null);
            holder.tvOrderPutTime.setCompoundDrawables(null, null, null, null);

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");//可以方便地修改日期格式
            // Only the hours and minutes of the delivery time are shown; a delivery at 14:05
            // displays "14:05".
            holder.tvOrderGetTime.setText(sdf.format(data.get(position).getDelivery_time()));

            if (((LogisticsInformationActivity) activity).outDriverFlag) {
                holder.tvConfirmLogisticsOrder.setVisibility(View.VISIBLE);//显示司机完成送达
                holder.vDiver.setVisibility(View.VISIBLE);
            }else{
                holder.tvConfirmLogisticsOrder.setVisibility(View.GONE);//司机完成送达
                holder.vDiver.setVisibility(View.GONE);
            }
        }
        if (((LogisticsInformationActivity) activity).type == 3) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");//可以方便地修改日期格式
            // Type 3 shows the status and delivery time only when a delivery time exists;
            // otherwise both views are hidden.
            if (data.get(position).getDelivery_time() != null) {
                holder.tvOrderGetTime.setText(sdf.format(data.get(position).getDelivery_time()));
                holder.tvOrderStatus.setVisibility(View.VISIBLE);
                holder.tvOrderGetTime.setVisibility(View.VISIBLE);
            } else {
                holder.tvOrderStatus.setVisibility(View.GONE);
                holder.tvOrderGetTime.setVisibility(View.GONE);
            }

            holder.tvAddress.setEnabled(false);//是否可用
            holder.tvContacts.setEnabled(false);//是否可用
            holder.tvContactsPhone.setEnabled(false);//是否可用
            holder.tvOrderPutTime.setEnabled(false);//是否可用

            holder.tvAddress.setCompoundDrawables(null, null, null, null);
            holder.tvContacts.setCompoundDrawables(null, null, null, null);
            holder.tvContactsPhone.setCompoundDrawables(null, null, null, null);
            holder.tvOrderPutTime.setCompoundDrawables(null, null, null, null);
            holder.tvCancelLogisticsOrder.setVisibility(View.GONE);//隐藏取消
        }

        // A null or empty location shows a prompt instead of an address. Otherwise the six parts
        // are joined with no separator, and string concatenation adds any null part as the text
        // "null".
        if (data.get(position).getLocation() == null || "".equals(data.get(position).getLocation())) {
            holder.tvAddress.setText("请选择配送地址");
        } else {
            String str = data.get(position).getProvince() + data.get(position).getCity() + data.get(position).getCounty() +
                    data.get(position).getLocation() + data.get(position).getDistribut_address() + data.get(position).getDetailed_address();
            holder.tvAddress.setText(str);
        }

        // A set put time is shown with year, month, day and hour-minute; a null one shows a prompt
        // to choose a time.
        if (data.get(position).getPutTime() != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");//可以方便地修改日期格式
            String time = formatter.format(data.get(position).getPutTime());
            holder.tvOrderPutTime.setText(time);
        } else {
            holder.tvOrderPutTime.setText("请选择送货时间");
        }

        // The time and address pickers live in the activity; the row passes only its position,
        // which is captured at bind time.
        holder.tvOrderPutTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LogisticsInformationActivity) activity).selectTime(position);
            }
        });

        // 先去掉此行上次绑定时加的监听，这样显示的"******"不会写回数据，也不会写到别的行
        holder.tvContacts.removeTextChangedListener(holder.contactsWatcher);
        // The watchers are attached again only after the text is set below, so the initial values
        // are not written back to the entity either.
        holder.tvContactsPhone.removeTextChangedListener(holder.phoneWatcher);
        // Masking applies only when the stored role_id is "2". With cust_show 1 the real contact
        // and phone are shown and editable; any other value shows asterisks and disables both
        // fields. Other roles always see the real values, and the fields keep whatever enabled
        // state the type branch set.
        if ("2".equals(mLocalStorage.getString("role_id", ""))) {
            if (cust_show == 1) {
                holder.tvContacts.setText(data.get(position).getContacts());
                holder.tvContactsPhone.setText(data.get(position).getCust_phone());
                holder.tvContacts.setEnabled(true);
                holder.tvContactsPhone.setEnabled(true);
                holder.custInfoLL.setVisibility(View.VISIBLE);
            } else {
                holder.tvContacts.setText("******");
                holder.tvContactsPhone.setText("******");
                holder.tvContacts.setEnabled(false);
                holder.tvContactsPhone.setEnabled(false);
                holder.custInfoLL.setVisibility(View.VISIBLE);
            }
        } else {
            holder.tvContacts.setText(data.get(position).getContacts());
            holder.tvContactsPhone.setText(data.get(position).getCust_phone());
            holder.custInfoLL.setVisibility(View.VISIBLE);
        }

        //选择地址
        holder.tvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LogisticsInformationActivity) activity).selectAddress(position);
            }
        });

        // The new watcher is stored on the holder so that the next bind of this holder can remove
        // it. It writes the trimmed text into the entity at the captured position.
        holder.tvContacts.addTextChangedListener(holder.contactsWatcher = new EditTextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                data.get(position).setContacts(holder.tvContacts.getText().toString().trim());
            }
        });

        // The phone field follows the same pattern and updates cust_phone.
        holder.tvContactsPhone.addTextChangedListener(holder.phoneWatcher = new EditTextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                data.get(position).setCust_phone(holder.tvContactsPhone.getText().toString().trim());
            }
        });

        //取消物流单
        holder.tvCancelLogisticsOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LogisticsInformationActivity) activity).cancelLogistics(position);
            }
        });
        //确认已送达
        holder.tvConfirmLogisticsOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the second button acts, passing the row's id and order_id to the activity;
                // the first button's handler is empty.
                AlertDialog.showDialog(activity, "提示", "确认已送达？", "取消", "确定", true,
                        new AlertDialogListener() {
                            @Override
                            public void onFirst(DialogInterface dialog) {

                            }

                            @Override
                            public void onSecond(DialogInterface dialog) {
                                ((LogisticsInformationActivity) activity).outDriverConfirmSend(data.get(position).getId(), data.get(position).getOrder_id());
                            }
                        });
            }
        });

    }

    @Override
    public int getItemCount() {
        // There is no null check here, so data must be non-null.
        return data.size();
    }

    /**
     * This only stores the value; rows use it when they are next bound, so the caller must refresh
     * the adapter for shown rows to change.
     */
    public void setCustShow(int cust_show) {
        this.cust_show = cust_show;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvOrderNum, tvOrderStatus, tvOrderGetTime, tvAddress,
                tvOrderPutTime, tvCancelLogisticsOrder, tvOrderId;
        private EditText tvContacts, tvContactsPhone;
        private View vDiver;
        private TextView tvConfirmLogisticsOrder;
        private LinearLayout custInfoLL;
        /**
         * These hold the watchers last attached by onBindViewHolder. They are null before the
         * first bind, when there is nothing to remove.
         */
        private TextWatcher contactsWatcher, phoneWatcher;

        public ViewHolder(View itemView) {
            super(itemView);
            custInfoLL = itemView.findViewById(R.id.custInfoLL);
            tvOrderNum = (TextView) itemView.findViewById(R.id.tvOrderNum);
            tvOrderStatus = (TextView) itemView.findViewById(R.id.tvOrderStatus);
            tvOrderGetTime = (TextView) itemView.findViewById(R.id.tvOrderGetTime);
            tvAddress = (TextView) itemView.findViewById(R.id.tvAddress);
            tvContacts = (EditText) itemView.findViewById(R.id.tvContacts);
            tvContactsPhone = (EditText) itemView.findViewById(R.id.tvContactsPhone);
            tvOrderPutTime = (TextView) itemView.findViewById(R.id.tvOrderPutTime);
            tvCancelLogisticsOrder = (TextView) itemView.findViewById(R.id.tvCancelLogisticsOrder);
            tvOrderId = (TextView) itemView.findViewById(R.id.tvOrderId);
            tvConfirmLogisticsOrder = itemView.findViewById(R.id.tvConfirmLogisticsOrder);
            vDiver=itemView.findViewById(R.id.vDiver);
        }
    }


    /**
     * A TextWatcher whose methods do nothing, so the anonymous watchers in onBindViewHolder
     * override only afterTextChanged.
     */
    class EditTextChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }


}
