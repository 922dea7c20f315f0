/*
 * Builds one equally weighted child per entity in setTabData, each an icon next to a title, and
 * keeps currentTab as the one selected index. updateTabs restyles every child from the entity at
 * the same index, and dispatchDraw paints the indicator under the current child after the children
 * are drawn. A tap on another tab moves the selection and calls onTabSelect, while a tap on the
 * current tab calls only onTabReselect. Children are created only in setTabData, so updateTabs can
 * cast each child and find its entity at the same index.
 */
package com.fenlavan.app.library.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.library.tablayout.listener.CustomTabEntity;
import com.fenlavan.app.library.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab bar of equally wide tabs, each an icon and a title taken from a CustomTabEntity. The
 * current tab shows its selected icon, the selected text colour and a bar under it.
 */
public class CommonTabLayout extends LinearLayout {

    private final List<CustomTabEntity> tabEntities = new ArrayList<>();
    private OnTabSelectListener listener;
    private int currentTab = 0;
    private final int selectColor;
    private final int unSelectColor;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int iconSize;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        selectColor = ContextCompat.getColor(context, R.color.library_tab_select);
        unSelectColor = ContextCompat.getColor(context, R.color.library_tab_unselect);
        indicatorPaint.setColor(selectColor);
        indicatorHeight = dp(2);
        iconSize = dp(18);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntitys) {
        tabEntities.clear();
        if (tabEntitys != null) {
            tabEntities.addAll(tabEntitys);
        }
        removeAllViews();
        for (int i = 0; i < tabEntities.size(); i++) {
            // Width 0 with weight 1 splits the bar equally, e.g. three tabs on a 360px bar are
            // 120px each.
            addView(createTab(i), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Keeps the old selection across new data while it is still in range, otherwise falls back
        // to the first tab; with an empty list this gives 0 and nothing is drawn.
        if (currentTab >= tabEntities.size()) {
            currentTab = 0;
        }
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentTab(int currentTab) {
        // Out-of-range indexes are ignored silently; this method never calls the listener, only
        // taps do.
        if (currentTab < 0 || currentTab >= tabEntities.size()) {
            return;
        }
        this.currentTab = currentTab;
        updateTabs();
    }

    private View createTab(final int position) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(HORIZONTAL);
        tab.setGravity(Gravity.CENTER);

        ImageView icon = new ImageView(getContext());
        LayoutParams iconLp = new LayoutParams(iconSize, iconSize);
        iconLp.rightMargin = dp(4);
        tab.addView(icon, iconLp);

        TextView title = new TextView(getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setSingleLine(true);
        title.setText(tabEntities.get(position).getTabTitle());
        tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed when the tab is built and matches the child index, because
                // setTabData adds tabs in order.
                if (currentTab != position) {
                    setCurrentTab(position);
                    if (listener != null) {
                        listener.onTabSelect(position);
                    }
                } else if (listener != null) {
                    listener.onTabReselect(position);
                }
            }
        });
        return tab;
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            boolean selected = i == currentTab;
            LinearLayout tab = (LinearLayout) getChildAt(i);
            tab.setSelected(selected);
            ImageView icon = (ImageView) tab.getChildAt(0);
            TextView title = (TextView) tab.getChildAt(1);
            CustomTabEntity entity = tabEntities.get(i);
            int iconRes = selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon();
            // An icon id of 0 hides the ImageView, and GONE drops its right margin too, so the
            // title centres on its own.
            if (iconRes != 0) {
                icon.setImageResource(iconRes);
                icon.setVisibility(VISIBLE);
            } else {
                icon.setVisibility(GONE);
            }
            title.setTextColor(selected ? selectColor : unSelectColor);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Skips the indicator when there are no children, e.g. before setTabData or after an empty
        // list.
        if (currentTab < getChildCount()) {
            View tab = getChildAt(currentTab);
            // Drawn after the children so it sits over them, spanning the current tab's full width
            // along the bottom indicatorHeight pixels.
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(),
                    indicatorPaint);
        }
    }

    private int dp(float dp) {
        // The cast truncates: 2dp at density 1.5 gives 3px, and 18dp at density 2.75 gives 49
        // rather than 49.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
