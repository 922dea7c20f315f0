/*
 * Lets the user build or edit a pipeline, which is a name plus an ordered list of step names shown
 * as editable rows. With no intent extras it starts empty, fetches a suggested name and the
 * available step items from the server, and keeps at most the first three of those items. With
 * extras it fills the rows from the JSON list it was given. Every row writes its text straight
 * into the shared itemNodeNames list through MyAdapter. The header's done button validates that
 * list and asks for confirmation, then posts the name and the semicolon-joined step names to
 * addPipeline or editPipeline, returning RESULT_OK on success.
 */
package com.fenlavan.app.identify.activity.order;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import anet.channel.util.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.PipelineItem;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.Utils;
import com.fenlavan.app.identify.view.NoScrollListView;
import com.fenlavan.app.library.alertview.AlertView;
import com.fenlavan.app.library.alertview.OnItemClickListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_addpipeline)
public class CreatePipelineActivity extends BaseActivity {

    @ViewInject(R.id.pipelineNameET)
    private EditText pipelineNameET;    //流水线名称
    @ViewInject(R.id.nslv_pipeLineNode)
    private NoScrollListView nslv_pipeLineNode; //流水线节点
    @ViewInject(R.id.tv_add_new_step)
    private TextView tv_add_new_step;   //添加一步

    /**
     * Backing list for MyAdapter and the value read at submit time, since rows write typed text
     * into these entries directly. initView or initEditView creates it, so it must exist before
     * addNewNode or any adapter call.
     */
    private List<PipeNodeInfo> itemNodeNames;   //流水线子项
    MyAdapter adapter;

    /**
     * Trimmed text of the name field, refreshed on each done tap and also filled by loadName; the
     * confirm dialogs read this field rather than the EditText.
     */
    private String pipelineName = "";   //流水线名称
    private int pipelineIndex = 0;

    /**
     * Edit-mode inputs from the intent extras; pipeline_list is a JSON array of PipelineItem.
     */
    String pipeline_id, pipeline_name, pipeline_list;
    int type = 0;   //0创建    1编辑

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar(this, R.color.theme_white, true);
        // Any extras at all select edit mode; create mode is used only when the intent carries
        // none.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            initHeader("编辑流水线", false);
            type = 1;
            initEditView(bundle);
        } else {
            initHeader("新建流水线", false);
            initView();
            // loadData appends into the list that initView just created, so initView has to run
            // first.
            loadData();
        }
    }

    //编辑流水线
    private void initEditView(Bundle bundle) {
        pipeline_id = bundle.getString("pipeline_id");
        pipeline_name = bundle.getString("pipeline_name");
        pipeline_list = bundle.getString("pipeline_list");
        // When the parse yields no list, the screen falls back to fetching defaults as in create
        // mode, but type is already 1, so submitting still takes the edit path.
        List<PipelineItem> pipelineItems = JSON.parseArray(pipeline_list, PipelineItem.class);
        if (pipelineItems != null) {
            itemNodeNames = new LinkedList<>();
            for (int i = 0; i < pipelineItems.size(); i++) {
                PipeNodeInfo pipeNodeInfo = new PipeNodeInfo();
                // Only the item name is carried over from each PipelineItem.
                pipeNodeInfo.setItem_name(pipelineItems.get(i).getItem_name());
                itemNodeNames.add(pipeNodeInfo);
            }
            pipelineNameET.setText(pipeline_name);
            adapter = new MyAdapter();
            nslv_pipeLineNode.setAdapter(adapter);
        } else {
            initView();
            loadData();
        }

    }

    @Event({R.id.tv_add_new_step, R.id.btn_add_new_step})
    private void addNewNode(View view) {
        // A new node starts with an empty name, so decideToPostData rejects submission until it is
        // filled in.
        itemNodeNames.add(new PipeNodeInfo());
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        //处理ListView嵌套
        itemNodeNames = new LinkedList<>();
        adapter = new MyAdapter();
        nslv_pipeLineNode.setAdapter(adapter);
    }

    @Override
    public void initHeader(String titleName, boolean showRightBtn) {
        final TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(titleName);

        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftButton);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The shared header's text button becomes the done action that validates and submits.
        Button rightBtn = (Button) findViewById(R.id.textButton);
        rightBtn.setText("完成");
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setTextColor(getResources().getColor(R.color.btn_blue));   //设置右键颜色
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decideToPostData();
            }
        });
    }

    private void decideToPostData() {
        pipelineName = pipelineNameET.getText().toString().trim();
        // Checks every node before anything is sent, and the first empty one stops submission; an
        // empty second row, for example, reports item 2 because the index is shown as i + 1.
        for (int i = 0; i < itemNodeNames.size(); i++) {
            if (Utils.isNull(itemNodeNames.get(i).getItem_name())) {
                toast("第" + (i + 1) + "个流水线名称不能为空");
                return;
            }
        }
        // Only create mode requires a non-blank pipeline name; edit mode goes straight to its
        // confirm dialog.
        if (type == 0) {
            if (StringUtils.isBlank(pipelineName)) {
                toast("流水线名称不能为空");
            } else {
                create();
            }
        }
        if (type == 1) {
            saveEditData();
        }

    }

    private void saveEditData() {
        // Asks for confirmation, then sends editPipeline with the factory id, name, pipeline id
        // and joined node names.
        AlertView.Builder builder = new AlertView.Builder(this).setCancelText("取消").setMessage("确认编辑流水线吗？").setDestructive("确定").setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Any position other than -1 is treated as confirming.
                if (position != -1) {
                    showDialogLoadView();
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
                    paramMap.put("pipeline_name", pipelineName);
                    paramMap.put("pipeline_id", pipeline_id);
                    String itemNames = "";
                    for (PipeNodeInfo item : itemNodeNames) {
                        // Each name is followed by a semicolon, so nodes A and B are sent as
                        // "A;B;".
                        itemNames = itemNames + item.getItem_name() + ";";
                    }
                    paramMap.put("itemNames", itemNames);
                    HttpUtil.callService(mContext, "editPipeline", paramMap, new RequestCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            // The screen reports RESULT_OK and closes only when
                            // HttpUtil.checkResultToast accepts the reply.
                            if (HttpUtil.checkResultToast(mContext, result)) {
                                Toast.makeText(mContext, "编辑流水线成功", Toast.LENGTH_SHORT).show();
                                setResult(RESULT_OK);
                                finish();
                            }
                        }

                        @Override
                        public void onFinished() {
                            super.onFinished();
                            // Clearing the loading view in onFinished removes it whatever the
                            // outcome of the request.
                            removeLoadView();
                        }
                    });
                }
            }
        });
        AlertView alert = builder.create();
        alert.show();
    }

    private void create() {
        // Same flow as saveEditData, but without pipeline_id and posted to addPipeline.
        AlertView.Builder builder = new AlertView.Builder(this).setCancelText("取消").setMessage("确定创建流水线？").setDestructive("确定").setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position != -1) {
                    showDialogLoadView();
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
                    paramMap.put("pipeline_name", pipelineName);
                    String itemNames = "";
                    for (PipeNodeInfo item : itemNodeNames) {
                        itemNames = itemNames + item.getItem_name() + ";";
                    }
                    paramMap.put("itemNames", itemNames);
                    HttpUtil.callService(mContext, "addPipeline", paramMap, new RequestCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            if (HttpUtil.checkResultToast(mContext, result)) {
                                Toast.makeText(mContext, "创建流水线成功", Toast.LENGTH_SHORT).show();
                                setResult(RESULT_OK);
                                finish();
                            }
                        }

                        @Override
                        public void onFinished() {
                            super.onFinished();
                            removeLoadView();
                        }
                    });
                }
            }
        });
        AlertView alert = builder.create();
        alert.show();
    }

    /**
     * 获取流水线名称
     */
    private void loadName() {
        // Fetches a suggested pipeline name for this factory and writes it into both pipelineName
        // and the name field. It leaves the loading view alone, which loadData manages.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("factory_id", mLocalStorage.getString("factory_id", ""));
        HttpUtil.callService(CreatePipelineActivity.this, "getPipelineName", paramMap, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(mContext, result)) {
                    JSONObject jsonObject = JSON.parseObject(result);
                    JSONObject outObj = jsonObject.getJSONObject("out");
                    // The name is read from the reply's out object.
                    pipelineName = outObj.getString("pipeline_name");
                    pipelineNameET.setText(pipelineName);
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    //获取流水子项
    private void loadData() {
        // One loading view covers both requests, and only this request's onFinished removes it.
        showDialogLoadView();
        loadName();
        // Requests the selectable step items without parameters; the reply's out field is a JSON
        // array of PipelineItem.
        HttpUtil.callService(CreatePipelineActivity.this, "getPipelineItem", "", new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(mContext, result)) {
                    JSONObject jsonObject = JSON.parseObject(result);
                    String listStr = jsonObject.getString("out");
                    List<PipelineItem> pipeNodeInfos = JSON.parseArray(listStr, PipelineItem.class);
                    // At most the first three items seed the list, so five returned items give
                    // three rows and two give two.
                    if (pipeNodeInfos.size() > 3) {
                        for (int i = 0; i < 3; i++) {
                            PipeNodeInfo pipeNodeInfo = new PipeNodeInfo();
                            pipeNodeInfo.setItem_name(pipeNodeInfos.get(i).getItem_name());
                            itemNodeNames.add(pipeNodeInfo);
                        }
                    } else {
                        for (int i = 0; i < pipeNodeInfos.size(); i++) {
                            PipeNodeInfo pipeNodeInfo = new PipeNodeInfo();
                            pipeNodeInfo.setItem_name(pipeNodeInfos.get(i).getItem_name());
                            itemNodeNames.add(pipeNodeInfo);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                removeLoadView();
            }
        });
    }

    //数据类
    private class PipeNodeInfo {
        /**
         * Starts as an empty string, so a freshly added row holds "" rather than null until the
         * user types.
         */
        private String item_name;  //流水线子项名称

        public PipeNodeInfo() {
            item_name = "";
        }

        public String getItem_name() {
            return item_name;
        }

        public void setItem_name(String item_name) {
            this.item_name = item_name;
        }

    }

    /**
     * Renders itemNodeNames as numbered editable rows, each bound to its own list entry.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return itemNodeNames.size();
        }

        @Override
        public Object getItem(int position) {
            return itemNodeNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is not reused; every call inflates a new row, so the watcher added below
            // is attached to a new EditText each time.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_new_pipeline_node, parent, false);
            final ViewHolder holder = new ViewHolder(view);
            // The first row hides its top connector line.
            if (position == 0) {
                holder.v_top_line.setVisibility(View.INVISIBLE);
            } else {
                holder.v_top_line.setVisibility(View.VISIBLE);
            }

            // Numbers are two digits, with a leading zero below ten: position 0 shows 01 and
            // position 9 shows 10.
            if (position < 9) {
                holder.tv_num.setText("0" + (position + 1));
            } else {
                holder.tv_num.setText((position + 1) + "");
            }

            final PipeNodeInfo pipeNodeInfo = itemNodeNames.get(position);

            holder.iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteData(position);
                }
            });
            // The text is set before the watcher is attached, so filling the field does not write
            // back into the node.
            holder.et_pipenode_name.setText(pipeNodeInfo.getItem_name());
            holder.et_pipenode_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit stores the trimmed text into the node, keeping the list in step
                    // with what the rows show.
                    String nodeName = holder.et_pipenode_name.getText().toString().trim();
                    pipeNodeInfo.setItem_name(nodeName);
                }
            });

            return view;
        }

        private void deleteData(int position) {
            // At least one node must remain; trying to delete the last one only shows a message.
            if (itemNodeNames.size() == 1) {
                toastShort("至少保留一步操作");
            } else {
                // Removal shifts later nodes down; notifyDataSetChanged redraws the rows so their
                // numbers and delete positions match the list again.
                itemNodeNames.remove(position);
                notifyDataSetChanged();
            }

        }

        private class ViewHolder {
            public View v_top_line;
            public View v_bottom_line;
            public TextView tv_num;
            public EditText et_pipenode_name;
            public ImageView iv_del;

            public ViewHolder(View view) {
                v_top_line = view.findViewById(R.id.v_top_line);
                v_bottom_line = view.findViewById(R.id.v_bottom_line);
                tv_num = (TextView) view.findViewById(R.id.tv_num);
                et_pipenode_name = (EditText) view.findViewById(R.id.et_pipenode_name);
                iv_del = (ImageView) view.findViewById(R.id.iv_del);
            }
        }

    }
}
