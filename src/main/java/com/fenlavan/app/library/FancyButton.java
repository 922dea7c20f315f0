/*
 * A TextView button whose background is chosen in refreshBackground from three sources: the
 * layout's own background, a rounded drawable in normalColor, or a rounded drawable in
 * disabledColor. Construction, setBackgroundColor, setDisableBackgroundColor and setEnabled all go
 * through it.
 */
package com.fenlavan.app.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.fenlavan.app.identify.R;

/**
 * 圆角按钮。布局用 android:text / android:textColor / android:textSize 等标准属性；
 * 没给 android:background 时画主题色圆角底，没给 android:textColor 时文字为白色，没给 android:gravity 时居中。
 * 不可用（setEnabled(false)）时换成 setDisableBackgroundColor 设的颜色。
 */
public class FancyButton extends TextView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * The background from the layout, captured after the superclass constructor has applied it.
     */
    private final Drawable xmlBackground;
    private final float radius;
    private boolean ownBackground;
    private boolean disabledColorSet;
    private int normalColor;
    private int disabledColor;
    /**
     * The superclass constructor can call overridden methods before radius and the colors are set.
     * ready stays false until then, so refreshBackground does nothing in the meantime.
     */
    private boolean ready;

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4dp, so density 3 gives 12px.
        radius = 4 * getResources().getDisplayMetrics().density;
        normalColor = ContextCompat.getColor(context, R.color.library_theme);
        disabledColor = ContextCompat.getColor(context, R.color.library_disabled);
        xmlBackground = getBackground();
        ownBackground = xmlBackground == null;
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "textColor") == null) {
            setTextColor(Color.WHITE);
        }
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "gravity") == null) {
            setGravity(Gravity.CENTER);
        }
        setClickable(true);
        ready = true;
        refreshBackground();
    }

    /**
     * 可用时的底色（保持圆角）
     */
    @Override
    public void setBackgroundColor(int color) {
        normalColor = color;
        // From here on the layout background is no longer used, even when the button is enabled.
        ownBackground = true;
        refreshBackground();
    }

    /**
     * 不可用时的底色
     */
    public void setDisableBackgroundColor(int color) {
        disabledColor = color;
        disabledColorSet = true;
        refreshBackground();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refreshBackground();
    }

    private void refreshBackground() {
        if (!ready) {
            return;
        }
        // When disabled, disabledColor is used if the button draws its own background or a
        // disabled color was set. With a layout background and no disabled color, the layout
        // background stays.
        if (!isEnabled() && (ownBackground || disabledColorSet)) {
            setBackground(round(disabledColor));
        } else if (ownBackground) {
            setBackground(round(normalColor));
        } else {
            setBackground(xmlBackground);
        }
    }

    /**
     * Builds a new drawable on each call, so no two buttons share one.
     */
    private GradientDrawable round(int color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(radius);
        return bg;
    }
}
