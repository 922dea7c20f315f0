/*
 * Looks up a child view by id and casts it to the caller's expected type. A wrong type fails with
 * ClassCastException where the result is assigned, and an unknown id gives null.
 */
package com.fenlavan.app.identify.util;

import android.view.View;

/**
 * 按 id 查找子 View，返回调用处需要的类型
 */
public class ViewFindUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, int id) {
        return (T) view.findViewById(id);
    }
}
