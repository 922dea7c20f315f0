/*
 * Builds ready-made view animations: an endless spin, a vertical grow or shrink anchored at the
 * bottom edge, and a downward slide by half the view's height. Each call returns a new object with
 * the given duration in milliseconds, which the caller then starts on a view.
 */
package com.fenlavan.app.identify.util;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimUtil {
    public static Animation infiniteRotate(long duration) {
        // A pivot of 0.5f relative to self is the view's center, so the view spins in place; a
        // repeat count of -1 keeps it running until cancelled.
        Animation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        animation.setDuration(duration);
        animation.setRepeatCount(-1);
        return animation;
    }

    public static Animation zoomInY(long duration) {
        // The Y scale runs from 0 to 1 with the pivot at 1.0f of the view's height, so the view
        // grows upward from its bottom edge; the overshoot interpolator briefly passes full size
        // before settling. zoomOutY runs the same path in reverse.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        scaleAnimation.setDuration(duration);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        return scaleAnimation;
    }

    public static Animation zoomOutY(long duration) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 1, 0, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        scaleAnimation.setDuration(duration);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        return scaleAnimation;
    }

    public static TranslateAnimation moveY(long duration) {
        // Only the last value is nonzero, so the view moves from its place down by half its own
        // height: a view 200 pixels tall ends 100 pixels lower.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f);
        translateAnimation.setDuration(duration);
        translateAnimation.setInterpolator(new LinearInterpolator());
        return translateAnimation;
    }
}
