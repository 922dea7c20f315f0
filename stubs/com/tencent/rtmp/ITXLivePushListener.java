// Stand-in for the Tencent LiteAV push listener. Written for this build.
package com.tencent.rtmp;

import android.os.Bundle;

/**
 * Gets the pusher's events (a code and a Bundle with "EVT_MSG") and its network status.
 */
public interface ITXLivePushListener {

    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
