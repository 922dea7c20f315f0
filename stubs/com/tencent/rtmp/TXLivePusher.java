// Stand-in for the Tencent LiteAV live pusher. Written for this build.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Pushes camera video (or audio only) to an RTMP address. No camera or network can be had here,
 * so it keeps the state and reports begin and stop events to the listener on the main thread.
 */
public class TXLivePusher {

    /** Connected to the push server. */
    private static final int EVT_CONNECT_SUCC = 1001;
    /** Pushing has begun. */
    private static final int EVT_PUSH_BEGIN = 1002;
    /** The camera preview is open. */
    private static final int EVT_OPEN_CAMERA_SUCC = 1003;
    /** Pushing has stopped (a code of this stand-in). */
    private static final int EVT_PUSH_STOP = 1099;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TXLivePushConfig config = new TXLivePushConfig();
    private ITXLivePushListener listener;
    private String url;
    private boolean pushing;

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    /**
     * Starts pushing to an rtmp:// address. Returns 0, or -5 for a missing or non-RTMP address.
     */
    public int startPusher(String url) {
        if (url == null || !url.trim().toLowerCase().startsWith("rtmp://")) {
            return -5;
        }
        this.url = url.trim();
        pushing = true;
        report(EVT_CONNECT_SUCC, "connected to " + this.url);
        report(EVT_PUSH_BEGIN, config.pureAudioPush ? "audio push begin" : "push begin");
        return 0;
    }

    public void stopPusher() {
        if (pushing) {
            pushing = false;
            report(EVT_PUSH_STOP, "push stopped");
        }
    }

    /** Nothing is sent here, so pausing and resuming change nothing. */
    public void pausePusher() {
    }

    public void resumePusher() {
    }

    public void startCameraPreview(TXCloudVideoView view) {
        if (view != null && !config.pureAudioPush) {
            report(EVT_OPEN_CAMERA_SUCC, "camera opened");
        }
    }

    /** There is no camera here, so closing the preview or switching the camera does nothing. */
    public void stopCameraPreview(boolean clearLastFrame) {
    }

    public void switchCamera() {
    }

    /**
     * Checks the beauty, whitening and ruddy levels (0 to 9): returns false when one is out of range.
     * No picture is filtered here.
     */
    public boolean setBeautyFilter(int style, int beautyLevel, int whiteningLevel, int ruddyLevel) {
        return inRange(beautyLevel) && inRange(whiteningLevel) && inRange(ruddyLevel);
    }

    private static boolean inRange(int level) {
        return level >= 0 && level <= 9;
    }

    /**
     * Posts an event to the listener set now, so an event reported before setPushListener(null)
     * still arrives.
     */
    private void report(final int event, String message) {
        final ITXLivePushListener target = listener;
        if (target == null) {
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putString("EVT_MSG", message);
        bundle.putLong("EVT_TIME", System.currentTimeMillis());
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onPushEvent(event, bundle);
            }
        });
    }
}
