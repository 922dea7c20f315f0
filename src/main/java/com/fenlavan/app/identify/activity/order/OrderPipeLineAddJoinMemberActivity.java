/*
 * Shows the employees who can join an order pipeline, grouped, and lets the user tick
 * participants, with members passed in through the intent pre-ticked. Start-up reads the
 * preselected members from the intent extras, and loadData then fetches the groups from the
 * "getNumPipelineByEmployee" service and marks matching users as checked. Tapping the header's
 * done button branches on type. Type 1 hands the ticked members back to the caller as "id;name"
 * strings. Any other type works out which members were added or removed against the remembered
 * starting list and sends that change to the "eidtPipelineByEmployee" service.
 */
package com.fenlavan.app.identify.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.adapter.JoinMemberELVAdapter;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.JoinMember;
import com.fenlavan.app.identify.entify.JoinMemberGroup;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_order_pipe_line_add_join_member)
public class OrderPipeLineAddJoinMemberActivity extends BaseActivity {

    /**
     * Read from local storage in onCreate and sent only with the edit request in editJoinMember.
     */
    private String role_id;
    @ViewInject(R.id.elv_members)
    private ExpandableListView elv_members;

    JoinMemberELVAdapter adapter;
    List<JoinMemberGroup> joinMemberGroups;
    private String order_id;
    private String content_id;
    /**
     * Members parsed from the intent; loadData ticks every group user whose user_id matches one of
     * these.
     */
    private List<JoinMember> joinMemberSelectList;

    //记录任务流水线进入动作
    private int type = -1;
    /**
     * Stays null when type is 1, and only editJoinMember reads it, which the done button reaches
     * only when type is not 1.
     */
    private List<JoinMember> joinMemberRememberList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置状态栏
        initStatusBar(this, R.color.theme_white, true);
        initHeader("选择参与人");
        //获取默认角色
        role_id = mLocalStorage.getString("role_id", "");
        // initView ends by starting loadData, so the network request begins as soon as the
        // activity is created.
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // The launching intent must carry extras; with none, dataExtras is null and the first
        // getString below throws a NullPointerException.
        Bundle dataExtras = getIntent().getExtras();

        //获取订单Id
        content_id = dataExtras.getString("content_id");
        order_id = dataExtras.getString("order_id");
        // Bundle.getInt returns 0 when the key is absent, so a missing type replaces the initial
        // -1 with 0 and leads to the edit path.
        type = dataExtras.getInt("type");

        Log.e("users", "content_id" + content_id);
        Log.e("users", "order_id" + order_id);
        joinMemberSelectList = new LinkedList<>();

        if(type != 1){
            joinMemberRememberList = new ArrayList<>();
        }

        //选中的参与人
        ArrayList<String> joinMembers = dataExtras.getStringArrayList("joinMembers");
        //如果参与人存在
        if (joinMembers != null) {
            for (int i = 0; i < joinMembers.size(); i++) {
                // Each entry is "user_id;user_name". The -1 limit keeps a trailing empty field, so
                // "12;" yields id "12" with an empty name. An entry without ';' gives a
                // one-element array, and index 1 then throws.
                String[] joinMember = joinMembers.get(i).split(";", -1);
                JoinMember member = new JoinMember();
                member.setUser_name(joinMember[1]);
                member.setUser_id(joinMember[0]);
                joinMemberSelectList.add(member);
                if(type != 1){
                    // The same JoinMember object goes into both lists. Every type other than 1
                    // keeps this snapshot of the members passed in, and editJoinMember diffs the on-screen
                    // selection against it.
                    joinMemberRememberList.add(member);
                }
            }
        }

        // The adapter is given this same list object; loadData clears and refills it in place so
        // that notifyDataSetChanged in refreshData shows the new data.
        joinMemberGroups = new LinkedList<>();
        adapter = new JoinMemberELVAdapter(joinMemberGroups, this);
        elv_members.setAdapter(adapter);
        elv_members.setItemsCanFocus(false);
        loadData();
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        adapter.notifyDataSetChanged();
        // Expands every index up to the list's item count so member rows are visible after each
        // reload.
        int groupCount = elv_members.getCount();
        for (int i = 0; i < groupCount; i++) {
            elv_members.expandGroup(i);
        }
    }

    /**
     * 初始化标题栏
     */
    public void initHeader(String title) {
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(title);
        ImageButton leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with the default RESULT_CANCELED,
                // so nothing is changed.
                finish();
            }
        });
        Button textButton = (Button) findViewById(R.id.textButton);
        textButton.setText("完成");
        textButton.setVisibility(View.VISIBLE);
        textButton.setTextColor(getResources().getColor(R.color.theme));
        textButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //判断是否为任务流水线编辑动作标识
                if(type == 1) {
                    // Type 1 only returns the selection to the caller; every other type pushes
                    // changes to the server.
                    reportData();
                }else {
                    editJoinMember();
                }
            }
        });
    }

    /**
     * Compares the ticked members with joinMemberRememberList by user_id, tags removals and
     * additions, and sends only those changes.
     */
    private void editJoinMember() {
        List<JoinMember> deleteMemberList = new ArrayList<>();
        List<JoinMember> addMemberList = new ArrayList<>();
        List<JoinMember> paramMemberList = new ArrayList<>();
        List<JoinMember> selectMemberList = new ArrayList<>();
        // Collects checked users across all groups into selectMemberList, which both diff loops
        // below compare against.
        for (int i = 0; i < joinMemberGroups.size(); i++) {
            for (int j = 0; j < joinMemberGroups.get(i).getUser_list().size(); j++) {
                JoinMember joinMember = joinMemberGroups.get(i).getUser_list().get(j);
                //选中的成员
                if(joinMember.isChecked()){
                    selectMemberList.add(joinMember);
                }
            }
        }

        for (int i = 0; i < joinMemberRememberList.size(); i++) {
            Log.e("member","rember---"+joinMemberRememberList.get(i).getUser_id()+"");
        }

        for (int i = 0; i < selectMemberList.size(); i++) {
            Log.e("member","select---"+selectMemberList.get(i).getUser_id()+"");
        }

        //寻找增加的人员
        for(int i=0;i<selectMemberList.size();i++){
            boolean b = false;
            JoinMember joinMemberSelect = selectMemberList.get(i);
            for(int j=0;j<joinMemberRememberList.size();j++){
                JoinMember joinRememberMember= joinMemberRememberList.get(j);
                if(joinRememberMember.getUser_id().equals(joinMemberSelect.getUser_id())){
                    b = true;
                    break;
                }
            }
            if(!b){
                addMemberList.add(joinMemberSelect);
            }
        }

        //寻找删除的人员
        for(int i=0;i<joinMemberRememberList.size();i++){
            boolean b = false;
            JoinMember joinRememberMember= joinMemberRememberList.get(i);
            for(int j=0;j<selectMemberList.size();j++){
                JoinMember joinMemberSelect = selectMemberList.get(j);
                if(joinRememberMember.getUser_id().equals(joinMemberSelect.getUser_id())){
                    b = true;
                    break;
                }
            }
            if(!b){
                deleteMemberList.add(joinRememberMember);
            }
        }

        //初始化删除数据
        for(int i = 0;i<deleteMemberList.size();i++){
            // pipeline_type 1 marks a removal and 2 an addition; the value is copied into each
            // user's map in the request.
            deleteMemberList.get(i).setPipeline_type(1);
            Log.e("member","delete---"+deleteMemberList.get(i).getUser_id()+"");
        }

        //初始化增加数据
        for(int i = 0;i<addMemberList.size();i++){
            addMemberList.get(i).setPipeline_type(2);
            Log.e("member","add---"+addMemberList.get(i).getUser_id()+"");
        }



        // The empty check comes first, so unticking everyone shows the at-least-one-participant
        // toast even though deletions exist, and no request is sent.
        if(selectMemberList.size() <= 0){
            Toast.makeText(mContext, "流水线至少选择一个参与人",Toast.LENGTH_SHORT).show();
        }else if((addMemberList.size() ==0) && (deleteMemberList.size() == 0)){
            Toast.makeText(mContext, "你没有做任何修改",Toast.LENGTH_SHORT).show();
        }else {
            // Deletions are placed before additions in the userlist sent to the server.
            paramMemberList.addAll(deleteMemberList);
            paramMemberList.addAll(addMemberList);

            //将人员列表序列化
            List<Map<String, Object>> user_list = new ArrayList<>();
            for (int i = 0; i < paramMemberList.size(); i++) {
                Map<String, Object> userMap = new HashMap<>();
                userMap.put("work_user",paramMemberList.get(i).getUser_id());
                userMap.put("work_name",paramMemberList.get(i).getWork_name());
                userMap.put("pipeline_type",paramMemberList.get(i).getPipeline_type());
                user_list.add(userMap);
            }

            // The loading view shown here is removed in onFinished and onError below.
            showDialogLoadView("正在加载...");
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
            paramMap.put("order_id", order_id);
            paramMap.put("role_id", role_id);
            paramMap.put("content_id", content_id);
            paramMap.put("userlist", user_list);

            // Sends only the changed members, each with work_user, work_name and pipeline_type,
            // along with the factory, order, role and content ids.
            HttpUtil.callService(OrderPipeLineAddJoinMemberActivity.this, "eidtPipelineByEmployee", paramMap, new RequestCallBack() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    if (HttpUtil.checkResultToast(mContext, result)) {
                        JSON.parseObject(result).getJSONArray("out");
                    }
                    // On success the activity returns RESULT_OK and closes.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFinished() {
                    removeLoadView();
                    super.onFinished();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    removeLoadView();
                }
            });
        }
    }

    /**
     * Encodes each ticked member as "user_id;user_name", the same format initView splits, and
     * returns the list under "joinMembers".
     */
    private void reportData() {
        Bundle bundle = new Bundle();
        ArrayList<String> users = new ArrayList<>();
        for (int i = 0; i < joinMemberGroups.size(); i++) {
            for (int j = 0; j < joinMemberGroups.get(i).getUser_list().size(); j++) {
                JoinMember joinMember = joinMemberGroups.get(i).getUser_list().get(j);
                if(joinMember.isChecked()){
                    StringBuffer sb = new StringBuffer();
                    sb.append(joinMember.getUser_id());
                    sb.append(";");
                    sb.append(joinMember.getUser_name());
                    users.add(sb.toString());
                }
            }
        }
        bundle.putStringArrayList("joinMembers", users);
        // Reusing the launching intent returns its original extras too. putExtras replaces the
        // incoming "joinMembers" entry with the new list.
        Intent intent = getIntent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // group_type is always "2". content_id is added only when Utils.isNull reports it as not
        // null.
        showDialogLoadView("正在加载...");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
        paramMap.put("group_type", "2");

        if(!Utils.isNull(content_id)) {
            paramMap.put("content_id", content_id);
        }

        HttpUtil.callService(OrderPipeLineAddJoinMemberActivity.this, "getNumPipelineByEmployee", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResult(mContext, result)) {
                    JSONArray jsonArray = JSON.parseObject(result).getJSONArray("out");
                    //解析状态数据
                    List<JoinMemberGroup> joinMembers = JSON.parseArray(jsonArray.toJSONString(), JoinMemberGroup.class);
                    // Updating the list in place keeps the adapter's reference valid; replacing
                    // the field would leave the adapter showing the old list.
                    joinMemberGroups.clear();
                    joinMemberGroups.addAll(joinMembers);
                    //选中状态设置
                    if(joinMemberGroups != null && (joinMemberGroups.size()>=0) && joinMemberSelectList!= null && (joinMemberSelectList.size()>0) ) {
                        for (int i = 0; i < joinMemberGroups.size(); i++) {
                            // count tallies preselected matches in this group, and countGray
                            // tallies those among them whose employee_type is 1.
                            int count = 0;
                            int countGray = 0;
                            if (joinMemberSelectList != null){
                                for(int k = 0; k < joinMemberSelectList.size(); k++){
                                    for (int j = 0; j < joinMemberGroups.get(i).getUser_list().size(); j++) {
                                        if(joinMemberGroups.get(i).getUser_list().get(j).getUser_id().equals(joinMemberSelectList.get(k).getUser_id())){
                                            joinMemberGroups.get(i).getUser_list().get(j).setChecked(true);
                                            int employee_type = joinMemberGroups.get(i).getUser_list().get(j).getEmployee_type();
                                            if(employee_type == 1){
                                                countGray ++;
                                            }
                                            count ++ ;
                                        }
                                    }
                                }
                            }
                            // Example: in a group of 3 users, all 3 preselected with 2 of
                            // employee_type 1, count is 3 and countGray is 2, so checkAll is true
                            // and checkAllGray false. With only 2 of 3 preselected, checkAll is
                            // false and checkAllGray is left unchanged. An empty group gives 0 ==
                            // 0, so it gets both flags set.
                            if(count == joinMemberGroups.get(i).getUser_list().size()){
                                if(count == countGray) {
                                    joinMemberGroups.get(i).setCheckAllGray(true);
                                }else {
                                    joinMemberGroups.get(i).setCheckAllGray(false);
                                }
                                joinMemberGroups.get(i).setCheckAll(true);
                            }else {
                                joinMemberGroups.get(i).setCheckAll(false);
                            }
                        }
                    }

                } else {
                    // A failed result check empties the groups, so the list is redrawn with no
                    // members.
                    joinMemberGroups.clear();
                }
            }

            @Override
            public void onFinished() {
                // refreshData runs here, once the request completes, so the list is redrawn from
                // whatever joinMemberGroups then holds.
                removeLoadView();
                OrderPipeLineAddJoinMemberActivity.this.refreshData();
                super.onFinished();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }
}
