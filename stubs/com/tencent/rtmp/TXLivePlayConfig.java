// Stand-in for the Tencent LiteAV play config. Written for this build.
package com.tencent.rtmp;

/**
 * Player cache settings. No stream is played here, so the values are not kept.
 */
public class TXLivePlayConfig {

    public void setAutoAdjustCacheTime(boolean enable) {
    }

    public void setMinAutoAdjustCacheTime(float seconds) {
    }

    public void setMaxAutoAdjustCacheTime(float seconds) {
    }
}
