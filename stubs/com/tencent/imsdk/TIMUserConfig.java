// Stand-in for the Tencent IM SDK (3.x) user config. Written for this build.
package com.tencent.imsdk;

/**
 * The listeners of a logged-in user, applied with TIMManager.setUserConfig. The setters chain.
 */
public class TIMUserConfig {

    private TIMConnListener connectionListener;
    private TIMGroupEventListener groupEventListener;
    private TIMRefreshListener refreshListener;

    /** Nothing here forces a user offline or expires a sign, so the listener is not kept. */
    public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
        return this;
    }

    public TIMUserConfig setConnectionListener(TIMConnListener listener) {
        this.connectionListener = listener;
        return this;
    }

    public TIMUserConfig setGroupEventListener(TIMGroupEventListener listener) {
        this.groupEventListener = listener;
        return this;
    }

    public TIMUserConfig setRefreshListener(TIMRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    TIMConnListener getConnectionListener() {
        return connectionListener;
    }

    TIMGroupEventListener getGroupEventListener() {
        return groupEventListener;
    }

    TIMRefreshListener getRefreshListener() {
        return refreshListener;
    }
}
