/*
 * Lays out a menu frame (behind) and a content frame (above) and opens the menu by translating the
 * content sideways, never by moving the menu. Every open or close, whether animated, dragged or
 * re-applied on layout, ends in setOpenOffset, which clamps openOffset to the behind width, moves
 * the content and shows the menu only while the offset is positive. Touch handling intercepts a
 * horizontal drag in the open or close direction, moves the offset with the finger, and on release
 * settles by fling speed or by the halfway point. dispatchDraw paints a fade over the exposed menu
 * and a shadow along the content edge.
 */
package com.fenlavan.app.library.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu lying behind the content: opening it slides the content aside (leaving behindOffset of
 * it in view) and shows the menu. It opens by showMenu/toggle or by dragging from the screen edge
 * (touch mode margin) or anywhere (touch mode fullscreen); a tap or drag on the content closes it.
 */
public class SlidingMenu extends ViewGroup {

    // 菜单位置
    private static final int LEFT = 0;
    /**
     * setMode treats any value other than RIGHT as LEFT.
     */
    private static final int RIGHT = 1;
    // 触摸模式
    private static final int TOUCHMODE_MARGIN = 0;
    /**
     * setTouchModeAbove accepts any int; values other than these two disable opening by drag,
     * though a drag on the content of an open menu still closes it.
     */
    private static final int TOUCHMODE_FULLSCREEN = 1;

    /**
     * aboveFrame is added after behindFrame, so it gets touches first; dispatchDraw draws the two
     * in the same order.
     */
    private final FrameLayout behindFrame;
    private final FrameLayout aboveFrame;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    /**
     * Pixels of content left in view when open; the menu width is the view width minus this.
     */
    private int behindOffset = 0;
    private int shadowWidth = 0;
    private Drawable shadowDrawable;
    private Drawable secondaryShadowDrawable;
    private float fadeDegree = 0;
    private final Paint fadePaint = new Paint();

    /** how far the content is moved aside now, 0..behind width */
    private float openOffset = 0;
    /**
     * Target state, set when showMenu or showContent starts, so it can be true while the content
     * is still sliding.
     */
    private boolean menuShowing = false;
    private ValueAnimator animator;

    private final int touchSlop;
    /**
     * 48 dp strip along the menu's side where a drag may start in margin mode.
     */
    private final int marginWidth;
    /**
     * Four times the platform minimum, so only a clear flick overrides the halfway rule on
     * release.
     */
    private final int minFlingVelocity;
    /**
     * tracking: the gesture began where a drag may start; dragging: it has moved far enough
     * sideways in a valid direction.
     */
    private boolean tracking = false;
    private boolean dragging = false;
    private float downX, downY, lastX;
    private VelocityTracker velocityTracker;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        behindFrame = new FrameLayout(context);
        aboveFrame = new FrameLayout(context);
        // The content gets an opaque background, the theme's window background or else white, so
        // the menu does not show through it.
        aboveFrame.setBackground(windowBackground(context));
        // Stays invisible until openOffset is above zero.
        behindFrame.setVisibility(INVISIBLE);
        addView(behindFrame);
        addView(aboveFrame);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        marginWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        fadePaint.setColor(Color.BLACK);
        setWillNotDraw(false);
    }

    private static Drawable windowBackground(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        Drawable background = a.getDrawable(0);
        a.recycle();
        return background != null ? background : new android.graphics.drawable.ColorDrawable(Color.WHITE);
    }

    // ---------------- views ----------------

    public void setContent(View view) {
        // Replaces any earlier content; the view fills the content frame.
        aboveFrame.removeAllViews();
        aboveFrame.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        behindFrame.removeAllViews();
        behindFrame.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // ---------------- setters ----------------

    /** 0 menu on the left, 1 menu on the right */
    public void setMode(int mode) {
        this.mode = mode == RIGHT ? RIGHT : LEFT;
        // Snaps closed without animation, since the slide direction flips with the mode.
        showContent(false);
        requestLayout();
    }

    /** 0 drag from the edge only, 1 drag anywhere, 2 no dragging */
    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setSecondaryShadowDrawable(int resId) {
        secondaryShadowDrawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    /** width of the content left in view while the menu is open */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        // Relayout so the menu frame is remeasured to its new width.
        requestLayout();
    }

    /** how dark the menu is at the start of opening, 0..1 */
    public void setFadeDegree(float fadeDegree) {
        // Clamped, e.g. 1.5 becomes 1 and -0.2 becomes 0.
        this.fadeDegree = Math.max(0, Math.min(1, fadeDegree));
        invalidate();
    }

    // ---------------- open / close ----------------

    public void showMenu() {
        showMenu(true);
    }

    private void showMenu(boolean animate) {
        menuShowing = true;
        moveTo(getBehindWidth(), animate);
    }

    public void showContent() {
        showContent(true);
    }

    private void showContent(boolean animate) {
        menuShowing = false;
        moveTo(0, animate);
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private int getBehindWidth() {
        // Before the first layout the width is 0, so the screen width is used instead; e.g. a 1080
        // px screen with a 200 px behindOffset opens by 880 px.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(0, width - behindOffset);
    }

    private void moveTo(float target, boolean animate) {
        // Cancels a running slide so the new one starts from the current openOffset instead of
        // competing with it.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Unanimated requests and detached views jump straight to the target.
        if (!animate || !isAttachedToWindow()) {
            setOpenOffset(target);
            return;
        }
        animator = ValueAnimator.ofFloat(openOffset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOpenOffset((Float) animation.getAnimatedValue());
            }
        });
        final float end = target;
        animator.addListener(new AnimatorListenerAdapter() {
            // onAnimationEnd also fires after cancel; this flag stops a cancelled slide from
            // snapping to its old target.
            private boolean canceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    setOpenOffset(end);
                }
            }
        });
        animator.start();
    }

    private void setOpenOffset(float offset) {
        // Clamped to 0 up to the behind width, e.g. with 880 px, 900 becomes 880 and -10 becomes
        // 0.
        openOffset = Math.max(0, Math.min(getBehindWidth(), offset));
        // LEFT moves the content right, RIGHT moves it left.
        aboveFrame.setTranslationX(mode == LEFT ? openOffset : -openOffset);
        behindFrame.setVisibility(openOffset > 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    // ---------------- layout / draw ----------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The menu frame is narrower by behindOffset, so it exactly fills the area the content
        // uncovers when fully open.
        int behindWidth = Math.max(0, width - behindOffset);
        behindFrame.measure(MeasureSpec.makeMeasureSpec(behindWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        aboveFrame.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int behindWidth = behindFrame.getMeasuredWidth();
        if (mode == LEFT) {
            behindFrame.layout(0, 0, behindWidth, height);
        } else {
            // RIGHT mode docks the menu to the right edge.
            behindFrame.layout(width - behindWidth, 0, width, height);
        }
        aboveFrame.layout(0, 0, width, height);
        // After a relayout, e.g. a size change, an open menu is moved to the new behind width
        // unless an animation is moving it.
        if (menuShowing && (animator == null || !animator.isRunning())) {
            setOpenOffset(getBehindWidth());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int height = getHeight();
        // Content edges after translation; the fade and shadow are placed against them.
        int aboveLeft = (int) (aboveFrame.getLeft() + aboveFrame.getTranslationX());
        int aboveRight = aboveLeft + aboveFrame.getWidth();
        // 菜单: 关闭时较暗, 打开后变亮
        drawChild(canvas, behindFrame, getDrawingTime());
        if (openOffset > 0 && fadeDegree > 0) {
            // At least 1, so the division below never divides by zero before layout.
            int behindWidth = Math.max(1, behindFrame.getWidth());
            // The fade weakens as the menu opens: with fadeDegree 0.5 and an 880 px menu opened
            // 220 px, closedPercent is 0.75 and alpha is 255 * 0.5 * 0.75, truncated to 95.
            float closedPercent = 1 - openOffset / behindWidth;
            fadePaint.setAlpha((int) (255 * fadeDegree * closedPercent));
            if (mode == LEFT) {
                // Only the uncovered strip of the menu is darkened.
                canvas.drawRect(0, 0, aboveLeft, height, fadePaint);
            } else {
                canvas.drawRect(aboveRight, 0, getWidth(), height, fadePaint);
            }
        }
        drawChild(canvas, aboveFrame, getDrawingTime());
        // 内容边上的阴影
        if (openOffset > 0 && shadowWidth > 0) {
            // The shadow lies outside the content edge, over the menu; LEFT mode draws it only
            // with a primary shadow set.
            if (mode == LEFT && shadowDrawable != null) {
                shadowDrawable.setBounds(aboveLeft - shadowWidth, 0, aboveLeft, height);
                shadowDrawable.draw(canvas);
            } else if (mode == RIGHT) {
                // RIGHT mode prefers the secondary shadow and falls back to the primary one.
                Drawable shadow = secondaryShadowDrawable != null ? secondaryShadowDrawable : shadowDrawable;
                if (shadow != null) {
                    shadow.setBounds(aboveRight, 0, aboveRight + shadowWidth, height);
                    shadow.draw(canvas);
                }
            }
        }
    }

    // ---------------- touch ----------------

    private boolean isOnContent(float x) {
        // Uses the translated position, so with the menu open only the visible strip of content
        // counts.
        float aboveLeft = aboveFrame.getLeft() + aboveFrame.getTranslationX();
        return x >= aboveLeft && x <= aboveLeft + aboveFrame.getWidth();
    }

    private boolean canStartDrag(float x) {
        if (menuShowing) {
            // While open, only touches on the visible content may start a close drag or tap.
            return isOnContent(x);
        }
        if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        if (touchModeAbove == TOUCHMODE_MARGIN) {
            // Margin mode: within marginWidth of the edge on the menu's side.
            return mode == LEFT ? x <= marginWidth : x >= getWidth() - marginWidth;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Decided once per gesture; later moves can become a drag only if this is true.
                tracking = canStartDrag(downX);
                // 菜单打开时, 点内容区域即关闭
                return tracking && menuShowing;
            case MotionEvent.ACTION_MOVE:
                if (tracking && isHorizontalDrag(ev)) {
                    dragging = true;
                    if (animator != null) {
                        // A drag takes over from a running slide, and the offset then follows the
                        // finger from where it stopped.
                        animator.cancel();
                    }
                    lastX = ev.getX();
                    // Returning true takes the rest of the gesture from the children.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            default:
                break;
        }
        return false;
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // Must pass the touch slop and be more sideways than vertical, e.g. dx 30 and dy 40 counts
        // as vertical.
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        // 只接受打开/关闭方向的拖动
        boolean towardsOpen = mode == LEFT ? dx > 0 : dx < 0;
        // An open menu accepts only closing drags, a closed one only opening drags.
        return menuShowing != towardsOpen;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events of a gesture that did not start in a drag area are ignored; ACTION_DOWN always
        // passes so tracking is decided anew.
        if (!tracking && ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (velocityTracker == null) {
            // Obtained lazily and returned to the pool by endTracking.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                tracking = canStartDrag(downX);
                dragging = false;
                // Returning true on ACTION_DOWN keeps the rest of the gesture coming here when no
                // child took it.
                return tracking;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isHorizontalDrag(ev)) {
                    dragging = true;
                    if (animator != null) {
                        animator.cancel();
                    }
                }
                if (dragging) {
                    float dx = ev.getX() - lastX;
                    // Moves by the change since the last event, mirrored for RIGHT so a positive
                    // step always means more open.
                    setOpenOffset(openOffset + (mode == LEFT ? dx : -dx));
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    // Pixels per second; the sign is flipped for RIGHT so positive means opening.
                    float velocity = velocityTracker.getXVelocity();
                    if (mode == RIGHT) {
                        velocity = -velocity;
                    }
                    boolean open;
                    // A fast fling decides by direction; otherwise the menu opens past half, e.g.
                    // with 880 px, releasing at 500 opens and at 400 closes.
                    if (Math.abs(velocity) > minFlingVelocity) {
                        open = velocity > 0;
                    } else {
                        open = openOffset > getBehindWidth() / 2f;
                    }
                    if (open) {
                        showMenu();
                    } else {
                        showContent();
                    }
                } else if (menuShowing && isOnContent(ev.getX())) {
                    showContent();
                }
                endTracking();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag goes back to the state it started from, since menuShowing does
                // not change during a drag.
                if (dragging) {
                    if (menuShowing) {
                        showMenu();
                    } else {
                        showContent();
                    }
                }
                endTracking();
                return true;
            default:
                return true;
        }
    }

    /**
     * Resets the gesture flags and returns the velocity tracker; the next gesture obtains a fresh
     * one.
     */
    private void endTracking() {
        tracking = false;
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
