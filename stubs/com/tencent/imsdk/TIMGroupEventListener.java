// Stand-in for the Tencent IM SDK (3.x) group event listener. Written for this build.
package com.tencent.imsdk;

/**
 * Gets group tips (a member joined or quit) of the groups the logged-in user is in.
 */
public interface TIMGroupEventListener {

    void onGroupTipsEvent(TIMGroupTipsElem elem);
}
