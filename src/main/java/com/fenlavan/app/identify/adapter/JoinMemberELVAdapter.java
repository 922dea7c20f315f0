/*
 * Drives an ExpandableListView of member groups, where each group row carries a "check all" box
 * and each member row its own check box. Clicks write checked state into the JoinMemberGroup and
 * JoinMember objects of listGroup and then call notifyDataSetChanged, so every visible row is
 * redrawn from that model. A group click goes through refreshData, which pushes the group's state
 * down to its members; a member click goes through refreshAllData, which recounts the group and
 * resets its checkAll and checkAllGray flags. The two view methods only read these flags.
 */
package com.fenlavan.app.identify.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.entify.JoinMember;
import com.fenlavan.app.identify.entify.JoinMemberGroup;

import java.util.List;

public class JoinMemberELVAdapter extends BaseExpandableListAdapter {

    /**
     * The caller's list is kept by reference and all selection flags are written into its
     * elements, so the caller reads the user's choices from that same list.
     */
    List<JoinMemberGroup> listGroup;
    private Context context;

    public JoinMemberELVAdapter(List<JoinMemberGroup> listGroup, Context context) {
        this.listGroup = listGroup;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return listGroup.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null user_list counts as zero children; getChild and both refresh methods call into
        // the list without this check.
        List<JoinMember> user_list = listGroup.get(groupPosition).getUser_list();

        return user_list == null ? 0 : user_list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listGroup.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listGroup.get(groupPosition).getUser_list().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the child position alone, so child 0 of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = null;
        GroupHolder groupHolder = null;
        // A reused view brings its holder in the tag, which is set again at the end of every bind.
        if (convertView != null) {
            view = convertView;
            groupHolder = (GroupHolder) view.getTag();
        } else {
            view = View.inflate(context, R.layout.item_join_member_group, null);
            groupHolder = new GroupHolder(view);
        }

        final JoinMemberGroup joinMemberGroup = listGroup.get(groupPosition);

        List<JoinMember> user_list = joinMemberGroup.getUser_list();
        // Hiding the check-all area for an empty or null member list means refreshData, which
        // loops over user_list, cannot be reached from such a group.
        if (user_list != null && user_list.size() > 0) {
            groupHolder.ll_check_all.setVisibility(View.VISIBLE);
        } else {
            groupHolder.ll_check_all.setVisibility(View.GONE);

        }


        groupHolder.tv_group_name.setText(joinMemberGroup.getGroup_name());

        // Background, enabled state and checked state are set in every branch because a recycled
        // view may still show another group's state; gray and disabled are only used when the
        // group is fully checked.
        if (joinMemberGroup.isCheckAll()) {
            if (joinMemberGroup.isCheckAllGray()) {
                groupHolder.cb_check_all.setBackgroundResource(R.mipmap.right_checked_border_gray);
                groupHolder.cb_check_all.setEnabled(false);
            } else {
                // defaultBackground was captured before any gray resource was applied, so it
                // restores the box's original look.
                groupHolder.cb_check_all.setBackgroundDrawable(groupHolder.defaultBackground);
                groupHolder.cb_check_all.setEnabled(true);
            }
            groupHolder.cb_check_all.setChecked(true);
        } else {
            groupHolder.cb_check_all.setBackgroundDrawable(groupHolder.defaultBackground);
            groupHolder.cb_check_all.setEnabled(true);
            groupHolder.cb_check_all.setChecked(false);
        }

        final GroupHolder finalGroupHolder = groupHolder;
        // The listener is replaced on each bind so it acts on this groupPosition and
        // joinMemberGroup, not on those of the view's earlier use.
        groupHolder.ll_check_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled box means the group is fully checked and every member is type 1;
                // refreshData would change none of those members.
                if (!finalGroupHolder.cb_check_all.isEnabled()) {
                    return;
                }
                if (finalGroupHolder.cb_check_all.isChecked()) {
                    finalGroupHolder.cb_check_all.setChecked(false);
                    joinMemberGroup.setCheckAll(false);
                    refreshData(groupPosition, false);
                } else {
                    finalGroupHolder.cb_check_all.setChecked(true);
                    joinMemberGroup.setCheckAll(true);
                    refreshData(groupPosition, true);
                }
            }
        });

        view.setTag(groupHolder);
        return view;
    }

    /**
     * Sets the group flag and the checked state of type 0 members only, leaving type 1 members as
     * they are. Example: members of types 0, 1, 0 with change false leave only the middle member's
     * state untouched. checkAllGray is not changed here.
     */
    private void refreshData(int groupPosition, boolean change) {
        JoinMemberGroup joinMemberGroup = listGroup.get(groupPosition);
        joinMemberGroup.setCheckAll(change);

        for (int i = 0; i < joinMemberGroup.getUser_list().size(); i++) {
            if (joinMemberGroup.getUser_list().get(i).getEmployee_type() == 0) {
                joinMemberGroup.getUser_list().get(i).setChecked(change);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Counts checked members (i) and the checked members of type 1 among them (k). Example: three
     * members, all checked, one of type 1: i=3, k=1, so checkAll becomes true and gray false; with
     * all three of type 1, i=k=3 and gray becomes true. With two of three checked, checkAll
     * becomes false and gray keeps its old value. An empty list gives i=k=0, so checkAll and gray
     * both become true.
     */
    private void refreshAllData(int groupPosition) {
        JoinMemberGroup joinMemberGroup = listGroup.get(groupPosition);
        int i = 0;
        int k = 0;
        for (int j = 0; j < joinMemberGroup.getUser_list().size(); j++) {
            if (joinMemberGroup.getUser_list().get(j).isChecked()) {
                i++;
                Log.e("i", "-----------------" + i);
                if (joinMemberGroup.getUser_list().get(j).getEmployee_type() == 1) {
                    k++;
                    Log.e("i", "-----------------" + k);
                }
            }
        }
        if (i == joinMemberGroup.getUser_list().size()) {
            if (k == i) {
                joinMemberGroup.setCheckAllGray(true);
            } else {
                joinMemberGroup.setCheckAllGray(false);
            }
            joinMemberGroup.setCheckAll(true);
        } else {
            joinMemberGroup.setCheckAll(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = null;
        ChildHolder childHolder = null;
        // Unlike the group view, the tag is set only when the view is first inflated.
        if (convertView != null) {
            view = convertView;
            childHolder = (ChildHolder) view.getTag();
        } else {
            view = View.inflate(context, R.layout.item_join_member_child, null);
            childHolder = new ChildHolder(view);
            view.setTag(childHolder);
        }

        final JoinMemberGroup joinMemberGroup = listGroup.get(groupPosition);
        List<JoinMember> user_list = joinMemberGroup.getUser_list();

        final JoinMember joinMember = user_list.get(childPosition);

        childHolder.tv_name.setText(joinMember.getUser_name());
        // The value is compared as text, so only exactly "0" clears the note; any other value is
        // placed into the message stating how many pipelines the member already has.
        if ("0".equals(joinMember.getNum_pipeline())) {
            childHolder.tv_curent.setText("");
        } else {
            childHolder.tv_curent.setText("(已有" + joinMember.getNum_pipeline() + "条流水线)");
        }

        if (joinMember.isChecked()) {
            childHolder.cb_check.setChecked(true);
        } else {
            childHolder.cb_check.setChecked(false);
        }

        // Type 1 rows are disabled and drawn gray, and a disabled view does not call its click
        // listener, so the user cannot toggle these members.
        if (joinMember.getEmployee_type() == 1) {
            childHolder.rl_member.setEnabled(false);
            childHolder.cb_check.setBackgroundResource(R.mipmap.right_checked_gray);
        } else {
            childHolder.rl_member.setEnabled(true);
            childHolder.cb_check.setBackgroundDrawable(childHolder.defaultBackground);
        }

        final ChildHolder finalChildHolder = childHolder;
        // After toggling, refreshAllData recomputes the group header from every member's state.
        childHolder.rl_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalChildHolder.cb_check.isChecked()) {
                    finalChildHolder.cb_check.setChecked(false);
                    joinMember.setChecked(false);
                } else {
                    finalChildHolder.cb_check.setChecked(true);
                    joinMember.setChecked(true);
                }
                refreshAllData(groupPosition);
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false leaves child clicks to the rl_member listener instead of the list's own
        // child-click handling.
        return false;
    }

    /**
     * Caches the group row's views; defaultBackground is read right after inflation, before any
     * gray resource is set on the box.
     */
    static class GroupHolder {
        TextView tv_group_name;
        CheckBox cb_check_all;
        LinearLayout ll_check_all;
        Drawable defaultBackground;

        public GroupHolder(View itemView) {
            tv_group_name = (TextView) itemView.findViewById(R.id.tv_group_name);
            cb_check_all = (CheckBox) itemView.findViewById(R.id.cb_check_all);
            ll_check_all = (LinearLayout) itemView.findViewById(R.id.ll_check_all);
            defaultBackground = cb_check_all.getBackground();
        }
    }

    /**
     * Caches the member row's views, reading the box's background before bind code can replace it.
     */
    static class ChildHolder {
        RelativeLayout rl_member;
        TextView tv_curent;
        TextView tv_name;
        CheckBox cb_check;
        Drawable defaultBackground;

        public ChildHolder(View view) {
            rl_member = (RelativeLayout) view.findViewById(R.id.rl_member);
            tv_curent = (TextView) view.findViewById(R.id.tv_curent);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            cb_check = (CheckBox) view.findViewById(R.id.cb_check);
            defaultBackground = cb_check.getBackground();
        }
    }

}
