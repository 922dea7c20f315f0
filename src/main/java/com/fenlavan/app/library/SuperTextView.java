/*
 * A LinearLayout that creates its children in code, in a fixed row order: left icon, left text,
 * right text taking the leftover width, checkbox, right icon. Layout attributes are read through a
 * sorted id array, and index finds each one by binary search so it matches the TypedArray slot.
 * Hidden items are set to GONE, so their margins take no space. When checkable is set, clicking
 * the row toggles the checkbox.
 */
package com.fenlavan.app.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavan.app.identify.R;

import java.util.Arrays;

/**
 * 设置项一行：左图标、左文字、右文字、右侧勾选框、右图标（如箭头），横向排列。
 * <p>
 * 布局中用标准属性：android:text 为左文字，android:hint 为右文字，android:drawableLeft / android:drawableRight
 * 为左右图标，android:checkable="true" 显示勾选框（android:checked 为初始状态），
 * android:textSize / android:textColor 用于左文字。勾选框显示时点整行切换勾选。
 */
public class SuperTextView extends LinearLayout {

    /**
     * Sorted once here; this order fixes the index of each attribute in the TypedArray.
     */
    private static final int[] ATTRS = sorted(new int[]{
            android.R.attr.text, android.R.attr.hint, android.R.attr.drawableLeft, android.R.attr.drawableRight,
            android.R.attr.checkable, android.R.attr.checked, android.R.attr.textSize, android.R.attr.textColor});

    private final ImageView leftIconView;
    private final TextView leftTextView;
    private final TextView rightTextView;
    private final CheckBox checkBox;
    private final ImageView rightIconView;

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // The 48dp minimum applies only if the layout gave none; density 2 gives 96px.
        if (getMinimumHeight() == 0) {
            setMinimumHeight((int) (48 * density));
        }
        // The 15dp side padding is added only when both sides are zero, so setting either side
        // keeps both as given.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding((int) (15 * density), getPaddingTop(), (int) (15 * density), getPaddingBottom());
        }
        int iconSize = (int) (20 * density);
        int gap = (int) (8 * density);

        leftIconView = new ImageView(context);
        LayoutParams leftIconLp = new LayoutParams(iconSize, iconSize);
        leftIconLp.rightMargin = gap;
        addView(leftIconView, leftIconLp);

        leftTextView = new TextView(context);
        leftTextView.setTextColor(ContextCompat.getColor(context, R.color.library_text));
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftTextView.setSingleLine(true);
        addView(leftTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // 右文字占满剩下的宽度并靠右
        rightTextView = new TextView(context);
        rightTextView.setTextColor(ContextCompat.getColor(context, R.color.library_text_light));
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        rightTextView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        rightTextView.setSingleLine(true);
        rightTextView.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 takes whatever space the fixed-size items leave, pushing the
        // checkbox and right icon to the far end.
        LayoutParams rightLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        rightLp.leftMargin = gap;
        addView(rightTextView, rightLp);

        checkBox = new CheckBox(context);
        LayoutParams cbLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cbLp.leftMargin = gap;
        addView(checkBox, cbLp);

        rightIconView = new ImageView(context);
        LayoutParams rightIconLp = new LayoutParams(iconSize, iconSize);
        rightIconLp.leftMargin = gap;
        addView(rightIconView, rightIconLp);

        boolean checkable = false;
        boolean checked = false;
        Drawable leftIcon = null;
        Drawable rightIcon = null;
        if (attrs != null) {
            // Without attrs the defaults stay: empty texts, with both icons and the checkbox
            // hidden.
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            leftTextView.setText(a.getText(index(android.R.attr.text)));
            rightTextView.setText(a.getText(index(android.R.attr.hint)));
            leftIcon = a.getDrawable(index(android.R.attr.drawableLeft));
            rightIcon = a.getDrawable(index(android.R.attr.drawableRight));
            checkable = a.getBoolean(index(android.R.attr.checkable), false);
            checked = a.getBoolean(index(android.R.attr.checked), false);
            // The size is already in pixels, so it is applied as PX; 0 means the attribute is
            // absent and the 15sp default stays.
            int textSize = a.getDimensionPixelSize(index(android.R.attr.textSize), 0);
            if (textSize > 0) {
                leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            // null when the attribute is absent, which keeps the default color.
            ColorStateList textColor = a.getColorStateList(index(android.R.attr.textColor));
            if (textColor != null) {
                leftTextView.setTextColor(textColor);
            }
            a.recycle();
        }
        setLeftIcon(leftIcon);
        setRightIcon(rightIcon);
        checkBox.setChecked(checked);
        // checked is applied even when the box stays hidden.
        checkBox.setVisibility(checkable ? VISIBLE : GONE);
        if (checkable) {
            // A View keeps only one click listener, so a later setOnClickListener call replaces
            // this toggle.
            super.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.toggle();
                }
            });
        }
    }

    public SuperTextView setLeftString(CharSequence text) {
        leftTextView.setText(text);
        return this;
    }

    public SuperTextView setRightString(CharSequence text) {
        rightTextView.setText(text);
        return this;
    }

    public String getLeftTextString() {
        // TextView turns a null text into an empty one, so this returns "" rather than failing.
        return leftTextView.getText().toString();
    }

    public String getRightTextString() {
        return rightTextView.getText().toString();
    }

    /**
     * 左图标，null 时隐藏
     */
    public SuperTextView setLeftIcon(Drawable drawable) {
        leftIconView.setImageDrawable(drawable);
        // GONE also removes this icon's margin from the row.
        leftIconView.setVisibility(drawable == null ? GONE : VISIBLE);
        return this;
    }

    /**
     * 右图标，null 时隐藏
     */
    public SuperTextView setRightIcon(Drawable drawable) {
        rightIconView.setImageDrawable(drawable);
        rightIconView.setVisibility(drawable == null ? GONE : VISIBLE);
        return this;
    }

    /**
     * 设置勾选状态（同时显示勾选框）
     */
    public SuperTextView setCbChecked(boolean checked) {
        // Shows the box but adds no row-click toggle; only the constructor's checkable path
        // installs that.
        checkBox.setVisibility(VISIBLE);
        checkBox.setChecked(checked);
        return this;
    }

    public boolean getCbisChecked() {
        return checkBox.isChecked();
    }

    private static int[] sorted(int[] attrs) {
        // obtainStyledAttributes 要求属性 id 升序
        int[] copy = attrs.clone();
        Arrays.sort(copy);
        return copy;
    }

    private static int index(int attr) {
        // Returns the position in ATTRS, which equals the TypedArray index. Every id passed here
        // is in ATTRS, so the result is never negative.
        return Arrays.binarySearch(ATTRS, attr);
    }
}
