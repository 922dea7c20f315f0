/*
 * Shows one equal-width cell per adapter position, each wrapping that position's tab view, and
 * keeps the selection, each tab's transition percent and the bar position in step. setCurrentItem
 * fixes the selection and clears any drag offset. onPageScrolled stores a position and a fraction,
 * which dispatchDraw uses to place the bar between two cells and which set each tab's percent. A
 * tap runs setCurrentItem, then reports the new and previous index to the listener. Cells and
 * tabViews share indices.
 */
package com.fenlavan.app.library.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenlavan.app.library.indicator.slidebar.ColorBar;
import com.fenlavan.app.library.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of equally wide tabs. The tab views come from the adapter's getViewForTab; a tap
 * selects the tab and tells the listener (IndicatorViewPager turns the page). An optional
 * ColorBar is drawn under the selected tab and follows the pager while it is dragged.
 */
public class FixedIndicatorView extends LinearLayout {

    /**
     * Told when the user taps a tab.
     */
    public interface OnItemSelectedListener {
        /**
         * select is the tapped index and preSelect the one selected before it; the two can be
         * equal.
         */
        void onItemSelected(int select, int preSelect);
    }

    /**
     * Tab views in position order; entry i sits inside child cell i and is what the transition
     * listener receives.
     */
    private final List<View> tabViews = new ArrayList<>();
    private ColorBar scrollBar;
    private OnTransitionTextListener transitionListener;
    private OnItemSelectedListener onItemSelectedListener;
    private int currentItem = 0;
    // 拖动中的位置
    private int scrollPosition = 0;
    /**
     * Fraction of the way from scrollPosition toward the next tab, as the pager reports it.
     */
    private float scrollOffset = 0;

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    public void setScrollBar(ColorBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    public void setOnTransitionListener(OnTransitionTextListener transitionListener) {
        this.transitionListener = transitionListener;
        // Brings the new listener up to date with the current selection at once.
        updateTransition();
    }

    void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    /**
     * Builds one tab per page. Tab views of an earlier adapter are handed back as convertView.
     */
    void setAdapter(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter) {
        // Copied before clearing so the old tab views can be offered again as convertView.
        List<View> oldViews = new ArrayList<>(tabViews);
        tabViews.clear();
        removeAllViews();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View convertView = i < oldViews.size() ? oldViews.get(i) : null;
            // A reused view is still inside its old cell; it must be detached before it can be
            // added again.
            if (convertView != null && convertView.getParent() instanceof ViewGroup) {
                ((ViewGroup) convertView.getParent()).removeView(convertView);
            }
            View tabView = adapter.getViewForTab(i, convertView, this);
            if (tabView.getParent() instanceof ViewGroup) {
                ((ViewGroup) tabView.getParent()).removeView(tabView);
            }
            FrameLayout item = new FrameLayout(getContext());
            ViewGroup.LayoutParams source = tabView.getLayoutParams();
            // Keeps the tab view's own requested size, centred in its cell; without layout params
            // it fills the cell.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    source != null ? source.width : ViewGroup.LayoutParams.MATCH_PARENT,
                    source != null ? source.height : ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER);
            item.addView(tabView, lp);
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read before setCurrentItem overwrites it.
                    int pre = currentItem;
                    setCurrentItem(position);
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(position, pre);
                    }
                }
            });
            // Width 0 with weight 1 splits the strip equally among the cells.
            addView(item, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            tabViews.add(tabView);
        }
        // Example: with tab 4 selected and a new adapter of 3 tabs, the selection falls back to 0.
        if (currentItem >= count) {
            currentItem = 0;
        }
        setCurrentItem(currentItem);
    }

    public void setCurrentItem(int item) {
        // Out-of-range indices are ignored, including every call made before setAdapter adds
        // cells.
        if (item < 0 || item >= getChildCount()) {
            return;
        }
        currentItem = item;
        scrollPosition = item;
        scrollOffset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
        }
        updateTransition();
        invalidate();
    }

    /**
     * Follows the pager while a page is dragged.
     */
    void onPageScrolled(int position, float positionOffset) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        scrollPosition = position;
        scrollOffset = positionOffset;
        if (transitionListener != null) {
            for (int i = 0; i < tabViews.size(); i++) {
                float percent = 0;
                if (i == position) {
                    // Example: position 2 and offset 0.3 give tab 2 a percent of 0.7, tab 3 0.3
                    // and every other tab 0.
                    percent = 1 - positionOffset;
                } else if (i == position + 1) {
                    percent = positionOffset;
                }
                transitionListener.onTransition(tabViews.get(i), i, percent);
            }
        }
        invalidate();
    }

    private void updateTransition() {
        if (transitionListener == null) {
            return;
        }
        for (int i = 0; i < tabViews.size(); i++) {
            transitionListener.onTransition(tabViews.get(i), i, i == currentItem ? 1 : 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Also guards a scrollPosition left over from an earlier, longer adapter when the new one
        // is empty.
        if (scrollBar == null || getChildCount() == 0 || scrollPosition >= getChildCount()) {
            return;
        }
        View tab = getChildAt(scrollPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (scrollOffset > 0 && scrollPosition + 1 < getChildCount()) {
            View next = getChildAt(scrollPosition + 1);
            // Example: tab 0 spans 0 to 200 and tab 1 spans 200 to 400, so offset 0.25 puts the
            // bar at 50 to 250.
            left += (next.getLeft() - tab.getLeft()) * scrollOffset;
            right += (next.getRight() - tab.getRight()) * scrollOffset;
        }
        // Drawn after super.dispatchDraw, so the bar appears on top of the tabs.
        scrollBar.draw(canvas, left, right, getHeight());
    }
}
