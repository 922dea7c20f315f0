/*
 * Base for swipeable rows. init maps the first three children by position to content, end menu and
 * begin menu, then closes the menu. Subclasses read those protected fields, together with
 * swipeEnable and swipeFractionListener, to move the row.
 */
package com.fenlavan.app.library.swiper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 可侧滑出菜单的列表行的基类。
 * <p>
 * 子视图按顺序：第 1 个是行内容，第 2 个是末尾菜单（右侧，向左滑出），
 * 第 3 个（可选）是开头菜单（左侧，向右滑出）。菜单里的按钮照常可点击。
 */
public abstract class SwipeMenuLayout extends FrameLayout {

    protected View contentView;
    protected View endMenuView;
    protected View beginMenuView;
    protected boolean swipeEnable = true;
    protected SwipeFractionListener swipeFractionListener;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs init once XML children exist; rows whose children are added or swapped in code must
        // call init themselves.
        init();
    }

    /**
     * 重新识别内容和菜单，并立即收起菜单（列表行复用时在绑定数据后调用）
     */
    public void init() {
        // Any fourth or later child is ignored; with fewer than three children the missing menus
        // stay null, which the horizontal subclass treats as no menu on that side.
        contentView = getChildCount() > 0 ? getChildAt(0) : null;
        endMenuView = getChildCount() > 1 ? getChildAt(1) : null;
        beginMenuView = getChildCount() > 2 ? getChildAt(2) : null;
        closeMenuImmediately();
    }

    /**
     * 是否允许侧滑；关闭时立即收起已打开的菜单
     */
    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        // Turning swipe off also shuts an open menu at once, with no animation.
        if (!swipeEnable) {
            closeMenuImmediately();
        }
    }

    public void setSwipeFractionListener(SwipeFractionListener swipeFractionListener) {
        this.swipeFractionListener = swipeFractionListener;
    }

    protected abstract void closeMenuImmediately();
}
