// Stand-in for the Tencent LiteAV live player. Written for this build.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Plays a live stream into a TXCloudVideoView. No video can be had here, so it keeps neither the
 * config nor the view: it keeps the playing state and reports begin and end events to the listener
 * on the main thread.
 */
public class TXLivePlayer {

    public static final int PLAY_TYPE_LIVE_FLV = 1;

    /** Connected to the stream server. */
    private static final int EVT_CONNECT_SUCC = 2001;
    /** Playing has begun. */
    private static final int EVT_PLAY_BEGIN = 2004;
    /** Playing has ended. */
    private static final int EVT_PLAY_END = 2006;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener listener;
    private String url;
    private boolean playing;

    public TXLivePlayer(Context context) {
    }

    public void setConfig(TXLivePlayConfig config) {
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public void setPlayerView(TXCloudVideoView view) {
    }

    /**
     * Starts playing. Returns 0, -1 for a missing address and -2 for an unknown play type.
     */
    public int startPlay(String url, int type) {
        if (url == null || url.trim().length() == 0) {
            return -1;
        }
        if (type != PLAY_TYPE_LIVE_FLV) {
            return -2;
        }
        this.url = url.trim();
        playing = true;
        report(EVT_CONNECT_SUCC, "connected to " + this.url);
        report(EVT_PLAY_BEGIN, "play begin");
        return 0;
    }

    /**
     * Stops playing.
     */
    public int stopPlay(boolean clearLastFrame) {
        if (playing) {
            playing = false;
            report(EVT_PLAY_END, "play end");
        }
        return 0;
    }

    private void report(final int event, String message) {
        final ITXLivePlayListener target = listener;
        if (target == null) {
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putString("EVT_MSG", message);
        bundle.putLong("EVT_TIME", System.currentTimeMillis());
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onPlayEvent(event, bundle);
            }
        });
    }
}
