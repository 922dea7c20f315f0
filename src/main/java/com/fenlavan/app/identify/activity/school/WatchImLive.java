/*
 * Connects a live-watch screen to a Tencent IM group chat and mirrors chat activity into a
 * ListView. The constructor initializes the SDK singleton, then applies the user listeners, then
 * registers the message listener. That order matters because the later two steps use the
 * TIMManager obtained in the first. The caller then calls loginIm, and its success triggers
 * joinGroup. Incoming group messages and Join/Quit tips become IndetifySchoolMessageEntify rows
 * appended to the caller's list, after which the adapter is notified and the ListView is scrolled
 * to the last row; sendIMMessage posts text to the same group and shows the local echo only after
 * the send succeeds.
 */
package com.fenlavan.app.identify.activity.school;

import android.app.Activity;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenlavan.app.identify.adapter.IndetifySchoolListviewAdapter;
import com.fenlavan.app.identify.entify.IndetifySchoolMessageEntify;
import com.fenlavan.app.identify.entify.VideoPlayEntify;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMGroupEventListener;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;

import java.util.List;

public class WatchImLive {


    private Activity activity;

    private int sdkAppId;

    private VideoPlayEntify videoPlayEntify;

    private IndetifySchoolListviewAdapter indetifySchoolListviewAdapter;

    /**
     * Owned by the caller and shared with the adapter; every append here is followed by
     * notifyDataSetChanged so the adapter picks it up.
     */
    private List<IndetifySchoolMessageEntify> indetifySchoolMessageEntifies;

    private ListView lvMessageIndetifySchool;
    private TextView tvPersonCountIndetify;

    private TIMManager timManager;

    private String tag = "TAGIMLive";

    /**
     * Static so it outlives one instance: each new WatchImLive unregisters the listener left by
     * the previous instance before installing its own, so the TIMManager singleton holds one
     * listener from this class.
     */
    private static TIMMessageListener messageListener;

    /**
     * Cleared while a send is in flight and set again on addElement failure, send error or send
     * success; while it is false, sendIMMessage only shows a toast.
     */
    public boolean messageSendFlag = true;

    /**
     * Nothing is logged in here; loginIm has to be called separately once the object exists.
     */
    public WatchImLive(Activity activity, int sdkAppId, VideoPlayEntify videoPlayEntify, IndetifySchoolListviewAdapter indetifySchoolListviewAdapter, List<IndetifySchoolMessageEntify> indetifySchoolMessageEntifies, ListView lvMessageIndetifySchool, TextView tvPersonCountIndetify) {
        this.activity = activity;
        this.sdkAppId = sdkAppId;
        this.videoPlayEntify = videoPlayEntify;
        this.indetifySchoolListviewAdapter = indetifySchoolListviewAdapter;
        this.indetifySchoolMessageEntifies = indetifySchoolMessageEntifies;
        this.lvMessageIndetifySchool = lvMessageIndetifySchool;
        this.tvPersonCountIndetify = tvPersonCountIndetify;
        initIMSDk();
        initIMUserConfig();
        initMessageListener();
    }

    private void initMessageListener() {
        if (messageListener != null) {
            timManager.removeMessageListener(messageListener);
        }
        messageListener = new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> list) {
                Log.e("qiuqiunile", JSON.toJSONString(list));
                getMessageText(list);
                return false;
            }
        };
        timManager.addMessageListener(messageListener);
    }


    //设用户配置
    private void initIMUserConfig() {
        // Every listener here only logs, except the group event listener, which passes group tips
        // to groupChangeInformation. The config is applied during construction, so it is in place
        // before any loginIm call.
        TIMUserConfig userConfig = new TIMUserConfig()
                .setUserStatusListener(new TIMUserStatusListener() {
                    @Override
                    public void onForceOffline() {
                        Log.i(tag, "onForceOffline");
                    }

                    @Override
                    public void onUserSigExpired() {
                        Log.i(tag, "onUserSigExpired");
                    }
                })
                .setConnectionListener(new TIMConnListener() {
                    @Override
                    public void onConnected() {
                        Log.i(tag, "onConnected");
                    }

                    @Override
                    public void onDisconnected(int i, String s) {
                        Log.i(tag, "onDisconnected");
                    }

                    @Override
                    public void onWifiNeedAuth(String s) {
                        Log.i(tag, "onWifiNeedAuth");
                    }
                })
                .setGroupEventListener(new TIMGroupEventListener() {
                    @Override
                    public void onGroupTipsEvent(TIMGroupTipsElem elem) {
                        Log.i(tag, "onGroupTipsEvent, type: " + elem.getTipsType());
                        groupChangeInformation(elem);
                    }
                })
                .setRefreshListener(new TIMRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.i(tag, "onRefresh");
                    }

                    @Override
                    public void onRefreshConversation(List<TIMConversation> conversations) {
                        Log.i(tag, "onRefreshConversation, conversation size: " + conversations.size());
                    }
                });
        //应用用户配置
        timManager.setUserConfig(userConfig);
    }

    //群内资料变化通知
    private void groupChangeInformation(TIMGroupTipsElem elem) {

        IndetifySchoolMessageEntify indetifySchoolMessageEntify = new IndetifySchoolMessageEntify();
        // The tips type becomes its name through string concatenation, so only Join and Quit add a
        // row and refetch the member count; for example, a Join by user "u1" adds "欢迎 u1 进入直播间".
        if ("Join".equals("" + elem.getTipsType())) {
            indetifySchoolMessageEntify.setMessage("欢迎 " + elem.getOpUser() + " 进入直播间");
            indetifySchoolMessageEntifies.add(indetifySchoolMessageEntify);
            getGroupInformation();
        } else if ("Quit".equals("" + elem.getTipsType())) {
            indetifySchoolMessageEntify.setMessage(elem.getOpUser() + " 退出直播间");
            indetifySchoolMessageEntifies.add(indetifySchoolMessageEntify);
            getGroupInformation();
        }

        // Runs for every tips type, including those that added no row, so the list is redrawn and
        // kept scrolled to the bottom either way.
        indetifySchoolListviewAdapter.notifyDataSetChanged();
        if (indetifySchoolMessageEntifies != null && indetifySchoolMessageEntifies.size() > 0) {
            lvMessageIndetifySchool.setSelection(indetifySchoolMessageEntifies.size() - 1);
        }

    }


    //初始化腾讯IMSDK
    private void initIMSDk() {

        //初始化config对象
        TIMSdkConfig config = new TIMSdkConfig(sdkAppId)
                .enableCrashReport(false)   //崩溃上报
                .enableLogPrint(true)//开发模式
                .setLogLevel(TIMLogLevel.DEBUG)
                .setLogPath(activity.getFilesDir().getPath() + "/justfortest/");

        //初始化IMSDK
        timManager = TIMManager.getInstance();
        // The SDK writes its DEBUG log under the app's private files directory set in the config.
        timManager.init(activity, config);
    }

    private void initImLog() {
    }

    //登录腾讯IM
    public void loginIm() {

        Log.e("videoPlayEntify", videoPlayEntify.getImNickName());

        // ImNickName is the login identifier and ImAutograph the signature; the same nickname
        // labels the user's own sent rows. Joining the group waits for login success, while a
        // failed login is only logged.
        timManager.login(
                videoPlayEntify.getImNickName(),
                videoPlayEntify.getImAutograph(),
                new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        //错误码code和错误描述desc，可用于定位请求失败原因
                        Log.d(tag, "login failed. code: " + code + " errmsg: " + desc);

                    }
                    @Override
                    public void onSuccess() {
                        Log.d(tag, "login succ");
                        joinGroup();
                    }
                });
    }

    //退出腾讯IM
    public void logoutIm() {
        // Only a failure is logged; success triggers nothing further here.
        timManager.logout(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Log.d(tag, "logout failed. code: " + i + " errmsg: " + s);
            }

            @Override
            public void onSuccess() {

            }
        });
    }

    //腾讯IM加群
    public void joinGroup() {
        // Applies to join the entity's group with a fixed reason text; both outcomes are only
        // logged, and the error code is not kept.
        TIMGroupManager.getInstance().applyJoinGroup(videoPlayEntify.getImGroupId(), "some reason", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {

                Log.e(tag, "disconnected");

            }

            @Override
            public void onSuccess() {
                Log.i(tag, "join group");

            }
        });
    }

    //输出消息内容：发送者&发送内容
    private void getMessageText(List<TIMMessage> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String messageStr = "";
                IndetifySchoolMessageEntify indetifySchoolMessageEntify = new IndetifySchoolMessageEntify();
                TIMMessage timMessage = list.get(i);
                TIMConversation msgConversation = timMessage.getConversation();
                // Only messages whose group conversation peer equals the entity's group id are
                // shown; every other message is skipped.
                if (msgConversation == null || msgConversation.getType() != TIMConversationType.Group
                        || !videoPlayEntify.getImGroupId().equals(msgConversation.getPeer())) {
                    continue;
                }
                // Elements are concatenated in order into one row: a face element with index 3
                // followed by the text "hi" gives "^3^hi". Element types other than face and text
                // add nothing.
                for (int j = 0; j < timMessage.getElementCount(); ++j) {
                    TIMElem elem = timMessage.getElement(j);

                    //获取当前元素的类型
                    TIMElemType elemType = elem.getType();

                    Log.d(tag, "elem type: " + elemType.name());
                    if (elemType == TIMElemType.Face) {
                        //表情消息
                        TIMFaceElem timFaceElem = (TIMFaceElem) elem;
                        messageStr += "^" + timFaceElem.getIndex() + "^";
                        Log.e("xxxxxxxxx", timFaceElem.getIndex() + "------xxx------" + timFaceElem.getData());

                    }
                    if (elemType == TIMElemType.Text) {
                        //文本消息
                        TIMTextElem e = (TIMTextElem) elem;
                        Log.e("xxxxxxxxx", e.getText());
                        // The text "love_msg" is shown as "赞一个" instead of the raw text;
                        // sendIMMessage applies the same mapping to its local echo.
                        if ("love_msg".equals(e.getText())) {
                            messageStr = messageStr + "赞一个";
                        } else {
                            messageStr = messageStr + e.getText();
                        }
                    }
                }

                // A message with no face or text element leaves messageStr empty and adds no row;
                // otherwise the sender id followed by " : " fills the nickname field.
                if (messageStr != null && !"".equals(messageStr)) {
                    indetifySchoolMessageEntify.setMessage(messageStr);
                    indetifySchoolMessageEntify.setNickName(timMessage.getSender() + " : ");
                    indetifySchoolMessageEntifies.add(indetifySchoolMessageEntify);
                    // The adapter is notified and the list scrolled once per added message, not
                    // once per batch.
                    indetifySchoolListviewAdapter.notifyDataSetChanged();
                    if (indetifySchoolMessageEntifies != null && indetifySchoolMessageEntifies.size() > 0) {
                        lvMessageIndetifySchool.setSelection(indetifySchoolMessageEntifies.size() - 1);
                    }
                }
            }
        }
    }

    //获取群内人员资料
    public void getGroupInformation() {
        TIMValueCallBack<List<TIMGroupMemberInfo>> cb = new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onError(int code, String desc) {

            }

            @Override
            public void onSuccess(List<TIMGroupMemberInfo> info) {
                // The label is the size of the returned member list, so 12 members gives "12人"; on
                // error the label keeps its previous value.
                tvPersonCountIndetify.setText(info.size() + "人");
            }
        };
        // Called after each Join or Quit tip, so the count is fetched again on every membership
        // change.
        TIMGroupManagerExt.getInstance().getGroupMembers(videoPlayEntify.getImGroupId(), cb);

    }

    //发送IM消息
    public void sendIMMessage(final String messageStr) {

        if (messageSendFlag) {

            // Cleared before the message is built, so a second call made before a callback arrives
            // is rejected with the toast below.
            messageSendFlag = false;

            //构造一条消息
            TIMMessage msg = new TIMMessage();

            //添加文本内容
            TIMTextElem elem = new TIMTextElem();
            elem.setText(messageStr);

            //将elem添加到消息
            if (msg.addElement(elem) != 0) {
                // A nonzero return from addElement means the element was not attached; restoring
                // the flag lets the user try again.
                Log.d(tag, "addElement failed");
                messageSendFlag = true;
                return;
            }

            //发送消息
            TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, videoPlayEntify.getImGroupId());
            // Sent to the group conversation for the entity's group id. No row is added until
            // success, so a failed send leaves the list unchanged.
            conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int code, String desc) {

                    messageSendFlag = true;
                    //错误码code和错误描述desc，可用于定位请求失败原因
                    Log.d(tag, "send message failed. code: " + code + " errmsg: " + desc);

                }

                @Override
                public void onSuccess(TIMMessage msg) {

                    IndetifySchoolMessageEntify indetifySchoolMessageEntify1 = new IndetifySchoolMessageEntify();
                    if ("love_msg".equals(messageStr)) {
                        indetifySchoolMessageEntify1.setMessage("赞一个");
                    } else {
                        indetifySchoolMessageEntify1.setMessage(messageStr);
                    }
                    // The user's own row is labelled with ImNickName, the value used as the login
                    // identifier, just as incoming rows use getSender.
                    indetifySchoolMessageEntify1.setNickName(videoPlayEntify.getImNickName() + " : ");
                    indetifySchoolMessageEntifies.add(indetifySchoolMessageEntify1);
                    indetifySchoolListviewAdapter.notifyDataSetChanged();
                    if (indetifySchoolMessageEntifies != null && indetifySchoolMessageEntifies.size() > 0) {
                        lvMessageIndetifySchool.setSelection(indetifySchoolMessageEntifies.size() - 1);
                    }

                    // The flag is reset last, after the echo row is added, so the next send is
                    // allowed only once this one is shown.
                    messageSendFlag = true;

                }
            });

        } else {

            Toast.makeText(activity, "发言频率过快，请稍后再发言", Toast.LENGTH_LONG).show();
        }
    }

}
