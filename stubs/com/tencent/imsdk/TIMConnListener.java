// Stand-in for the Tencent IM SDK (3.x) connection listener. Written for this build.
package com.tencent.imsdk;

/**
 * Told about the link to the IM service. The stand-in is in-process, so it reports onConnected
 * on every login.
 */
public interface TIMConnListener {

    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
