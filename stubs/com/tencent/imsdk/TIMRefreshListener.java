// Stand-in for the Tencent IM SDK (3.x) refresh listener. Written for this build.
package com.tencent.imsdk;

import java.util.List;

/**
 * Told when the local conversation data is refreshed after login.
 */
public interface TIMRefreshListener {

    void onRefresh();

    void onRefreshConversation(List<TIMConversation> conversations);
}
