/*
 * Lists employees in swipeable rows whose hidden menu offers delete and edit actions.
 * onBindViewHolder styles each row from the employee's status and join/login flags. It then gates
 * both actions by comparing the signed-in user's role_id from local storage with the employee's
 * role_id. Edit opens RoleEditActivity for a result. Delete, with or without a confirmation
 * dialog, goes through delEmployee, which calls the delEmployee service and, on an accepted
 * result, drops the row from the shared list and refreshes the whole adapter.
 */
package com.fenlavan.app.identify.adapter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.user.RoleEditActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.Employee;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;
import com.fenlavan.app.library.swiper.SwipeFractionListener;
import com.fenlavan.app.library.swiper.SwipeHorizontalMenuLayout;
import com.fenlavan.app.library.swiper.SwipeMenuLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRecyclerViewAdapter extends RecyclerView.Adapter<UserRecyclerViewAdapter.ViewHolder> {

    /**
     * Needs BaseActivity rather than a plain Activity because the adapter uses its mLocalStorage,
     * toast, removeLoadView and openActivityForResult members.
     */
    private BaseActivity activity;
    /**
     * The caller's list, held by reference; delEmployee removes entries from it directly, so the
     * owner sees deletions too.
     */
    private List<Employee> data;

    public UserRecyclerViewAdapter(BaseActivity activity, List<Employee> data) {
        this.activity = activity;
        this.data = data;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLeftLayout;
        TextView seqNoTV, userNameTV, userPhoneTV, roleNameTV;
        TextView deleteBtn, editBtn;
        ImageView joinNotIV;
        /**
         * The swipeable container; binding sets its swipe flag several times and calls init()
         * last.
         */
        SwipeHorizontalMenuLayout itemLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLeftLayout = (LinearLayout) itemView.findViewById(R.id.itemLeftLayout);
            seqNoTV = (TextView) itemView.findViewById(R.id.seqNoTV);
            roleNameTV = (TextView) itemView.findViewById(R.id.roleNameTV);
            deleteBtn = (TextView) itemView.findViewById(R.id.deleteBtn);
            editBtn = (TextView) itemView.findViewById(R.id.editBtn);
            userNameTV = (TextView) itemView.findViewById(R.id.userNameTV);
            userPhoneTV = (TextView) itemView.findViewById(R.id.userPhoneTV);
            joinNotIV = (ImageView) itemView.findViewById(R.id.joinNotIV);
            itemLayout = (SwipeHorizontalMenuLayout) itemView.findViewById(R.id.itemLayout);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_userinfo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Employee employee = data.get(position);

        // The signed-in user's role is read on every bind and is an empty string when nothing is
        // stored. An empty role fails every "2" check below and so takes the ungated branches.
        final String userRole_id = activity.mLocalStorage.getString("role_id", "");
        final String role_id = employee.getRole_id();

        // Sequence numbers are one-based and padded to two digits: position 0 shows "01", position
        // 8 shows "09", position 9 shows "10", and position 99 shows "100" unpadded.
        if (position + 1 < 10) {
            holder.seqNoTV.setText("0" + (position + 1));
        } else {
            holder.seqNoTV.setText("" + (position + 1));
        }

        holder.userNameTV.setText(employee.getUser_name());
        holder.userPhoneTV.setText(employee.getUser_phone());
        holder.roleNameTV.setText(employee.getRole_name());

        // The listener only logs each menu's swipe fraction; it drives no layout change.
        holder.itemLayout.setSwipeFractionListener(new SwipeFractionListener() {
            @Override
            public void beginMenuSwipeFraction(SwipeMenuLayout swipeMenuLayout, float fraction) {
                Log.e("UserRecyclerViewAdapter", "left menu swipe fraction:" + fraction);
            }

            @Override
            public void endMenuSwipeFraction(SwipeMenuLayout swipeMenuLayout, float fraction) {
                Log.e("UserRecyclerViewAdapter", "right menu swipe fraction:" + fraction);
            }
        });

        // A status of 1 allows swiping. Every other status lands in the final else branch, where
        // delete runs without a confirmation dialog.
        if (employee.getUser_status() == 1) {
            holder.itemLayout.setSwipeEnable(true);

            // Either flag at 0 is enough for the gray style, so is_join 1 with is_login 0 still
            // counts as not activated. Edit is hidden here, and the delete label is not set in
            // this branch, unlike the branch below.
            if (employee.getIs_join() == 0 || employee.getIs_login() == 0) {
                //未参与、未激活
                holder.itemLeftLayout.setBackgroundResource(R.drawable.bg_round_gray_left);

                holder.joinNotIV.setVisibility(View.VISIBLE);
                holder.editBtn.setVisibility(View.GONE);
                holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the signed-in role is "2", only employees with role "4" or "5" get
                        // the confirmation dialog. For any other employee the click turns swiping
                        // off for this row and rebinds all rows. Every other signed-in role always
                        // gets the dialog.
                        if ("2".equals(userRole_id)) {
                            if ("4".equals(role_id) || "5".equals(role_id)) {
                                AlertDialog.showDialog(activity, "提示", "确定要删除员工吗？", "取消", "确定", new AlertDialogListener() {
                                    @Override
                                    public void onFirst(DialogInterface dialogInterface) {

                                    }

                                    @Override
                                    public void onSecond(DialogInterface dialogInterface) {
                                        // Only the second dialog button deletes; the first
                                        // button's handler is empty.
                                        delEmployee(employee, position);
                                    }
                                });
                            } else {
                                holder.itemLayout.setSwipeEnable(false);
                                notifyDataSetChanged();
                            }
                        } else {
                            AlertDialog.showDialog(activity, "提示", "确定要删除员工吗？", "取消", "确定", new AlertDialogListener() {
                                @Override
                                public void onFirst(DialogInterface dialogInterface) {

                                }

                                @Override
                                public void onSecond(DialogInterface dialogInterface) {
                                    delEmployee(employee, position);
                                }
                            });
                        }
                    }
                });
            } else {
                //已参与、已激活
                holder.itemLeftLayout.setBackgroundResource(R.drawable.bg_round_blue_left);

                // Sets the delete label explicitly, since a recycled holder may arrive from any
                // branch.
                holder.deleteBtn.setText("删除");
                holder.editBtn.setVisibility(View.VISIBLE);
                holder.joinNotIV.setVisibility(View.GONE);
                // Same role gate and confirmation flow as the not-activated branch above.
                holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ("2".equals(userRole_id)) {
                            if ("4".equals(role_id) || "5".equals(role_id)) {
                                AlertDialog.showDialog(activity, "提示", "确定要删除员工吗？", "取消", "确定", new AlertDialogListener() {
                                    @Override
                                    public void onFirst(DialogInterface dialogInterface) {

                                    }

                                    @Override
                                    public void onSecond(DialogInterface dialogInterface) {
                                        delEmployee(employee, position);
                                    }
                                });
                            } else {
                                holder.itemLayout.setSwipeEnable(false);
                                notifyDataSetChanged();
                            }
                        } else {
                            AlertDialog.showDialog(activity, "提示", "确定要删除员工吗？", "取消", "确定", new AlertDialogListener() {
                                @Override
                                public void onFirst(DialogInterface dialogInterface) {

                                }

                                @Override
                                public void onSecond(DialogInterface dialogInterface) {
                                    delEmployee(employee, position);
                                }
                            });
                        }
                    }
                });
            }
        } else {
            //作废、未参与、未激活
            holder.itemLeftLayout.setBackgroundResource(R.drawable.bg_round_gray_left);

            holder.joinNotIV.setVisibility(View.VISIBLE);
            holder.editBtn.setVisibility(View.GONE);
            // Unlike the active branches, deletion here calls delEmployee immediately with no
            // dialog, still subject to the same role "2" gate.
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ("2".equals(userRole_id)) {
                        if ("4".equals(role_id) || "5".equals(role_id)) {
                            delEmployee(employee, position);
                        } else {
                            holder.itemLayout.setSwipeEnable(false);
                            notifyDataSetChanged();
                        }
                    } else {
                        delEmployee(employee, position);
                    }
                }
            });
        }

        // Attached in every branch, even where editBtn is hidden.
        holder.editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same gate as delete: a role "2" user may edit only employees with role "4" or
                // "5", and a blocked click disables swiping and rebinds all rows.
                if ("2".equals(userRole_id)) {
                    if ("4".equals(role_id) || "5".equals(role_id)) {
                        // Packs the employee's names, phone, userId and role under fixed keys.
                        // Request code 101 lets the activity match the result when it comes back.
                        Bundle bundle = new Bundle();
                        bundle.putString("u_name", employee.getU_name());
                        bundle.putString("user_name", employee.getUser_name());
                        bundle.putString("user_phone", employee.getUser_phone());
                        bundle.putString("role_user", employee.getUserId());
                        bundle.putString("role_name", employee.getRole_name());
                        bundle.putString("role_id_edit", employee.getRole_id());
                        activity.openActivityForResult(RoleEditActivity.class, 101, bundle, false);
                        // Swiping is turned back on after the editor is launched.
                        holder.itemLayout.setSwipeEnable(true);
                    } else {
                        holder.itemLayout.setSwipeEnable(false);
                        notifyDataSetChanged();
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("u_name", employee.getU_name());
                    bundle.putString("user_name", employee.getUser_name());
                    bundle.putString("user_phone", employee.getUser_phone());
                    bundle.putString("role_user", employee.getUserId());
                    bundle.putString("role_name", employee.getRole_name());
                    bundle.putString("role_id_edit", employee.getRole_id());
                    activity.openActivityForResult(RoleEditActivity.class, 101, bundle, false);
                    holder.itemLayout.setSwipeEnable(true);
                }
            }
        });

        //管理员设置
        if ("2".equals(userRole_id)) {
            // Runs after the status-based setting above, so for a role "2" user it overrides that
            // setting. Rows for role "4" or "5" employees become swipeable even when their status
            // is not 1, and no other row can be swiped open.
            if ("4".equals(role_id) || "5".equals(role_id)) {
                holder.itemLayout.setSwipeEnable(true);
            } else {
                holder.itemLayout.setSwipeEnable(false);
            }
        }

        // init() runs after every setSwipeEnable call in this bind, so it sees the row's final
        // swipe flag.
        holder.itemLayout.init();
    }

    //删除员工
    private void delEmployee(final Employee employee, final int position) {
        // Uses an empty string when no factory_id is stored. The value is sent together with the
        // employee's userId and role_id.
        String factory_id = activity.mLocalStorage.getString("factory_id", "");

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("factory_id", factory_id);
        paramMap.put("userId", employee.getUserId());
        paramMap.put("role_id", employee.getRole_id());

        HttpUtil.callService(activity, "delEmployee", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The local list changes only when checkResultToast returns true for the response.
                if (HttpUtil.checkResultToast(activity, result)) {
                    activity.toast("删除成功");
                    // data.remove(int) shifts later employees down by one, and
                    // notifyDataSetChanged rebinds every row, so sequence numbers close the gap:
                    // deleting the row shown as "03" makes the former "04" show "03".
                    data.remove(position);
                    notifyDataSetChanged();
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
        // Counts the shared list, so the count drops by one after each accepted delete.
        return data.size();
    }
}
