// Stand-in for the Tencent LiteAV play listener. Written for this build.
package com.tencent.rtmp;

import android.os.Bundle;

/**
 * Gets the player's events (a code and a Bundle with "EVT_MSG") and its network status.
 */
public interface ITXLivePlayListener {

    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
