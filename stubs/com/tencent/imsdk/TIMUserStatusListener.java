// Stand-in for the Tencent IM SDK (3.x) user status listener. Written for this build.
package com.tencent.imsdk;

/**
 * Told when the user is forced offline or the user signature expires. The in-process stand-in
 * never does either.
 */
public interface TIMUserStatusListener {

    void onForceOffline();

    void onUserSigExpired();
}
