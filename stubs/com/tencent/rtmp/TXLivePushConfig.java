// Stand-in for the Tencent LiteAV push config. Written for this build.
package com.tencent.rtmp;

import android.graphics.Bitmap;

/**
 * Push settings. TXLivePusher reads the audio-only switch; nothing is sent here, so the other
 * settings are not kept.
 */
public class TXLivePushConfig {

    boolean pureAudioPush;

    public void setAutoAdjustBitrate(boolean enable) {
    }

    public void enableNearestIP(boolean enable) {
    }

    public void setHardwareAcceleration(int mode) {
    }

    public void setVideoFPS(int fps) {
    }

    /**
     * How long (seconds) and at what frame rate the pause image is sent while paused.
     */
    public void setPauseImg(int time, int fps) {
    }

    public void setPauseImg(Bitmap bitmap) {
    }

    public void setPauseFlag(int flag) {
    }

    public void enablePureAudioPush(boolean enable) {
        this.pureAudioPush = enable;
    }
}
