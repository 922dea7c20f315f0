/*
 * Lets the user pick one more pipeline item to insert into an order, then posts it to the server.
 * On start it snapshots the incoming item ids as a baseline, fetches every pipeline item, and
 * draws the items as rows of six node icons, marking ids that are in the working list itemIds.
 * Tapping a node resets itemIds to the baseline plus that one node's id and redraws, so only one
 * new node is picked at a time; the reset control restores the baseline. Confirming checks the
 * pick, asks for confirmation, sends addOrderNodeItem and, on a good result, finishes with
 * RESULT_OK.
 */
package com.fenlavan.app.identify.activity.order;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.PipelineItem;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.library.FancyButton;
import com.fenlavan.app.library.SuperTextView;
import com.fenlavan.app.library.alertview.AlertView;
import com.fenlavan.app.library.alertview.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/*
 * 添加节点
 */
@ContentView(R.layout.activity_addpipeline_node)
public class AddPipelineNodeActivity extends BaseActivity {
   @ViewInject(R.id.pipelineNameTV)
   TextView pipelineNameTV;
   @ViewInject(R.id.backoutSTV)
   SuperTextView backoutSTV;
   @ViewInject(R.id.resetSTV)
   SuperTextView resetSTV;
   @ViewInject(R.id.nodeOprLayout)
   LinearLayout nodeOprLayout;
   @ViewInject(R.id.nodeLayout)
   LinearLayout nodeLayout;
   @ViewInject(R.id.cfmBtn)
   FancyButton cfmBtn;
   /**
    * Working set of ids drawn as selected: the baseline ids from the intent plus, after a tap, the
    * one picked id. Handlers clear and refill it in place.
    */
   private ArrayList<String> itemIds;
   /**
    * Snapshot of the ids passed in, taken in loadDate before any tap; every reset and every tap
    * rebuilds itemIds from it.
    */
   private List<String> beginItemIdList;
   private List<PipelineItem> itemList;
   /**
    * Full item list from the server that every redraw uses; each handler passes this list to
    * initView.
    */
   private List<PipelineItem> selectItemList;
   private String selectItemName;
   /**
    * Id of the node picked by tap; an empty string means nothing is picked, which create()
    * rejects.
    */
   private String selectItemId = "";
   private boolean isAdd = false;
   private String order_id;
   /**
    * Passed through unchanged as seq_no in the addOrderNodeItem request.
    */
   private int seq_no;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      initStatusBar(this, R.color.theme_white, true);
      initHeader("添加节点", false);
      // The intent must carry extras holding itemIds, order_id and seq_no before anything else
      // runs.
      itemIds = getIntent().getExtras().getStringArrayList("itemIds");
      order_id = getIntent().getExtras().getString("order_id");
      seq_no = getIntent().getExtras().getInt("seq_no");
      // Takes the baseline snapshot and starts the item fetch; the grid is drawn only once that
      // request passes its result check.
      loadDate();
      backoutSTV.setVisibility(View.GONE);
      backoutSTV.setOnClickListener(new android.view.View.OnClickListener() {
         @Override
         public void onClick(android.view.View v) {
            selectItemName = "";
            selectItemId = "";
            // Drops the tapped pick from both the selection fields and the working id set, then
            // redraws so each node shows its baseline state.
            itemIds.clear();
            itemIds.addAll(beginItemIdList);   //初始化itemIds
            initView(selectItemList);
         }
      });
      resetSTV.setOnClickListener(new android.view.View.OnClickListener() {
         @Override
         public void onClick(android.view.View v) {
            selectItemName = "";
            selectItemId = "";
            itemIds.clear();
            itemIds.addAll(beginItemIdList);   //初始化itemIds
            initView(selectItemList);
         }
      });
      cfmBtn.setOnClickListener(new android.view.View.OnClickListener() {
         @Override
         public void onClick(View v) {
            create();
         }
      });
   }

   /**
    * Rejects an empty pick or one that is already among the baseline ids; otherwise it asks for
    * confirmation and posts the new node. isAdd ends true only when selectItemId matches a
    * baseline id. For example, with baseline [a, b], picking b breaks with isAdd true, while
    * picking c leaves it false and goes on to the dialog.
    */
   private void create() {
      for (int i = 0; i < beginItemIdList.size(); i++) {
         isAdd = false;
         if (beginItemIdList.get(i).equals(selectItemId)) {
            isAdd = true;
            break;
         }
      }
      if ("".equals(selectItemId) || isAdd) {
         toast("添加节点不能为空！");
      } else {
         AlertView.Builder aBuilder = new AlertView.Builder(this)
                 .setCancelText("取消").setMessage("确认添加" + selectItemName + "该节点吗？").setDestructive("确定")
                 .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                       // -1 is the cancel button
                       if (position != -1) {
                          showDialogLoadView();
                          // Order id, chosen item id and position are sent together to
                          // addOrderNodeItem.
                          Map<String, Object> params = new HashMap<String, Object>();
                          params.put("order_id", order_id);
                          params.put("item_id", selectItemId);
                          params.put("seq_no", seq_no);

                          showLoadView("正在添加");
                          HttpUtil.callService(AddPipelineNodeActivity.this,
                                  "addOrderNodeItem", params, new RequestCallBack() {
                                     @Override
                                     public void onSuccess(String result) {
                                        super.onSuccess(result);
                                        if (HttpUtil
                                                .checkResultToast(AddPipelineNodeActivity.this, result)) {
                                           // Only a result that passes checkResultToast ends the
                                           // screen, and RESULT_OK lets the caller reload;
                                           // otherwise the screen stays open for another try.
                                           setResult(RESULT_OK);
                                           finish();
                                        }
                                     }

                                     @Override
                                     public void onFinished() {
                                        super.onFinished();
                                        // Removes the loading view shown before the request.
                                        removeLoadView();
                                     }
                                  });
                       }
                    }
                 });
         aBuilder.create().show();
      }
   }

   /**
    * 加载数据
    */
   private void loadDate() {
      itemList = new ArrayList<>();
      selectItemList = new ArrayList<>();
      beginItemIdList = new ArrayList<>();
      // Copies the incoming ids before any tap can add to itemIds, so the baseline stays the
      // original set.
      beginItemIdList.addAll(itemIds);
      showDialogLoadView();
      HttpUtil.callService(this, "getPipelineItem", "", new RequestCallBack() {
         @Override
         public void onSuccess(String result) {
            super.onSuccess(result);
            if (HttpUtil.checkResultToast(mContext, result)) {
               JSONObject obj = JSON.parseObject(result);
               // The response's out field holds the JSON array of all pipeline items.
               itemList = JSON.parseArray(obj.getString("out"), PipelineItem.class);//查找出全部节点
               selectItemList.addAll(itemList);
               initView(selectItemList);
            }
         }

         @Override
         public void onFinished() {
            super.onFinished();
            removeLoadView();
         }
      });
   }

   /**
    * 初始化view
    */
   private void initView(List<PipelineItem> list) {
      // Rebuilds the grid from scratch on every call, so each tap or reset throws away and
      // recreates all node views.
      nodeLayout.removeAllViews();
      LinearLayout.LayoutParams nodeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
      // Each node cell gets zero width with weight 1 and a fixed 50dp height, so the nodes in a
      // row share its width equally.
      nodeLayoutParams.width = 0;
      nodeLayoutParams.weight = 1;
      nodeLayoutParams.height = DensityUtil.dip2px(50);

      RelativeLayout.LayoutParams nodeTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

      // The row label also takes weight 1, so it and up to six nodes fill the row's weight sum of
      // 7.
      LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
      textLayoutParams.width = 0;
      textLayoutParams.weight = 1;
      textLayoutParams.topMargin = DensityUtil.dip2px(3);

      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
      layoutParams.height = DensityUtil.dip2px(50);
      LinearLayout linearLayout = null;

      int lineNo = 0;
      for (int i = 0; i < list.size(); i++) {
         final PipelineItem item = list.get(i);
         // A new row starts at every sixth item (i = 0, 6, 12, ...) and begins with a range label.
         // With 14 items the labels read 1-6, 7-12 and 13-14, because 6 * 3 = 18 exceeds 14 and is
         // clamped to the list size.
         if (i % 6 == 0) {
            lineNo++;
            linearLayout = new LinearLayout(this);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setWeightSum(7);
            nodeLayout.addView(linearLayout);
            TextView textTV = new TextView(this);
            textTV.setLayoutParams(textLayoutParams);
            textTV.setGravity(Gravity.CENTER_HORIZONTAL);
            int text = 6 * lineNo;
            if (6 * lineNo > list.size()) {
               text = list.size();
            }
            textTV.setText((i + 1) + "-" + text);
            textTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textTV.setTextColor(ContextCompat.getColor(this, R.color.label_text));
            linearLayout.addView(textTV);
         }

         RelativeLayout nodeTextLayout = new RelativeLayout(this);
         nodeTextLayout.setLayoutParams(nodeLayoutParams);
         // Nodes go into the row opened by the latest i % 6 == 0 step, which runs at i = 0, so
         // linearLayout is set before its first use.
         linearLayout.addView(nodeTextLayout);

         View nodeView = LayoutInflater.from(this).inflate(R.layout.view_node,
                 null);
         nodeTextLayout.addView(nodeView);
         ImageView nodeIV = (ImageView) nodeView.findViewById(R.id.nodeIV);
         TextView nodeTV = (TextView) nodeView.findViewById(R.id.nodeTV);
         nodeIV.setClickable(false);
         nodeTV.setText(item.getItem_name());
         // A node whose id is in itemIds gets the node_sel image and is marked not clickable;
         // otherwise it gets node_del and is marked clickable. The loop stops at the first match,
         // so node_del set for earlier non-matching ids is overwritten.
         for (int j = 0; j < itemIds.size(); j++) {
            if (itemIds.get(j).equals(item.getItem_id())) {
               if (!"".equals(selectItemId) && selectItemId.equals(item.getItem_id())) {
                  nodeIV.setBackgroundResource(R.drawable.node_sel);
               } else {
                  nodeIV.setBackgroundResource(R.drawable.node_sel);
               }
               nodeIV.setClickable(false);
               break;
            } else {
               nodeIV.setBackgroundResource(R.drawable.node_del);
               nodeIV.setClickable(true);
            }
         }

         nodeIV.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
               // Each tap rebuilds itemIds as the baseline plus just this id, so a new tap
               // replaces the previous pick rather than adding to it. With baseline [a, b],
               // tapping c gives [a, b, c], and tapping d afterwards gives [a, b, d].
               itemIds.clear();
               selectItemName = "";
               itemIds.addAll(beginItemIdList);   //初始化itemIds

               selectItemId = item.getItem_id();
               selectItemName = item.getItem_name();
               itemIds.add(selectItemId);
               initView(selectItemList);
            }
         });
         // The left connector is hidden on the first node of a row. The right connector is hidden
         // on the sixth node of a row or on the last item overall, so a short final row ends
         // without a trailing line.
         View rightLineView = (View) nodeView.findViewById(R.id.rightLineView);
         View leftLineView = (View) nodeView.findViewById(R.id.leftLineView);
         if (i % 6 == 0) {
            leftLineView.setVisibility(View.INVISIBLE);
         } else {
            leftLineView.setVisibility(View.VISIBLE);
         }
         if (i % 6 == 5) {
            rightLineView.setVisibility(View.INVISIBLE);
         } else if (i == selectItemList.size() - 1) {
            rightLineView.setVisibility(View.INVISIBLE);
         } else {
            rightLineView.setVisibility(View.VISIBLE);
         }
      }
   }
}
