/*
 * A TextView for empty-list hints that fills in defaults only for what the layout leaves out. It
 * checks the raw AttributeSet to see whether gravity, textColor or textSize were written on the
 * element.
 */
package com.fenlavan.app.library;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.fenlavan.app.identify.R;

/**
 * 居中的提示文字，列表的空视图用它（点它重新加载）。
 * 布局没给 android:text 时显示“暂无数据，点击刷新”；没给 android:gravity 时居中，没给字号和颜色时用浅灰 15sp。
 */
public class CommonTextView extends TextView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public CommonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text from the layout or a style wins; the placeholder is used only when the text came
        // out empty.
        if (TextUtils.isEmpty(getText())) {
            setText(R.string.library_empty);
        }
        // getAttributeValue sees only attributes written on the element itself, so a gravity
        // coming from a style is still replaced here.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "gravity") == null) {
            setGravity(Gravity.CENTER);
        }
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "textColor") == null) {
            setTextColor(ContextCompat.getColor(context, R.color.library_text_light));
        }
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "textSize") == null) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
    }
}
