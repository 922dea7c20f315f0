/*
 * Shows delivery records as RecyclerView rows. The layout and actions of each row depend on the
 * role_id saved in LocalStorage and on the record's status, delivery_type and confirm_type.
 * onBindViewHolder fills the shared customer, photo, goods and address parts. getView then sets
 * the status-specific parts and wires clicks that open other activities or send confirmReceipt and
 * confirmDeliveryV226 requests. Confirming arrival runs in stages joined by the handler: a confirm
 * dialog and image picker, a single-thread worker that Base64-encodes images into
 * listProductImgCode, then a multipart upload whose reply the handler turns into toasts, refreshes
 * and loading-view removal.
 */
package com.fenlavan.app.identify.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.IdentifyApplication;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.common.PhotoScanActivity;
import com.fenlavan.app.identify.activity.logistics.DeliveryOprActivity;
import com.fenlavan.app.identify.activity.logistics.LogisticsInformationActivity;
import com.fenlavan.app.identify.activity.main.MainDriverActivity;
import com.fenlavan.app.identify.activity.order.OrderDetailActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.Delivery;
import com.fenlavan.app.identify.entify.DriverOrderEntify;
import com.fenlavan.app.identify.util.DateFormat;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.ImageUtil;
import com.fenlavan.app.identify.util.LocalStorage;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.view.NoScrollGridView;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogItemListener;
import com.fenlavan.app.library.dialog.AlertDialogListener;
import com.fenlavan.app.library.imageselecter.MultiImageSelector;
import com.fenlavan.app.library.recyclerview.XRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Keeps the caller's data list itself rather than a copy. Edits the caller makes to it appear
 * after a notify call, and the adapter's isSelect flips change the caller's objects.
 */
public class DeliveryRecyclerViewAdapter extends RecyclerView.Adapter<DeliveryRecyclerViewAdapter.ViewHolder> {

    /**
     * Read for role_id once in the constructor and for factory_id on every click. A factory change
     * shows on the next click, while a role change needs a new adapter.
     */
    private LocalStorage mLocalStorage;
    private Timer timer;
    private String role_id = "";
    private Activity activity;
    /**
     * Indexed by adapter position in every listener and handler message, so a position captured at
     * bind time is later used to look a record up again.
     */
    private List<Delivery> data;
    /**
     * Reused by getSelectDelivery. Each call clears and refills it, so a list returned earlier
     * changes when the method is called again.
     */
    private List<Delivery> selectList = new ArrayList<>();
    /**
     * The adapter's own copy of the entries given to setLogisticsList. commitTake passes it to
     * removeCoordinate, and the code-1 handler removes delivered ids from it.
     */
    private List<DriverOrderEntify> logisticsList = new ArrayList<>();
    /**
     * Raised by one when a row's selector turns on and lowered by one when it turns off. Only the
     * selector click changes it.
     */
    public int selectCount = 0;

    /**
     * May be null. Every use checks for null before calling setRefreshing(true).
     */
    private XRecyclerView xRecyclerView;

    public DeliveryRecyclerViewAdapter(Activity activity, List<Delivery> data, XRecyclerView xRecyclerView) {
        this.activity = activity;
        mLocalStorage = new LocalStorage(activity);
        // role_id defaults to an empty string, which does not equal "5", so such a user gets the
        // non-driver layout.
        role_id = mLocalStorage.getString("role_id", "");
        this.data = data;
        this.xRecyclerView = xRecyclerView;
    }

    /**
     * Copies the entries instead of keeping the argument, so later edits to the caller's list are
     * not seen here. A null argument makes addAll throw.
     */
    public void setLogisticsList(List<DriverOrderEntify> list) {
        logisticsList.clear();
        this.logisticsList.addAll(list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself. ViewHolder looks up the
        // child views once here rather than on every bind.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_delivery, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final DeliveryRecyclerViewAdapter.ViewHolder holder, final int position) {
        // A recycled holder still carries the state of its previous row, so most views below are
        // set in both branches of their check.
        final Delivery order = data.get(position);

        // 客户名称
        holder.custNameTV.setText(order.getCust_name());
        // Ranks 1, 2 and 3 pick one of three level icons, and any other value, such as 0, hides
        // the icon. Visibility is set back to VISIBLE first because a recycled holder may have
        // hidden it.
        int rank = order.getRank();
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

        List<Delivery.OrderContentBean> order_content = order.getOrder_content();

        // When Utils.isNull reports confirm_image as empty, both the scroll view and its content
        // layout are hidden. Otherwise one thumbnail is built per stored image path.
        String confirm_image = order.getConfirm_image();
        if (Utils.isNull(confirm_image)) {
            holder.pictureScrollView.setVisibility(View.GONE);
            holder.pictureContentLL.setVisibility(View.GONE);

        } else {
            holder.pictureScrollView.setVisibility(View.VISIBLE);
            holder.pictureContentLL.setVisibility(View.VISIBLE);
            final ArrayList<String> arrayList = new ArrayList<>();
            arrayList.clear();
            // Each ';'-separated piece becomes one thumbnail, so "a.jpg;b.jpg" gives two paths and
            // two views. String.split drops trailing empty pieces, so "a.jpg;" yields only one.
            arrayList.addAll(Arrays.asList(confirm_image.split(";")));

            // Cleared first because a recycled holder still holds the thumbnails of its previous
            // row.
            holder.pictureContentLL.removeAllViews();
            for (int i = 0; i < arrayList.size(); i++) {
                Log.e("confirm_image", "----------------" + arrayList.get(i));
                // Width, height and margins are raw pixels, not dp, so thumbnails take up less of
                // the screen on denser displays.
                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(200, 200);
                mParams.setMargins(30, 30, 30, 30);
                ImageView imageView = new ImageView(activity);
                imageView.setLayoutParams(mParams);
                ImageUtil.display(imageView, arrayList.get(i), ImageView.ScaleType.CENTER);
                // Copies the loop index into a final local so each listener keeps the index of its
                // own thumbnail.
                final int finalI = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, PhotoScanActivity.class);
                        // The viewer gets the whole list and the tapped index. Tapping the second
                        // of two thumbnails opens it at index 1 with both paths available.
                        intent.putStringArrayListExtra("images", arrayList);
                        intent.putExtra("current_position", finalI);
                        intent.putExtra("type", "scan_type");
                        activity.startActivity(intent);
                    }
                });
                holder.pictureContentLL.addView(imageView);
            }
        }
        // Goods go into a freshly inflated three-column NoScrollGridView on every bind, replacing
        // whatever the recycled holder showed. With no goods the container is only emptied.
        if (order_content != null && order_content.size() > 0) {
            View contentMany = View.inflate(activity,
                    R.layout.order_content_many_view, null);
            NoScrollGridView contentGridView = (NoScrollGridView) contentMany
                    .findViewById(R.id.contentGridView);
            contentGridView.setNumColumns(3);
            DeliveryContentGridAdapter adapter = new DeliveryContentGridAdapter(activity, order_content);
            contentGridView.setAdapter(adapter);
            holder.contentLL.removeAllViews();
            holder.contentLL.addView(contentMany);
        } else {
            holder.contentLL.removeAllViews();
        }


        // 联系人姓名
        holder.contactsNameTV.setText(order.getContacts());

        // 联系人电话
        holder.custPhoneTV.setText(order.getCust_phone());

        // 送货地址
        holder.addressTV.setText(
                order.getProvince() + order.getCity() + order.getCounty() + order.getLocation() + order.getDistribut_address() + order.getDetailed_address());


        // 拨打电话
        holder.callIconLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog has a single item, so any item click dials the customer. The bottom
                // button's handler does nothing.
                List<String> list = new ArrayList<>();
                list.add("拨打 " + order.getCust_phone());
                AlertDialog.showBottomItemDialog(activity, list, "取消", new AlertDialogItemListener() {
                    @Override
                    public void onItemClick(String text, int position) {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call, so no call permission is needed here.
                        Intent intent = new Intent(
                                Intent.ACTION_DIAL, Uri.parse("tel:" + order.getCust_phone()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onBottomBtnClick() {
                    }
                });
            }
        });
        // The status-specific layout and the remaining listeners are applied after the shared
        // parts, so they can override the shared visibility, as with pictureScrollView.
        getView(holder, position, order);

    }


    /**
     * Picks visibility and texts by role first, then by status, then by delivery_type or
     * confirm_type, and registers six click listeners. The listeners capture status and
     * delivery_type as they were at bind time, not the record's later values.
     */
    private void getView(final ViewHolder holder, final int position, final Delivery order) {
        String id = order.getId();
        String order_id = order.getOrder_id();
        final int status = order.getStatus();
        final int delivery_type = order.getDelivery_type();
        Date delivery_date = order.getDelivery_date();
        Date delivery_time = order.getDelivery_time();
        Date distribut_create_time = order.getDistribut_create_time();
        Date distribut_time = order.getDistribut_time();
        Date arrive_time = order.getArrive_time();
        Log.e("arrive_time",arrive_time+"");
        // All five date fields are formatted up front, but each branch shows at most one.
        // delivery_date uses format type 5 and the others use type 12.
        String createTime = DateFormat.formatDateByType(delivery_date, 5);
        String deliveryTime = DateFormat.formatDateByType(delivery_time, 12);
        String distributCreateTime = DateFormat.formatDateByType(distribut_create_time, 12);
        String distributTime = DateFormat.formatDateByType(distribut_time, 12);
        String arriveTime = DateFormat.formatDateByType(arrive_time, 12);
        Log.e("arrive_time",arriveTime+"");

        Log.e("status", "status-----" + status + "");

        // 司机
        if ("5".equals(role_id)) {
            // Driver rows, chosen when role_id is "5", hide the order-number header and detail
            // block and show the address block. Beyond that, only statuses 2 and 3 change the
            // layout.
            holder.orderDescLayout.setVisibility(View.VISIBLE);
            holder.orderNumRL.setVisibility(View.GONE);
            holder.detailLayout.setVisibility(View.GONE);

            holder.driverAddressLL.setVisibility(View.VISIBLE);
            holder.addressV.setVisibility(View.VISIBLE);

            // Status 2 shows the driver's commit button. delivery_type 1 labels it for pickup and
            // any other type labels it for arrival. The commit listener below uses the same
            // delivery_type test to choose commitTake or commitArrivePop.
            if (status == 2) {
                // 可以执行操作
                holder.selectIV.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.driverDetailLayout.setVisibility(View.VISIBLE);
                holder.driverCommitTV.setText("确认取货");
                if (delivery_type == 1) {

                    holder.driverDeliveryTypeTV.setTextColor(activity.getResources().getColor(R.color.theme));
                    holder.completeTimeTitleTV.setText("交货时间：");
                    holder.completeTimeTV.setText(distributTime);

                    holder.driverDeliveryTypeTV.setTextColor(activity.getResources().getColor(R.color.theme));
                    holder.driverDeliveryTypeTV.setText("待取货");
                    holder.driverCommitTV.setTextColor(activity.getResources().getColor(R.color.theme));
                } else {
                    holder.driverDeliveryTypeTV.setTextColor(activity.getResources().getColor(R.color.theme));
                    holder.completeTimeTitleTV.setText("交货时间：");
                    holder.completeTimeTV.setText(distributTime);
                    holder.driverCommitTV.setText("确认送达");
                    holder.driverDeliveryTypeTV.setTextColor(activity.getResources().getColor(R.color.theme));
                    holder.driverDeliveryTypeTV.setText("待送达");
                    // The arrival button uses a fixed orange colour, while the pickup button uses
                    // the theme colour.
                    holder.driverCommitTV.setTextColor(Color.parseColor("#ff8b00"));

                }
                holder.custPhoneLL.setVisibility(View.GONE);
                holder.callIconLL.setVisibility(View.VISIBLE);
                // For drivers, status 2 hides the photo strip even when confirm_image has photos.
                holder.pictureScrollView.setVisibility(View.GONE);
            } else if (status == 3) {
                // 不可执行操作
                holder.selectIV.setVisibility(View.GONE);
                // Status 3 is read-only for drivers: the action row and call icon are hidden and
                // the arrival time is shown. The scroll view is shown even when confirm_image is
                // empty, in which case its content layout stays hidden from the shared code.
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.driverDetailLayout.setVisibility(View.GONE);
                holder.custPhoneLL.setVisibility(View.GONE);
                holder.callIconLL.setVisibility(View.GONE);
                holder.driverDeliveryTypeTV.setTextColor(activity.getResources().getColor(R.color.orange));
                holder.driverDeliveryTypeTV.setText("已送达");
                holder.completeTimeTitleTV.setText("送达时间：");
                holder.completeTimeTV.setText(arriveTime);

                holder.pictureScrollView.setVisibility(View.VISIBLE);
            }
        } else {
            // Non-driver rows first hide everything driver-only and re-enable the status label. A
            // holder recycled from a confirm_type 2 row therefore becomes clickable again.
            holder.orderNumTV.setText("订单号：" + order.getOrder_num());
            holder.recorderNameTV.setText(order.getUser_name());

            holder.orderDescLayout.setVisibility(View.GONE);
            holder.orderNumRL.setVisibility(View.VISIBLE);
            holder.detailLayout.setVisibility(View.GONE);
            holder.selectIV.setVisibility(View.GONE);
            holder.driverDetailLayout.setVisibility(View.GONE);
            holder.driverAddressLL.setVisibility(View.GONE);
            holder.addressV.setVisibility(View.GONE);
            holder.callIconLL.setVisibility(View.GONE);
            holder.driverDeliveryTypeTV.setVisibility(View.VISIBLE);
            holder.driverDeliveryTypeTV.setEnabled(true);
            // 待分配
            if (status == 1) {
                // Status 1 rows are the only ones that show the selector. Its image follows
                // isSelect, which the selector listener flips.
                holder.driverDeliveryTypeTV.setVisibility(View.GONE);
                holder.selectIV.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.detailLayout.setVisibility(View.GONE);
                holder.driverAddressLL.setVisibility(View.GONE);
                holder.addressV.setVisibility(View.GONE);
                if (order.isSelect) {
                    holder.selectIV.setImageResource(R.drawable.selcet_pressed);
                } else {
                    holder.selectIV.setImageResource(R.drawable.select_normal);
                }

                holder.driverDeliveryTypeTV.setText("待分配");
                holder.completeTimeTitleTV.setText("预计交货时间：");
                holder.completeTimeTV.setText(createTime);
            } else if (status == 2) {
                // Status 2 with delivery_type 1 shows the publish time with a red label. Any other
                // delivery_type shows the pickup time with a theme-coloured label.
                holder.selectIV.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.detailLayout.setVisibility(View.VISIBLE);
                if (delivery_type == 1) {
                    holder.driverDeliveryTypeTV.setTextColor(activity.getResources().getColor(R.color.red));
                    holder.driverDeliveryTypeTV.setText("待取货");
                    holder.completeTimeTitleTV.setText("发布时间：");
                    holder.completeTimeTV.setText(distributCreateTime);
                } else {
                    holder.driverDeliveryTypeTV.setTextColor(activity.getResources().getColor(R.color.theme));
                    holder.driverDeliveryTypeTV.setText("已取货");
                    holder.completeTimeTitleTV.setText("取货时间：");
                    holder.completeTimeTV.setText(deliveryTime);

                }
            } else {
                // Every status other than 1 or 2, not only 3, falls through to this delivered
                // layout.
                holder.selectIV.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);

                holder.detailLayout.setVisibility(View.VISIBLE);
                holder.driverDeliveryTypeTV.setTextColor(activity.getResources().getColor(R.color.theme));
                holder.driverDeliveryTypeTV.setText("已送达");
                holder.completeTimeTitleTV.setText("送达时间：");
                holder.completeTimeTV.setText(arriveTime);

                int confirm_type = order.getConfirm_type();
                // confirm_type 2 relabels the row as self-pickup, hides the details and disables
                // the status label. A disabled view does not run its click listener, so the
                // logistics screen cannot be opened from that label. confirm_type values other
                // than 1 or 2 keep the delivered layout set just above.
                if (confirm_type == 2) {
                    holder.detailLayout.setVisibility(View.GONE);
                    holder.driverDeliveryTypeTV.setEnabled(false);
                    holder.driverDeliveryTypeTV.setText("已自提");
                    holder.completeTimeTitleTV.setText("自提时间：");
                } else if (confirm_type == 1) {
                    holder.detailLayout.setVisibility(View.VISIBLE);
                    holder.driverDeliveryTypeTV.setEnabled(true);
                }
            }
        }

        holder.selectIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A selected row becomes unselected and selectCount drops by one, and an
                // unselected row becomes selected and selectCount rises by one.
                // notifyDataSetChanged then rebinds every row, so the selector image follows the
                // flag.
                if (data.get(position).isSelect) {
                    selectCount--;
                    data.get(position).isSelect = !data.get(position).isSelect;
                    notifyDataSetChanged();
                } else {
                    selectCount++;
                    data.get(position).isSelect = !data.get(position).isSelect ? true : true;
                    notifyDataSetChanged();
                }
            }
        });
        // Tapping anywhere on the row opens the order detail for its order_id, always with
        // order_status 3 whatever the row's status.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入订单详情
                Bundle bundle = new Bundle();
                bundle.putString("order_id", order.getOrder_id());
                bundle.putInt("order_status", 3);
                Intent intent = new Intent();
                intent.setClass(activity, OrderDetailActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        // 状态
        holder.driverDeliveryTypeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // distribut_user is always sent to LogisticsInformationActivity, and the record id
                // is added when distribut_user is null or empty.
                String factory_id = mLocalStorage.getString("factory_id", "");
                String distribut_user = order.getDistribut_user();
                Intent intent = new Intent(activity, LogisticsInformationActivity.class);
                intent.putExtra("factory_id", factory_id);
                intent.putExtra("distribut_user", order.getDistribut_user());
                if (distribut_user == null || "".equals(distribut_user)) {
                    intent.putExtra("id", order.getId());
                } else {
                    intent.putExtra("distribut_user", order.getDistribut_user());
                }
                // Status 2 sends type 1 for delivery_type 1 and type 2 otherwise. Status 3 sends
                // type 3 plus the record id. Status 1 sends no type.
                if (status != 1) {
                    if (status == 2) {
                        if (delivery_type == 1) {
                            intent.putExtra("type", 1);
                        } else {
                            intent.putExtra("type", 2);
                        }
                    } else if (status == 3) {
                        intent.putExtra("type", 3);
                        intent.putExtra("id", order.getId());
                    }

                }
                // Started for result with request code 101, the same code selectImage uses for the
                // storage-permission request.
                activity.startActivityForResult(intent, 101);

            }
        });


        // Builds the same request as the status label, except that distribut_user is sent only
        // when it is non-empty. When it is empty, only the id identifies the record.
        holder.logisticsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String factory_id = mLocalStorage.getString("factory_id", "");
                String distribut_user = order.getDistribut_user();
                Intent intent = new Intent(activity, LogisticsInformationActivity.class);
                intent.putExtra("factory_id", factory_id);
                if (distribut_user == null || "".equals(distribut_user)) {
                    intent.putExtra("id", order.getId());
                } else {
                    intent.putExtra("distribut_user", order.getDistribut_user());
                }
                if (status != 1) {
                    if (status == 2) {
                        if (delivery_type == 1) {
                            intent.putExtra("type", 1);
                        } else {
                            intent.putExtra("type", 2);
                        }
                    } else if (status == 3) {
                        intent.putExtra("type", 3);
                        intent.putExtra("id", order.getId());
                        Log.e("TAGid", order.getId() + "");
                    }

                }
                activity.startActivityForResult(intent, 101);

            }
        });

        // 送货、取货信息
        holder.deliveryInfoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String factory_id = mLocalStorage.getString("factory_id", "");
                // Opens DeliveryOprActivity with factory_id, the record id and order_id, without
                // waiting for a result.
                Intent intent = new Intent(activity, DeliveryOprActivity.class);
                intent.putExtra("factory_id", factory_id);
                intent.putExtra("id", order.getId());
                intent.putExtra("order_id", order.getOrder_id());
                activity.startActivity(intent);
            }
        });

        // 确认取货或确认送达
        holder.driverCommitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delivery_type 1 goes to the pickup confirmation, which posts at once after the
                // dialog. Any other type starts the arrival flow, which collects photos and passes
                // on only the row position.
                if (delivery_type == 1) {
                    commitTake(order);
                } else {
                    commitArrivePop(position);
                }
            }
        });

    }

    /**
     * Confirming sets isUploadButtonClicked, opens the picker for up to 6 photos and shows the
     * upload dialog through code 5; without the storage permission it only asks for it.
     * Cancelling only resets alreadyZipedNum.
     */
    private void commitArrivePop(final int position) {
        Log.e("see", "确认弹框");
        AlertDialog.showDialog(activity, "提示", "确认已送达？", "取消", "确定", true,
                new AlertDialogListener() {

                    @Override
                    public void onSecond(DialogInterface dialog) {
                        // The flag is set before selectImage because selectImage clears it when it
                        // must ask for permission, and the test right after reads that outcome.
                        isUploadButtonClicked = true;
                        selectImage(position, 6);
                        if (!isUploadButtonClicked) {
                            return;
                        }
                        // Sent after the picker has been started. The handler shows the loading
                        // view when the message comes off the queue, and the upload itself waits
                        // until the chosen images are encoded.
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("success", 5);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFirst(DialogInterface dialog) {
                        alreadyZipedNum = 0;
                    }
                });
    }

    private void selectImage(int position, int maxPic) {
        // READ_EXTERNAL_STORAGE exists from JELLY_BEAN on, so older devices skip the check and
        // open the picker directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int hasWriteContactsPermission = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                // When the permission is missing, this returns without opening the picker, and no
                // upload is pending.
                isUploadButtonClicked = false;
                // The permission request uses code 101. The picker is not opened from this path.
                requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                        activity.getString(R.string.mis_permission_rationale),
                        101);
                return;
            }
        }
        boolean showCamera = true;
        MultiImageSelector selector = MultiImageSelector.create();
        selector.showCamera(showCamera);
        // Limits the picker to maxPic images. commitArrivePop passes 6.
        selector.count(maxPic);
        // The request code is position + 1000, so row 3 gives 1003 and the row index is the code
        // minus 1000. For non-negative positions this stays apart from the code 101 used for the
        // permission and logistics requests.
        selector.start(activity, position + 1000);
    }

    /**
     * 请求权限
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // When a rationale should be shown, a dialog explains first, and the request is made only
        // if its first button, the OK text, is pressed. Otherwise the system prompt is shown at
        // once. Here OK is the first button, while in the confirm dialogs it is the second.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            AlertDialog.showDialog(activity, // 提示
                    activity.getText(R.string.mis_permission_dialog_title).toString(),
                    rationale,
                    activity.getText(R.string.mis_permission_dialog_ok).toString(),
                    activity.getText(R.string.mis_permission_dialog_cancel).toString(),
                    new AlertDialogListener() {
                        @Override
                        public void onFirst(DialogInterface dialogInterface) {
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                        }

                        @Override
                        public void onSecond(DialogInterface dialogInterface) {

                        }
                    });
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    private void commitTake(final Delivery order) {
        // The confirm text is the second button, so onSecond does the work and onFirst, the cancel
        // button, does nothing.
        AlertDialog.showDialog(activity, "提示", "确认已取货？", "取消", "确定", true,
                new AlertDialogListener() {
                    @Override
                    public void onSecond(DialogInterface dialogInterface) {
                        String factory_id = mLocalStorage.getString("factory_id", "");
                        // Sends the record id as distribut_id, together with its order_id, the
                        // stored factory_id and the role_id read at construction.
                        Map<String, Object> paramMap = new HashMap<String, Object>();
                        paramMap.put("distribut_id", order.getId());
                        paramMap.put("order_id", order.getOrder_id());
                        paramMap.put("factory_id", factory_id);
                        paramMap.put("role_id", role_id);

                        HttpUtil.callService(activity, "confirmReceipt", paramMap, new RequestCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                super.onSuccess(result);
                                HttpUtil.checkResultToast(activity, result);
                                Log.e("TAG", result);
                                JSONObject obj = JSON.parseObject(result);
                                String outJson = obj.getString("out");
                                // After the toast, the list is asked to refresh and the host
                                // activity removes this record's coordinates using logisticsList.
                                // The location service is stopped first only when logisticsList is
                                // non-empty.
                                if (xRecyclerView != null) {
                                    xRecyclerView.setRefreshing(true);
                                }
                                if (logisticsList.size() > 0) {
                                    ((MainDriverActivity) activity).stopLocationService();
                                }
                                ((MainDriverActivity) activity).removeCoordinate(logisticsList, order.getId(), order.getOrder_id());
                                Log.e("TAG", "1");
                            }

                            // onFinished asks for a refresh as well, independently of onSuccess.
                            @Override
                            public void onFinished() {
                                super.onFinished();
                                if (xRecyclerView != null) {
                                    xRecyclerView.setRefreshing(true);
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                // notifyDataSetChanged rebinds every row from the unchanged data,
                                // so each row shows its state as before the failed request.
                                super.onError(ex, isOnCallback);
                                // 重置控件
                                notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onFirst(DialogInterface dialogInterface) {
                    }
                });
    }

    /**
     * Posts the arrival confirmation for data.get(position) with the images already encoded in
     * listProductImgCode. Results come back only through the handler: code 1 with the raw body, or
     * code 0 with a network-error text. It is reached from decideToPost, after the worker's code-3
     * message.
     */
    private void commitArrive(int position_) {
        Log.e("see", "----commitArrive---3--请求网络数据-消息---" + position_);
        // Copied into a final local so the anonymous Callback can put it in its messages.
        final int position = position_;
        Delivery order = data.get(position);

        // The body carries one distributList entry for this record, plus factory_id, role_id and
        // confirm_type 1. With two photos it also carries imageArray holding two maps, each with
        // one image_data string.
        List<Map<String, Object>> distributList = new LinkedList<>();
        Map<String, Object> distributData = new HashMap<>();
        distributData.put("distribut_id", order.getId());
        distributData.put("order_id", order.getOrder_id());
        distributList.add(distributData);
        final String factory_id = mLocalStorage.getString("factory_id", "");
        final Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("distributList", distributList);
        paramMap.put("factory_id", factory_id);
        paramMap.put("role_id", role_id);
        paramMap.put("confirm_type", 1);

        Log.e("paramsJson", "begin" + paramMap);
        // One map per encoded image, in the order of the list given to the worker. With no images,
        // imageArray is an empty list.
        List<Map<String, Object>> imageList = new LinkedList<>();
        for (int j = 0; j < listProductImgCode.size(); j++) {
            Map<String, Object> imageData = new HashMap<>();
            imageData.put("image_data", listProductImgCode.get(j));
            imageList.add(imageData);
        }
        paramMap.put("imageArray", imageList);
        String paramsJson = JSON.toJSONString(paramMap);
        Log.e("paramsJson", paramsJson);
        // The whole map is serialized to a single JSON string first. The OkHttp Callback below
        // touches no views and passes everything on to the handler.
        HttpUtil.callServiceMutipart(activity, "confirmDeliveryV226", paramsJson, true, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putInt("success", 0);
                bundle.putString("message", "网络异常，请稍后再试");
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An OkHttp body can be read only once, and string() also closes it, so the text
                // is kept in resultString and reused below.
                resultString = response.body().string();
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                // An HTTP error page is no reply: it fails as a network error does.
                bundle.putInt("success", response.isSuccessful() ? 1 : 0);
                bundle.putString("message", response.isSuccessful() ? resultString : "网络异常，请稍后再试");
                message.setData(bundle);
                handler.sendMessage(message);
                Log.e("see", "----onSuccess---1-请求网络数据-消息---" + resultString);
            }

        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds each row's child views, looked up once per inflated layout. The fields are
     * package-private and written only in the constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView custNameTV;
        ImageView userLevelIV;
        TextView custPhoneTV;
        TextView contactsNameTV;
        TextView amountProTV;
        TextView productTypeTV;
        TextView productDetailTV;
        TextView addressTV;
        LinearLayout contentLL;
        TextView completeTimeTitleTV;
        TextView completeTimeTV;
        TextView logisticsTV;
        TextView driverCommitTV;
        TextView driverDeliveryTypeTV;
        TextView deliveryInfoTV;
        ImageView selectIV;
        RelativeLayout custInfoRL;
        RelativeLayout progressLayout;
        RelativeLayout orderNumRL;
        TextView orderNumTV;
        TextView recorderNameTV;

        RelativeLayout titleLayout;
        LinearLayout itemLayout;
        LinearLayout orderDescLayout;
        LinearLayout detailLayout;
        LinearLayout driverDetailLayout;

        LinearLayout driverAddressLL;
        View addressV;
        LinearLayout custPhoneLL;
        LinearLayout callIconLL;

        HorizontalScrollView pictureScrollView;
        LinearLayout pictureContentLL;

        /**
         * Each cast expects item_delivery to declare that id with a matching view type. A mismatch
         * throws ClassCastException when the row is created.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            custNameTV = (TextView) itemView.findViewById(R.id.custNameTV);
            userLevelIV = (ImageView) itemView.findViewById(R.id.userLevelIV);
            custPhoneTV = (TextView) itemView.findViewById(R.id.custPhoneTV);
            contactsNameTV = (TextView) itemView.findViewById(R.id.contactsNameTV);
            amountProTV = (TextView) itemView.findViewById(R.id.amountProTV);
            productTypeTV = (TextView) itemView.findViewById(R.id.productTypeTV);
            productDetailTV = (TextView) itemView.findViewById(R.id.productDetailTV);
            addressTV = (TextView) itemView.findViewById(R.id.addressTV);
            contentLL = (LinearLayout) itemView.findViewById(R.id.contentLL);
            completeTimeTitleTV = (TextView) itemView.findViewById(R.id.completeTimeTitleTV);
            completeTimeTV = (TextView) itemView.findViewById(R.id.completeTimeTV);
            logisticsTV = (TextView) itemView.findViewById(R.id.logisticsTV);
            driverCommitTV = (TextView) itemView.findViewById(R.id.driverCommitTV);
            driverDeliveryTypeTV = (TextView) itemView.findViewById(R.id.driverDeliveryTypeTV);
            deliveryInfoTV = (TextView) itemView.findViewById(R.id.deliveryInfoTV);
            selectIV = (ImageView) itemView.findViewById(R.id.selectIV);
            custInfoRL = (RelativeLayout) itemView.findViewById(R.id.custInfoRL);
            progressLayout = (RelativeLayout) itemView.findViewById(R.id.progressLayout);
            orderNumRL = (RelativeLayout) itemView.findViewById(R.id.orderNumRL);
            orderNumTV = (TextView) itemView.findViewById(R.id.orderNumTV);
            recorderNameTV = (TextView) itemView.findViewById(R.id.recorderNameTV);

            titleLayout = (RelativeLayout) itemView.findViewById(R.id.titleLayout);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.itemLayout);
            orderDescLayout = (LinearLayout) itemView.findViewById(R.id.orderDescLayout);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.detailLayout);
            driverDetailLayout = (LinearLayout) itemView.findViewById(R.id.driverDetailLayout);

            driverAddressLL = (LinearLayout) itemView.findViewById(R.id.driverAddressLL);
            addressV = itemView.findViewById(R.id.addressV);

            custPhoneLL = (LinearLayout) itemView.findViewById(R.id.custPhoneLL);
            callIconLL = (LinearLayout) itemView.findViewById(R.id.callIconLL);

            pictureScrollView = (HorizontalScrollView) itemView.findViewById(R.id.pictureScrollView);
            pictureContentLL = (LinearLayout) itemView.findViewById(R.id.pictureContentLL);

        }


    }

    /**
     * Rebuilds selectList from the isSelect flags in data order, so rows 0 and 2 selected give
     * [row0, row2]. The same list object is returned every time.
     */
    public List<Delivery> getSelectDelivery() {
        selectList.clear();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isSelect) {
                selectList.add(data.get(i));
            }
        }

        return selectList;
    }

    /**
     * Set true when encoding starts and false by the finishing handler codes and by the worker's
     * failure path.
     */
    public boolean isShowLoading() {
        return isShowLoading;
    }

    public void setShowLoading(boolean showLoading) {
        isShowLoading = showLoading;
    }

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the adapter. The worker thread and the OkHttp callbacks send their results here, and the
     * activity and view calls below run on that thread. Each message carries its data in a Bundle
     * rather than in msg.what.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // A message without position reads -1 and one without success reads 1. Code 5 sets
            // neither position nor message.
            int position = bundle.getInt("position", -1);
            int success = bundle.getInt("success", 1);//0失败，1成功，3为图片转码完成，发起请求，5开始上传
            String message = bundle.getString("message");//message是返回值实体

            if (success == 5) {
                ((MainDriverActivity) activity).showDialogLoadView("正在上传");
            } else if (success == 4) {
                // Code 4 removes the loading view twice and clears isShowLoading.
                Log.e("see", "----success---4--请求网络数据-消息---请求结束");
                ((MainDriverActivity) activity).removeLoadView();
                ((MainDriverActivity) activity).removeLoadView();
                setShowLoading(false);

            } else if (success == 3) {
                // Code 3 arrives from the worker once encoding is done. decideToPost then starts
                // commitArrive for the same position.
                Log.e("see", "----success---3--请求网络数据-消息---" + message);
                decideToPost(position);
            } else if (success == 0) {//图片压缩或网络请求出错
                Log.e("see", "----success---0---消息---" + message);
                ((MainDriverActivity) activity).toastShort(message);
                // A failure resets the counter, the upload flag and the loading views, so the next
                // confirmation starts over from the dialog.
                alreadyZipedNum = 0;
                isUploadButtonClicked = false;
                ((MainDriverActivity) activity).removeLoadView();
                ((MainDriverActivity) activity).removeLoadView();
                setShowLoading(false);
            } else if (success == 1) {
                // Expects the body to be a JSON object with an integer retCode and a retMsg.
                // retCode 0 counts as success, and any other value shows retMsg and only closes
                // the loading view.
                JSONObject obj = JSON.parseObject(message);
                int retCode = obj.getInteger("retCode");
                String retMsg = obj.getString("retMsg");
                //请求网络处理消息为0---成功
                if (retCode == 0) {
                    // position must still point to the record that was uploaded, because the
                    // delivered id is read from data by that index.
                    Delivery delivery = data.get(position);
                    if (xRecyclerView != null) {
                        xRecyclerView.setRefreshing(true);
                    }
                    // With more than one tracked entry, the delivered id is removed from both
                    // logisticsList and IdentifyApplication.myList. For example, entries a, b and
                    // c with b delivered leave a and c. With one entry or none, the location
                    // service is stopped instead and both lists stay as they are.
                    if (logisticsList != null && logisticsList.size() > 1) {
                        for (int i = 0; i < logisticsList.size(); i++) {
                            if (logisticsList.get(i).getId().equals(delivery.getId())) {
                                logisticsList.remove(i);
                            }
                        }
                        for (int i = 0; i < IdentifyApplication.myList.size(); i++) {
                            if (IdentifyApplication.myList.get(i).getId().equals(delivery.getId())) {
                                IdentifyApplication.myList.remove(i);
                            }
                        }
                    } else {
                        ((MainDriverActivity) activity).stopLocationService();
                    }
                    Log.e("see", "----success---1---消息-retCode=0--" + retMsg);
                    ((MainDriverActivity) activity).toastShort(retMsg);
                    ((MainDriverActivity) activity).removeLoadView();
                    ((MainDriverActivity) activity).removeLoadView();
                    setShowLoading(false);
                } else {
                    Log.e("see", "----success---1---消息-retCode！=0--" + retMsg);
                    ((MainDriverActivity) activity).removeLoadView();
                    ((MainDriverActivity) activity).removeLoadView();
                    ((MainDriverActivity) activity).toastShort(retMsg);
                    setShowLoading(false);

                }
            }
        }
    };
    /**
     * Holds the last upload response body. It is written on the OkHttp callback thread.
     */
    private String resultString;
    /**
     * Set by the arrival dialog's confirm, and cleared by selectImage when permission is missing
     * and by the code-0 handler. decideToPost requires it to be true before posting.
     */
    private boolean isUploadButtonClicked = false;
    /**
     * Raised by the worker after each encoding run, and reset to 0 by the dialog's cancel and by
     * the code-0 handler.
     */
    private int alreadyZipedNum = 0;
    /**
     * Base64 strings written by the worker thread and read by commitArrive on the handler's
     * thread. The code-3 message is sent only after all writes, so the read sees the finished
     * list.
     */
    private ArrayList<String> listProductImgCode = new ArrayList<String>();
    private boolean isShowLoading = false;
    /**
     * Created on first use and kept for the adapter's lifetime. Its single thread runs encoding
     * jobs one after another in submission order.
     */
    private ExecutorService mExecutorService;


    /**
     * Encodes each path with ImageUtil.imageToBase64 on the worker thread, then posts code 3 so
     * the handler calls decideToPost. Any exception posts code 0 with an upload-failed text
     * instead. position is the row to confirm and travels in every message. A null or empty
     * imagelist leaves listProductImgCode as it was and still posts code 3.
     */
    public void zipImageWithThreadAndCommitArrive(final ArrayList<String> imagelist, final int position) {
        Log.e("see", "正在上传");
        setShowLoading(true);
        if (mExecutorService == null) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 转化为Base64编码：listProductImgCode
                    if (imagelist != null && imagelist.size() > 0) {
                        // Cleared only when new images exist, right before refilling. A run that
                        // fails partway leaves a partial list, but its code-0 message starts no
                        // upload.
                        listProductImgCode.clear();
                        for (int i = 0; i < imagelist.size(); i++) {
                            String codePath = imagelist.get(i);
                            Log.e("正在压缩第" + i + "张图片", "-----------");
                            String imageData = ImageUtil.imageToBase64(codePath);
                            listProductImgCode.add(imageData);
                        }
                    }
                    alreadyZipedNum++;
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putInt("success", 3);
                    message.setData(bundle);
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // When the upload was requested, the loading view is also removed here, before
                    // the code-0 message removes it again.
                    if (isUploadButtonClicked) {
                        ((MainDriverActivity) activity).removeLoadView();
                        setShowLoading(false);
                    }
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putInt("success", 0);
                    bundle.putString("message", "上传失败");
                    message.setData(bundle);
                    handler.sendMessage(message);
                    Log.e("error", e.toString());
                }
            }
        });
    }

    /**
     * 上传按钮已点击且图片已压缩时调用提交方法
     */
    private void decideToPost(int position) {
        Log.e("see", "decideToPost条件值");
        Log.e("see", isImageZipped() + "");
        Log.e("see", isUploadButtonClicked + "");
        // Holds the adapter's monitor while it checks the upload flag and isImageZipped and starts
        // commitArrive. The upload goes out only when the user confirmed arrival and the flag was
        // not cleared afterwards.
        synchronized (this) {
            if (isUploadButtonClicked && isImageZipped()) {
                Log.e("decideToPost", "decideToPost");
                commitArrive(position);
            }
        }
    }

    /**
     * 图片是否压缩完成，目前始终返回true
     *
     * @return
     */
    private boolean isImageZipped() {
        if (alreadyZipedNum == 1) {
            return true;
        } else {
            return true;
        }
    }

}
