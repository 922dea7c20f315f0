/*
 * Lists work groups, one row per group, each with a grid of its members, and sends group or member
 * deletions to the server. onBindViewHolder builds a GroupUserAdapter for each row over that
 * group's own user list. The row's checkbox switches the grid's delete buttons on or off, and the
 * add button opens a user picker through the hosting activity. The group delete button and each
 * member delete button both go through delGroup. On an accepted response it removes either the
 * member from the group or the group from the data list, then refreshes the whole adapter.
 */
package com.fenlavan.app.identify.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.employee.AddGroupActivity;
import com.fenlavan.app.identify.activity.user.UserSelectActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.Group;
import com.fenlavan.app.identify.entify.UserInfo;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.LocalStorage;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.view.NoScrollGridView;
import com.fenlavan.app.library.dialog.AlertDialog;
import com.fenlavan.app.library.dialog.AlertDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupRecyclerViewAdapter extends
        RecyclerView.Adapter<GroupRecyclerViewAdapter.ViewHolder> {

    /**
     * Host activity, used for inflating, dialogs, the loading view and starting the user picker.
     */
    private AddGroupActivity activity;
    /**
     * Stored by reference, so removing a group in delGroup also changes the list the caller handed
     * in.
     */
    private List<Group> data;
    /**
     * Supplies the factory_id sent with every delete request.
     */
    private LocalStorage mLocalStorage;

    public GroupRecyclerViewAdapter(AddGroupActivity activity, List<Group> data) {
        super();
        this.activity = activity;
        this.data = data;
        mLocalStorage = new LocalStorage(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself while the parent still
        // supplies layout params.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_group,
                parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Group group = data.get(position);
        holder.groupNameTV.setText(group.getGroup_name());
        // A new member adapter is built on every bind, so delete mode is taken from the row's
        // checkbox here. It reads
        // the group's own user_list, so a member removed in delGroup disappears once the outer
        // adapter is notified.
        final GroupUserAdapter groupUserAdapter = new GroupUserAdapter(activity, group);
        // Delete mode is set before the adapter is attached, so the grid's first render already
        // shows or hides the member delete buttons.
        groupUserAdapter.setDel(holder.delUserBtn.isChecked());
        holder.groupGrid.setAdapter(groupUserAdapter);
        holder.delGroupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the second (confirm) button deletes; onFirst is empty, so cancelling sends
                // no request.
                AlertDialog.showDialog(activity, "提示", "确认删除此工作组吗？",
                        "取消", "确定", new AlertDialogListener() {

                    @Override
                    public void onSecond(DialogInterface dialog) {
                        // Empty strings for userId and role_id select the whole-group branch in
                        // delGroup's success handling; the request still carries both keys with
                        // empty values.
                        delGroup(group, "", "");
                    }

                    @Override
                    public void onFirst(DialogInterface dialog) {
                    }
                });
            }
        });
        // The listener is replaced on each bind, so it always targets the grid adapter built for
        // the group now bound to this holder.
        holder.delUserBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    groupUserAdapter.setDel(true);
                } else {
                    groupUserAdapter.setDel(false);
                }
                // Notifying makes getView run again, which applies the new delete-button
                // visibility to every member cell.
                groupUserAdapter.notifyDataSetChanged();
            }
        });
        holder.addUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("role_id", "4");
                bundle.putString("group_id", group.getGroup_id());
                // Request code 101 sends the picker's result back to the activity; nothing in this
                // adapter adds the chosen user.
                activity.openActivityForResult(UserSelectActivity.class,
                        101, bundle, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the row's views once per inflated row, so later binds reuse them without calling
     * findViewById again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView groupNameTV;
        ImageButton delGroupBtn, addUserBtn;
        NoScrollGridView groupGrid;
        CheckBox delUserBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            groupNameTV = (TextView) itemView.findViewById(R.id.groupNameTV);
            delGroupBtn = (ImageButton) itemView.findViewById(R.id.delGroupBtn);
            addUserBtn = (ImageButton) itemView.findViewById(R.id.addUserBtn);
            groupGrid = (NoScrollGridView) itemView.findViewById(R.id.groupGrid);
            delUserBtn = (CheckBox) itemView.findViewById(R.id.delUserBtn);
        }
    }

    /**
     * Used by both the group and the member delete buttons. It shows the loading view and posts
     * group_id, userId, role_id and the stored factory_id to the delGroup service. Local data
     * changes only after HttpUtil.checkResultToast accepts the response, so a rejected request
     * leaves the lists as they were.
     */
    private void delGroup(final Group group, final String userId, final String role_id) {
        activity.showDialogLoadView();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("group_id", group.getGroup_id());
        paramMap.put("userId", userId);
        paramMap.put("role_id", role_id);
        // Falls back to an empty string when no factory_id has been stored.
        paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
        HttpUtil.callService(activity, "delGroup",
                paramMap, new RequestCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        if (HttpUtil.checkResultToast(activity, result)) {
                            Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
                            if (!Utils.isNull(userId)) {
                                // Empty userId deletes the whole group, otherwise only that member
                                List<UserInfo> list = new ArrayList<UserInfo>();
                                // The loop walks a copy, so removing from the group's real list
                                // cannot disturb the iteration.
                                list.addAll(group.getUser_list());
                                for (UserInfo userInfo : list) {
                                    // Matching uses equals on user ids, so getUser_id must not
                                    // return null for any listed member.
                                    if (userInfo.getUser_id().equals(userId)) {
                                        group.getUser_list().remove(userInfo);
                                        // Stops at the first match, so if an id appears twice only
                                        // one entry goes per request.
                                        break;
                                    }
                                }
                            } else {
                                // Removes this Group from the adapter's data list.
                                data.remove(group);
                            }
                            // A full refresh rebinds every row, which rebuilds each
                            // GroupUserAdapter over its current user list.
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                        // Dismisses the loading view shown at the start of delGroup.
                        activity.removeLoadView();
                    }
                });
    }

    /**
     * An inner (non-static) class, so its member delete buttons can call the outer delGroup
     * directly.
     */
    public class GroupUserAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        /**
         * The same list object as group.getUser_list(), so a removal in delGroup shows up here
         * without copying.
         */
        private List<UserInfo> userList;
        private Context context = null;
        private boolean isDel = false;
        private Group group;

        public GroupUserAdapter(Context context, Group group) {
            userList = group.getUser_list();
            this.context = context;
            this.group = group;
            inflater = LayoutInflater.from(context);
        }

        public void setDel(boolean isDel) {
            this.isDel = isDel;
        }

        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift when a member is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, so the layout params declared on the XML root are not
                // applied.
                convertView = inflater.inflate(R.layout.item_gridview_user, null);
                holder = new ViewHolder();
                holder.userNameTV = (TextView) convertView.findViewById(R.id.userNameTV);
                holder.delUserBtn = (ImageButton) convertView.findViewById(R.id.delUserBtn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final UserInfo userInfo = userList.get(position);
            holder.userNameTV.setText(userInfo.getUser_name());
            // Visibility is set on every call because a recycled cell may still carry the other
            // state.
            if (isDel) {
                holder.delUserBtn.setVisibility(View.VISIBLE);
            } else {
                holder.delUserBtn.setVisibility(View.GONE);
            }
            // A new listener on each call ties the button to the user at this position, even when
            // the cell was recycled from another position.
            holder.delUserBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delGroup(group, userInfo.getUser_id(), userInfo.getRole_id());
                }
            });
            return convertView;
        }

        class ViewHolder {
            private TextView userNameTV;
            private ImageButton delUserBtn;
        }
    }
}
