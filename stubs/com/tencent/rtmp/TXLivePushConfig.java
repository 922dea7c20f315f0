// Stand-in for the Tencent LiteAV push config. Written for this build.
package com.tencent.rtmp;

import android.graphics.Bitmap;

/**
 * Push settings. The setters keep their values; TXLivePusher reads the audio-only switch.
 */
public class TXLivePushConfig {

    boolean autoAdjustBitrate = true;
    boolean nearestIP;
    int hardwareAcceleration;
    int videoFPS = 20;
    int pauseTime = 300;
    int pauseFps = 5;
    Bitmap pauseImg;
    int pauseFlag;
    boolean pureAudioPush;

    public void setAutoAdjustBitrate(boolean enable) {
        this.autoAdjustBitrate = enable;
    }

    public void enableNearestIP(boolean enable) {
        this.nearestIP = enable;
    }

    public void setHardwareAcceleration(int mode) {
        this.hardwareAcceleration = mode;
    }

    public void setVideoFPS(int fps) {
        this.videoFPS = fps;
    }

    /**
     * How long (seconds) and at what frame rate the pause image is sent while paused.
     */
    public void setPauseImg(int time, int fps) {
        this.pauseTime = time;
        this.pauseFps = fps;
    }

    public void setPauseImg(Bitmap bitmap) {
        this.pauseImg = bitmap;
    }

    public void setPauseFlag(int flag) {
        this.pauseFlag = flag;
    }

    public void enablePureAudioPush(boolean enable) {
        this.pureAudioPush = enable;
    }
}
