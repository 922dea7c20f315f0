// Stand-in for the Tencent LiteAV video view. Written for this build.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view a camera preview or a played stream is shown in. No video can be had here, so it is a
 * plain black FrameLayout that keeps its lifecycle state.
 */
public class TXCloudVideoView extends FrameLayout {

    private boolean paused;
    private boolean destroyed;

    public TXCloudVideoView(Context context) {
        this(context, null);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        destroyed = false;
    }

    /**
     * Releases the rendering; the view can be given to a player again afterwards.
     */
    public void onDestroy() {
        destroyed = true;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
