// Stand-in for the Tencent IM SDK (3.x) extended group manager. Written for this build.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Member queries on the in-process groups kept by TIMGroupManager.
 */
public class TIMGroupManagerExt extends TIMGroupManager {

    private static final TIMGroupManagerExt INSTANCE = new TIMGroupManagerExt();

    private TIMGroupManagerExt() {
    }

    public static TIMGroupManagerExt getInstance() {
        return INSTANCE;
    }

    /**
     * Lists the members of a group the logged-in user has joined; otherwise calls back onError.
     */
    public void getGroupMembers(String groupId, final TIMValueCallBack<List<TIMGroupMemberInfo>> callback) {
        final List<String> members = membersOf(groupId);
        final String user = TIMManager.getInstance().getLoginUser();
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (members == null) {
                    callback.onError(10010, "group not found");
                } else if (user == null || !members.contains(user)) {
                    callback.onError(10007, "not a group member");
                } else {
                    List<TIMGroupMemberInfo> infos = new ArrayList<>();
                    for (int i = 0; i < members.size(); i++) {
                        infos.add(new TIMGroupMemberInfo());
                    }
                    callback.onSuccess(infos);
                }
            }
        });
    }
}
