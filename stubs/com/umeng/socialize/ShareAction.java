package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for the Umeng share SDK's ShareAction (6.x builder): collects title, text, link and image
 * for one platform. share() sends nothing anywhere; it logs the content and reports the outcome to
 * the callback on the main thread: onResult for the platform, or onError when no platform or no
 * content was given.
 */
public class ShareAction {

    private static final String TAG = "ShareAction";

    private final Activity activity;
    private String title;
    private String text;
    private String targetUrl;
    private UMImage media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        final SHARE_MEDIA target = platform;
        final UMShareListener listener = callback;
        final Throwable error;
        if (target == null) {
            error = new IllegalStateException("no share platform set");
        } else if (title == null && text == null && targetUrl == null && media == null) {
            error = new IllegalStateException("nothing to share");
        } else {
            error = null;
            Log.i(TAG, "share to " + target + " from " + activity.getClass().getSimpleName()
                    + ": title=" + title + ", text=" + text + ", url=" + targetUrl + ", image=" + media);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (error == null) {
                    listener.onResult(target);
                } else {
                    listener.onError(target, error);
                }
            }
        });
    }
}
