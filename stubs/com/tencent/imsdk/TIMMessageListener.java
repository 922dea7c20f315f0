// Stand-in for the Tencent IM SDK (3.x) new-message listener. Written for this build.
package com.tencent.imsdk;

import java.util.List;

/**
 * Gets new messages on the main thread. Returning true consumes them, so listeners added later
 * do not get them; false passes them on.
 */
public interface TIMMessageListener {

    boolean onNewMessages(List<TIMMessage> list);
}
