// Stand-in for the Tencent IM SDK (3.x) group member info. Written for this build.
package com.tencent.imsdk;

/**
 * One member of a group: the member's user id.
 */
public class TIMGroupMemberInfo {

    private final String user;

    public TIMGroupMemberInfo(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }
}
