// Stand-in for the Tencent IM SDK (3.x) group manager. Written for this build.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Groups of the in-process IM service, kept in a static map from group id to member ids. Joining
 * records the logged-in user and sends a Join tip to the group event listener.
 */
public class TIMGroupManager {

    private static final TIMGroupManager INSTANCE = new TIMGroupManager();
    private static final Map<String, Set<String>> GROUPS = new HashMap<>();

    protected TIMGroupManager() {
    }

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    public void applyJoinGroup(final String groupId, String reason, final TIMCallBack callback) {
        final String user = TIMManager.getInstance().getLoginUser();
        if (user == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(6014, "not logged in");
                    }
                }
            });
            return;
        }
        if (groupId == null || groupId.length() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(10015, "invalid group id");
                    }
                }
            });
            return;
        }
        final boolean added;
        synchronized (GROUPS) {
            Set<String> members = GROUPS.get(groupId);
            if (members == null) {
                members = new LinkedHashSet<>();
                GROUPS.put(groupId, members);
            }
            added = members.add(user);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
                if (added) {
                    TIMManager.getInstance().deliverTips(new TIMGroupTipsElem(TIMGroupTipsType.Join, user));
                }
            }
        });
    }

    /**
     * The member ids of a group in joining order, or null when nobody has joined it.
     */
    protected static List<String> membersOf(String groupId) {
        synchronized (GROUPS) {
            Set<String> members = GROUPS.get(groupId);
            return members == null ? null : new ArrayList<>(members);
        }
    }

    protected static void post(Runnable runnable) {
        TIMManager.post(runnable);
    }
}
