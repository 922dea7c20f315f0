/*
 * Sizes a ListView to the total height of all its rows so it can sit inside a scrolling parent.
 * Each row view is built from the adapter and measured with the list's width; the sum, plus
 * dividers and padding, becomes the list's layout height. The height is computed once, so it must
 * be recomputed after the adapter data changes.
 */
package com.fenlavan.app.identify.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 嵌套在可滚动容器中的 ListView：按全部行的高度设置 ListView 高度
 */
public class SetListViewHight {

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Before the list has a width, rows are measured unconstrained. Afterwards AT_MOST makes
        // wide rows wrap their text as they would on screen.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (listView.getWidth() > 0) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no recycled view, so the cost grows with the item
            // count.
            View item = adapter.getView(i, null, listView);
            // Rows without layout params get MATCH_PARENT × WRAP_CONTENT so that measure has
            // something to read.
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        // n rows have n − 1 dividers. For example, 3 rows of 100 px with a 2 px divider and 10 px
        // top and bottom padding give 300 + 4 + 20 = 324 px.
        int dividers = adapter.getCount() > 0 ? listView.getDividerHeight() * (adapter.getCount() - 1) : 0;
        params.height = totalHeight + dividers + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }
}
