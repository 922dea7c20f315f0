/*
 * Implements SwipeMenuLayout by scrolling the whole row sideways. onLayout places the end menu
 * just past the right edge and the begin menu just before the left edge, so positive scrollX
 * uncovers the end menu and negative scrollX the begin menu. Touch handling claims the gesture
 * once startDrag sees a mainly horizontal move, follows the finger within clamp, and on release
 * settle picks open or closed. smoothScrollTo then animates there through the Scroller, which
 * scrollStep advances once per frame. Every scroll change reports both menus' open fractions to
 * the listener.
 */
package com.fenlavan.app.library.swiper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * 横向侧滑菜单行：内容占满整行，末尾菜单排在内容右边、开头菜单排在内容左边，
 * 通过横向滚动本视图露出菜单。拖过菜单宽度一半松手则展开，否则收起。
 * 菜单打开时点内容区只收起菜单；菜单里的按钮照常接收点击。
 */
public class SwipeHorizontalMenuLayout extends SwipeMenuLayout {

    private static final int SCROLL_MS = 250;

    private final int touchSlop;
    private final Scroller scroller;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    private boolean closeOnUp;

    /**
     * Runs once per animation frame while the Scroller is moving, copying its current x into
     * scrollTo; it stops reposting once computeScrollOffset returns false.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                postOnAnimation(this);
            }
        }
    };

    public SwipeHorizontalMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int l = getPaddingLeft();
        int t = getPaddingTop();
        // r is the inner right edge in local coordinates, so the end menu starts exactly where a
        // full-width content row ends.
        int r = right - left - getPaddingRight();
        if (contentView != null) {
            contentView.layout(l, t, l + contentView.getMeasuredWidth(), t + contentView.getMeasuredHeight());
        }
        if (endMenuView != null) {
            endMenuView.layout(r, t, r + endMenuView.getMeasuredWidth(), t + endMenuView.getMeasuredHeight());
        }
        if (beginMenuView != null) {
            beginMenuView.layout(l - beginMenuView.getMeasuredWidth(), t, l, t + beginMenuView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                closeOnUp = false;
                // A new touch stops any running animation so the finger picks the row up where it
                // is; a still-queued scrollStep then finds computeScrollOffset false and ends.
                scroller.forceFinished(true);
                // With a menu open, a down on the uncovered content is claimed so the content's
                // own click doesn't fire; a down on the menu passes through so its buttons work.
                if (getScrollX() != 0 && onContent(ev.getX())) {
                    // 菜单打开时点内容：拦下来，松手时收起
                    closeOnUp = true;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // Once the move counts as a horizontal drag, intercepting takes the rest of the
                // gesture away from the child that got the down.
                if (startDrag(ev)) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // Returns true so this view keeps getting the gesture when no child took the down.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDrag(ev);
                }
                if (dragging) {
                    // A finger moving left raises scrollX and uncovers the end menu, e.g. lastX
                    // 300 to x 280 adds 20 before clamping.
                    int x = getScrollX() + (int) (lastX - ev.getX());
                    scrollTo(clamp(x), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle();
                } else if (closeOnUp) {
                    smoothScrollTo(0);
                }
                dragging = false;
                closeOnUp = false;
                return true;
            default:
                return true;
        }
    }

    private boolean startDrag(MotionEvent ev) {
        if (!swipeEnable) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // A drag starts only when horizontal travel beats both the slop and the vertical travel,
        // so vertical list scrolling still reaches the parent.
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            lastX = ev.getX();
            if (getParent() != null) {
                // Keeps a scrolling parent such as a list from taking the gesture once the row is
                // being dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    /**
     * 按下点是否落在内容露出的部分（不在菜单上）
     */
    private boolean onContent(float x) {
        int scrollX = getScrollX();
        if (scrollX > 0) {
            // With the end menu open, content shows over x below width - scrollX, e.g. width 400
            // and scrollX 120 make x under 280 content.
            return x < getWidth() - scrollX;
        }
        // With the begin menu open, scrollX is negative and the content lies to the right of
        // -scrollX.
        return x > -scrollX;
    }

    private int clamp(int x) {
        // Limits scrollX to the range from minus the begin width to the end width; a missing menu
        // pins that side at 0, so the row can't be pulled that way.
        int min = beginMenuView == null ? 0 : -beginMenuView.getWidth();
        int max = endMenuView == null ? 0 : endMenuView.getWidth();
        return Math.max(min, Math.min(max, x));
    }

    private void settle() {
        int x = getScrollX();
        int target = 0;
        // Opens past half the menu width: an end menu 200 wide opens when released beyond 100 and
        // closes at 100 or less.
        if (x > 0 && endMenuView != null && x > endMenuView.getWidth() / 2) {
            target = endMenuView.getWidth();
        } else if (x < 0 && beginMenuView != null && -x > beginMenuView.getWidth() / 2) {
            target = -beginMenuView.getWidth();
        }
        smoothScrollTo(target);
    }

    private void smoothScrollTo(int target) {
        // startScroll measures from the current scrollX, so an interrupted animation carries on
        // smoothly; removeCallbacks keeps a single scrollStep queued.
        scroller.forceFinished(true);
        scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, SCROLL_MS);
        removeCallbacks(scrollStep);
        postOnAnimation(scrollStep);
    }

    @Override
    protected void closeMenuImmediately() {
        if (scroller != null) {
            scroller.forceFinished(true);
        }
        removeCallbacks(scrollStep);
        // If the row was open, this scroll change calls onScrollChanged, so the listener hears the
        // menus close.
        scrollTo(0, 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (swipeFractionListener == null) {
            return;
        }
        if (beginMenuView != null && beginMenuView.getWidth() > 0) {
            // Both fractions run from 0 to 1 and are sent on every change, e.g. scrollX -60 with a
            // begin menu 120 wide reports 0.5 for begin and 0 for end.
            swipeFractionListener.beginMenuSwipeFraction(this, Math.max(0, -l) / (float) beginMenuView.getWidth());
        }
        if (endMenuView != null && endMenuView.getWidth() > 0) {
            swipeFractionListener.endMenuSwipeFraction(this, Math.max(0, l) / (float) endMenuView.getWidth());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending animation step so no frame callback scrolls the view after it leaves the
        // window.
        removeCallbacks(scrollStep);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // False makes menu buttons show their pressed state at once instead of after the tap delay
        // used inside scrolling containers.
        return false;
    }
}
