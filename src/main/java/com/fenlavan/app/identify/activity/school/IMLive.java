/*
 * Runs the host side of a live-room chat on the Tencent IM SDK. The constructor initializes the
 * SDK, installs the user config and registers one message listener, in that order, all against the
 * shared timManager. loginIm logs in with the room's IM name and signature from LiveRoomEntify,
 * joins the room group on success, then fetches the member list to show the head count; logoutIm
 * removes the listener and logs out. Incoming group messages and join or quit tips become
 * IndetifySchoolMessageEntify rows appended to the caller's list, after which the adapter is
 * notified and the ListView scrolls to the newest row.
 */
package com.fenlavan.app.identify.activity.school;

import android.app.Activity;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlavan.app.identify.adapter.IndetifySchoolListviewAdapter;
import com.fenlavan.app.identify.entify.IndetifySchoolMessageEntify;
import com.fenlavan.app.identify.entify.LiveRoomEntify;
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

/**
 * 主播端直播间聊天：登录腾讯IM、加入直播间的群，把观众消息和进出提示加入消息列表，并显示观看人数。
 * 与观众端 WatchImLive 对应，直播间信息来自 LiveRoomEntify。
 */
public class IMLive {

    /**
     * Used as the SDK context and to locate the log directory.
     */
    private Activity activity;

    private int sdkAppId;

    private LiveRoomEntify liveRoomEntify;

    private IndetifySchoolListviewAdapter indetifySchoolListviewAdapter;

    /**
     * addMessage appends here and then notifies indetifySchoolListviewAdapter, so this should be
     * the same list that adapter displays.
     */
    private List<IndetifySchoolMessageEntify> indetifySchoolMessageEntifies;

    private ListView lvMessageIndetifySchool;
    private TextView tvPersonCountIndetify;

    /**
     * Set by initIMSDk; every other method here dereferences it.
     */
    private TIMManager timManager;

    /**
     * Kept in a field so the same instance can be removed in loginIm and logoutIm.
     */
    private TIMMessageListener messageListener;

    private String tag = "TAGIMLive";

    public IMLive(Activity activity, int sdkAppId, LiveRoomEntify liveRoomEntify, IndetifySchoolListviewAdapter indetifySchoolListviewAdapter, List<IndetifySchoolMessageEntify> indetifySchoolMessageEntifies, ListView lvMessageIndetifySchool, TextView tvPersonCountIndetify) {
        this.activity = activity;
        this.sdkAppId = sdkAppId;
        this.liveRoomEntify = liveRoomEntify;
        this.indetifySchoolListviewAdapter = indetifySchoolListviewAdapter;
        this.indetifySchoolMessageEntifies = indetifySchoolMessageEntifies;
        this.lvMessageIndetifySchool = lvMessageIndetifySchool;
        this.tvPersonCountIndetify = tvPersonCountIndetify;
        // initIMSDk 先赋值 timManager，后两步依赖它
        initIMSDk();
        initIMUserConfig();
        initMessageListener();
    }

    //初始化腾讯IMSDK
    private void initIMSDk() {
        // Logs at debug level into an imlog folder under the app's files directory, with SDK crash
        // reporting turned off.
        TIMSdkConfig config = new TIMSdkConfig(sdkAppId)
                .enableCrashReport(false)
                .enableLogPrint(true)
                .setLogLevel(TIMLogLevel.DEBUG)
                .setLogPath(activity.getFilesDir().getPath() + "/imlog/");
        timManager = TIMManager.getInstance();
        timManager.init(activity, config);
    }

    //设用户配置
    private void initIMUserConfig() {
        // Only the group-tips listener does real work; the status, connection and refresh
        // callbacks just log.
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
                        Log.i(tag, "onRefreshConversation");
                    }
                });
        // Applied in the constructor, so it is in place before loginIm runs.
        timManager.setUserConfig(userConfig);
    }

    private void initMessageListener() {
        messageListener = new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> list) {
                getMessageText(list);
                return false;
            }
        };
        timManager.addMessageListener(messageListener);
    }

    //登录腾讯IM，成功后加入直播间的群
    public void loginIm() {
        // Removing before adding keeps exactly one registration, even though the constructor
        // already added it and loginIm may run more than once.
        timManager.removeMessageListener(messageListener);
        timManager.addMessageListener(messageListener);
        // A failed login only logs in onError; no group is joined and no count is shown in that
        // case.
        timManager.login(
                liveRoomEntify.getImNickName(),
                liveRoomEntify.getImAutograph(),
                new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        Log.d(tag, "login failed. code: " + code + " errmsg: " + desc);
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(tag, "login succ");
                        // Joining happens only after a successful login.
                        joinGroup();
                    }
                });
    }

    //退出腾讯IM
    public void logoutIm() {
        // Removed first so no message arriving during or after logout reaches the list; a later
        // loginIm registers it again.
        timManager.removeMessageListener(messageListener);
        timManager.logout(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Log.d(tag, "logout failed. code: " + i + " errmsg: " + s);
            }

            @Override
            public void onSuccess() {
                Log.d(tag, "logout succ");
            }
        });
    }

    //加入直播间的群，再刷新人数
    private void joinGroup() {
        // The join reason text is fixed, and both outcomes go on to refresh the member count.
        TIMGroupManager.getInstance().applyJoinGroup(liveRoomEntify.getImGroupId(), "live host", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e(tag, "join group failed. code: " + code + " errmsg: " + desc);
                // 主播通常已在自己的群里，仍然刷新人数
                getGroupInformation();
            }

            @Override
            public void onSuccess() {
                Log.i(tag, "join group");
                getGroupInformation();
            }
        });
    }

    //群成员进出提示
    private void groupChangeInformation(TIMGroupTipsElem elem) {
        IndetifySchoolMessageEntify entify = new IndetifySchoolMessageEntify();
        // The tips type is compared by its string form; only "Join" and "Quit" produce a row and
        // refresh the count, and every other tips type returns early.
        String tipsType = "" + elem.getTipsType();
        if ("Join".equals(tipsType)) {
            // An empty nickname makes the row show only the system text; for example, a join by
            // user u1 reads 欢迎 u1 进入直播间.
            entify.setNickName("");
            entify.setMessage("欢迎 " + elem.getOpUser() + " 进入直播间");
        } else if ("Quit".equals(tipsType)) {
            entify.setNickName("");
            entify.setMessage(elem.getOpUser() + " 退出直播间");
        } else {
            return;
        }
        addMessage(entify);
        // The member count is fetched again after each entry or exit.
        getGroupInformation();
    }

    //消息内容：表情记作 ^序号^，"love_msg" 显示为 赞一个
    private void getMessageText(List<TIMMessage> list) {
        // A null batch is ignored.
        if (list == null) {
            return;
        }
        for (TIMMessage timMessage : list) {
            TIMConversation msgConversation = timMessage.getConversation();
            // Only group messages whose peer is this room's group id are shown, and all other
            // conversations are skipped; getImGroupId must be non-null here.
            if (msgConversation == null || msgConversation.getType() != TIMConversationType.Group
                    || !liveRoomEntify.getImGroupId().equals(msgConversation.getPeer())) {
                continue;
            }
            String messageStr = "";
            // Elements are joined in order: a face becomes ^index^, text is appended, and other
            // element types add nothing. Example: face 3 followed by text hi gives ^3^hi, and the
            // exact text love_msg becomes 赞一个.
            for (int j = 0; j < timMessage.getElementCount(); ++j) {
                TIMElem elem = timMessage.getElement(j);
                TIMElemType elemType = elem.getType();
                if (elemType == TIMElemType.Face) {
                    messageStr += "^" + ((TIMFaceElem) elem).getIndex() + "^";
                } else if (elemType == TIMElemType.Text) {
                    String text = ((TIMTextElem) elem).getText();
                    messageStr += "love_msg".equals(text) ? "赞一个" : text;
                }
            }
            // A message made only of non-face, non-text elements yields an empty string and is
            // dropped.
            if (!"".equals(messageStr)) {
                IndetifySchoolMessageEntify entify = new IndetifySchoolMessageEntify();
                entify.setMessage(messageStr);
                // The sender id with a colon suffix serves as the row's nickname.
                entify.setNickName(timMessage.getSender() + " : ");
                addMessage(entify);
            }
        }
    }

    private void addMessage(IndetifySchoolMessageEntify entify) {
        indetifySchoolMessageEntifies.add(entify);
        indetifySchoolListviewAdapter.notifyDataSetChanged();
        // Selecting the last index scrolls the ListView to the row just added.
        lvMessageIndetifySchool.setSelection(indetifySchoolMessageEntifies.size() - 1);
    }

    //群成员人数
    private void getGroupInformation() {
        // The whole member list is fetched only to count it; with 12 members the label reads 12人.
        // On error the previous label stays unchanged.
        TIMGroupManagerExt.getInstance().getGroupMembers(liveRoomEntify.getImGroupId(), new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onError(int code, String desc) {
                Log.d(tag, "getGroupMembers failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess(List<TIMGroupMemberInfo> info) {
                tvPersonCountIndetify.setText(info.size() + "人");
            }
        });
    }
}
