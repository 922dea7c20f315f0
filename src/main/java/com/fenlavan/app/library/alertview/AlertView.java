/*
 * A dialog helper that keeps its texts and listener and builds a fresh Dialog on every show,
 * either as a centered card (Alert) or a bottom sheet (ActionSheet). Every button sends its click
 * to report, and the dialog's cancel listener sends the back key and outside touches there too.
 * report dismisses the dialog and calls the listener at most once per show, gated by reported,
 * which show resets. Builder covers only the Alert case, with a message, cancel text and
 * destructive buttons.
 */
package com.fenlavan.app.library.alertview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenlavan.app.identify.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 提示框 / 底部选择菜单（android.app.Dialog）。
 * 按钮顺序：destructive 按钮（红字）在前，others 按钮在后，位置从 0 开始；取消按钮位置为 -1。
 * 按返回键或点外部关闭也按取消（-1）报告。每次显示只报告一次。
 */
public class AlertView {

    /**
     * ActionSheet：屏幕底部的菜单；Alert：屏幕中间的提示框
     */
    public enum Style {
        ActionSheet,
        Alert
    }

    /**
     * The position reported for the cancel button and for any dismissal by cancelling.
     */
    private static final int CANCEL_POSITION = -1;

    private final Context context;
    private final String title;
    private final String msg;
    private final String cancel;
    private final List<String> destructive = new ArrayList<>();
    private final List<String> others = new ArrayList<>();
    private final Style style;
    private final OnItemClickListener listener;
    /**
     * Replaced on every show, and null before the first.
     */
    private Dialog dialog;
    /**
     * Set by the first report of a show, so later clicks or cancel callbacks are ignored.
     */
    private boolean reported;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener listener) {
        this.title = title;
        this.msg = msg;
        this.cancel = cancel;
        // null arrays give empty lists, so the build methods can loop without checks.
        if (destructive != null) {
            for (String s : destructive) {
                this.destructive.add(s);
            }
        }
        if (others != null) {
            for (String s : others) {
                this.others.add(s);
            }
        }
        this.context = context;
        // A null style falls back to Alert.
        this.style = style == null ? Style.Alert : style;
        this.listener = listener;
    }

    /**
     * 显示
     */
    public void show() {
        // A second show while visible does nothing, so no second dialog is stacked on top.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // A finishing Activity cannot host a new dialog window, so nothing is shown or reported.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Reset before building the new dialog, so this show can report once.
        reported = false;
        dialog = style == Style.ActionSheet ? buildActionSheet() : buildAlert();
        // Dialog.dismiss does not trigger OnCancelListener, so only the back key and outside
        // touches arrive here; the buttons call report directly.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                report(CANCEL_POSITION);
            }
        });
        dialog.show();
    }

    private void report(int position) {
        // The dismiss comes before the reported check, so a repeated click still closes the
        // dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (reported) {
            return;
        }
        reported = true;
        if (listener != null) {
            // Example: tapping the second destructive button calls report(1), which dismisses,
            // sets reported and passes 1 to the listener; a cancel callback after that finds
            // reported set and stops.
            listener.onItemClick(this, position);
        }
    }

    private Dialog buildAlert() {
        Dialog d = newDialog();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(roundBackground());
        addHeader(root, 17, R.color.library_text);

        List<TextView> buttons = new ArrayList<>();
        // Cancel is added first, so in a row it sits on the left.
        if (!TextUtils.isEmpty(cancel)) {
            buttons.add(button(cancel, R.color.library_text_light, CANCEL_POSITION));
        }
        addItemButtons(buttons);
        // 两个按钮并排，否则竖排
        boolean row = buttons.size() <= 2;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(row ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        for (TextView b : buttons) {
            // A divider goes before every button except the first.
            if (box.getChildCount() > 0) {
                box.addView(divider(), row ? new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT)
                        : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            box.addView(b, row ? new LinearLayout.LayoutParams(0, dp(48), 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        }
        // With no buttons there is no top divider and no empty box.
        if (!buttons.isEmpty()) {
            root.addView(divider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            root.addView(box, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        d.setContentView(root);
        Window window = d.getWindow();
        if (window != null) {
            // 4/5 of the screen width, so 1080px gives 864px.
            window.setLayout(context.getResources().getDisplayMetrics().widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return d;
    }

    private Dialog buildActionSheet() {
        Dialog d = newDialog();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int margin = dp(10);
        root.setPadding(margin, 0, margin, margin);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackground(roundBackground());
        // The header goes into the same box as the buttons, so the first button also gets a
        // divider above it.
        addHeader(box, 14, R.color.library_text_light);
        List<TextView> buttons = new ArrayList<>();
        addItemButtons(buttons);
        for (TextView b : buttons) {
            if (box.getChildCount() > 0) {
                box.addView(divider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            box.addView(b, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
        }
        // Caps the list at 60% of the screen height, so 2000px gives 1200px; longer lists scroll.
        final int maxHeight = context.getResources().getDisplayMetrics().heightPixels * 6 / 10;
        ScrollView scroll = new ScrollView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // AT_MOST with the cap lets a short list keep its own height while a long one
                // stops at maxHeight.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
            }
        };
        scroll.addView(box);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Cancel is a separate rounded card below the list, 10dp apart, in bold theme color.
        if (!TextUtils.isEmpty(cancel)) {
            TextView cancelBtn = button(cancel, R.color.library_theme, CANCEL_POSITION);
            cancelBtn.setTypeface(Typeface.DEFAULT_BOLD);
            cancelBtn.setBackground(roundBackground());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50));
            lp.topMargin = margin;
            root.addView(cancelBtn, lp);
        }
        d.setContentView(root);
        Window window = d.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return d;
    }

    private void addHeader(LinearLayout parent, int titleSp, int titleColor) {
        int pad = dp(16);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSp);
            titleView.setTextColor(ContextCompat.getColor(context, titleColor));
            // When a message follows, the title's bottom padding drops to 6dp and the message's
            // top padding to 0, so the two sit close together.
            titleView.setPadding(pad, pad, pad, TextUtils.isEmpty(msg) ? pad : dp(6));
            parent.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (!TextUtils.isEmpty(msg)) {
            TextView msgView = new TextView(context);
            msgView.setText(msg);
            msgView.setGravity(Gravity.CENTER);
            msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            msgView.setTextColor(ContextCompat.getColor(context, R.color.library_text));
            msgView.setPadding(pad, TextUtils.isEmpty(title) ? pad : 0, pad, pad);
            parent.addView(msgView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void addItemButtons(List<TextView> buttons) {
        // Positions run on across both lists: 2 destructive and 1 other button get 0, 1 and 2.
        int position = 0;
        for (String s : destructive) {
            buttons.add(button(s, R.color.library_destructive, position++));
        }
        for (String s : others) {
            buttons.add(button(s, R.color.library_theme, position++));
        }
    }

    /**
     * position is final, so each click listener keeps its own value.
     */
    private TextView button(String text, int colorRes, final int position) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(ContextCompat.getColor(context, colorRes));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(position);
            }
        });
        return button;
    }

    private Dialog newDialog() {
        Dialog d = new Dialog(context);
        // This must be requested before setContentView, which the build methods call only after
        // this returns.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCanceledOnTouchOutside(true);
        Window window = d.getWindow();
        if (window != null) {
            // A transparent window lets the rounded GradientDrawable corners show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return d;
    }

    private View divider() {
        View divider = new View(context);
        // The 1px size comes from the layout params the caller passes.
        divider.setBackgroundColor(ContextCompat.getColor(context, R.color.library_divider));
        return divider;
    }

    private GradientDrawable roundBackground() {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(ContextCompat.getColor(context, R.color.library_dialog_bg));
        bg.setCornerRadius(dp(8));
        return bg;
    }

    /**
     * The cast truncates: density 2.75 and 10dp give 27.5, which becomes 27px.
     */
    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * 提示框构造器，默认 Alert 样式
     */
    public static class Builder {
        private final Context context;
        private String cancel;
        private String message;
        private String[] destructive;
        private OnItemClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelText(String cancel) {
            this.cancel = cancel;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setDestructive(String... destructive) {
            this.destructive = destructive;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds with no title and no other buttons, so the destructive buttons take positions
         * from 0.
         */
        public AlertView create() {
            return new AlertView(null, message, cancel, destructive, null, context, Style.Alert, listener);
        }
    }
}
