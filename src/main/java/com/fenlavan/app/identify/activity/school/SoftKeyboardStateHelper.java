/*
 * Detects the soft keyboard opening and closing from layout changes of a root view. The
 * constructor registers the helper as a global layout listener. Each layout pass compares the
 * visible window frame with the root height and notifies the registered listeners only when the
 * open state flips.
 */
package com.fenlavan.app.identify.activity.school;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * 监听软键盘的打开和关闭：根视图可见区域比根视图高度少了一大截（超过 1/4）即认为键盘打开
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> listeners = new LinkedList<>();
    private final View activityRootView;
    private boolean isSoftKeyboardOpened;

    public SoftKeyboardStateHelper(View activityRootView) {
        this.activityRootView = activityRootView;
        this.isSoftKeyboardOpened = false;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(r);
        int rootHeight = activityRootView.getRootView().getHeight();
        // heightDiff is the part of the root not inside the visible frame. Example: a root of 1920
        // and a visible frame of 1100 give 820, which is above 480, so it counts as open and
        // listeners receive 820.
        int heightDiff = rootHeight - (r.bottom - r.top);
        // A root height of 0, as before the first layout, never counts as open.
        boolean opened = rootHeight > 0 && heightDiff > rootHeight / 4;
        if (!isSoftKeyboardOpened && opened) {
            isSoftKeyboardOpened = true;
            // Listeners are notified from a copy, so one may add listeners during the callback
            // without disturbing the loop.
            for (SoftKeyboardStateListener listener : new LinkedList<>(listeners)) {
                listener.onSoftKeyboardOpened(heightDiff);
            }
        } else if (isSoftKeyboardOpened && !opened) {
            isSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : new LinkedList<>(listeners)) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }
}
