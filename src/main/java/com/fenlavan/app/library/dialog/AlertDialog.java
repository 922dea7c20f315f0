/*
 * Builds the library's styled pop-ups from plain views on an android.app.Dialog; every public
 * method assembles a layout, shows it through show and returns the dialog. Message and custom
 * dialogs share buildButtonDialog, which stacks an optional title, the content and a row of
 * equal-width buttons. addButton adds a button only when its text is non-empty. The bottom menu
 * builds a height-capped scrolling list plus an optional bottom button and docks its window at the
 * screen bottom. The helpers button, divider, roundBackground and dp keep sizes and colours
 * consistent.
 */
package com.fenlavan.app.library.dialog;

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
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenlavan.app.identify.R;

import java.util.List;

/**
 * 应用统一样式的对话框（android.app.Dialog），全部由静态方法创建并立即显示。
 * <ul>
 * <li>showDialog：标题 + 消息 + 按钮，第一个按钮在左回调 onFirst，第二个在右回调 onSecond；
 * 文字为空的按钮不显示。</li>
 * <li>showCustomDialog：消息处换成调用方的视图。</li>
 * <li>showBottomItemDialog：屏幕底部的选项菜单，点击项回调 onItemClick(文字, 位置)，
 * 底部按钮或取消回调 onBottomBtnClick。</li>
 * </ul>
 * 任何按钮被点击时对话框先关闭，再回调。
 */
public class AlertDialog {

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private AlertDialog() {
    }

    /**
     * 两个按钮的提示框，可以按返回键或点外部取消
     */
    public static Dialog showDialog(Context context, String title, String msg, String first, String second,
                                    AlertDialogListener listener) {
        // Passes an empty third text, which addButton skips, so at most two buttons appear; the
        // back key and outside touch can both cancel.
        return showDialog(context, title, msg, first, second, "", true, true, listener);
    }

    /**
     * 两个按钮的提示框
     *
     * @param cancelable false 时只能通过按钮关闭
     */
    public static Dialog showDialog(Context context, String title, String msg, String first, String second,
                                    boolean cancelable, AlertDialogListener listener) {
        // The one flag drives both the back key and outside touch.
        return showDialog(context, title, msg, first, second, "", cancelable, cancelable, listener);
    }

    /**
     * 最多三个按钮的提示框。第三个按钮只关闭对话框。
     *
     * @param cancelable             是否可以按返回键取消
     * @param canceledOnTouchOutside 是否可以点外部取消
     */
    public static Dialog showDialog(Context context, String title, String msg, String first, String second,
                                    String third, boolean cancelable, boolean canceledOnTouchOutside,
                                    AlertDialogListener listener) {
        // The message TextView becomes the content view for buildButtonDialog, with 20dp side and
        // bottom padding and 10dp on top under the title.
        TextView msgView = new TextView(context);
        msgView.setText(msg);
        msgView.setTextColor(ContextCompat.getColor(context, R.color.library_text));
        msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        msgView.setGravity(Gravity.CENTER);
        int pad = dp(context, 20);
        msgView.setPadding(pad, dp(context, 10), pad, pad);
        Dialog dialog = buildButtonDialog(context, title, msgView, first, second, third, listener);
        // Cancelling by back key or outside touch calls neither onFirst nor onSecond, since no
        // cancel listener is set for these dialogs.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        show(context, dialog);
        return dialog;
    }

    /**
     * 内容为自定义视图的对话框，按钮规则同 showDialog
     */
    public static Dialog showCustomDialog(Context context, String title, View view, String first, String second,
                                          String third, AlertDialogListener listener) {
        // A view can have only one parent, so it is detached from any earlier ViewGroup, such as a
        // previous dialog, before being added again.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // No cancel flags are changed here, so the Dialog's own defaults decide whether back or
        // outside touch close it.
        Dialog dialog = buildButtonDialog(context, title, view, first, second, third, listener);
        show(context, dialog);
        return dialog;
    }

    /**
     * 底部选项菜单
     *
     * @param items  各项文字
     * @param bottom 底部按钮文字（如“取消”），为空时不显示
     */
    public static Dialog showBottomItemDialog(Context context, List<String> items, String bottom,
                                              final AlertDialogItemListener listener) {
        // The dialog is final so the click and cancel listeners below can dismiss it and clear its
        // cancel listener.
        final Dialog dialog = newDialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int margin = dp(context, 10);
        // No top padding: 10dp margins on the sides and bottom keep the boxes off the screen
        // edges.
        root.setPadding(margin, 0, margin, margin);

        LinearLayout itemBox = new LinearLayout(context);
        itemBox.setOrientation(LinearLayout.VERTICAL);
        itemBox.setBackground(roundBackground(context));
        for (int i = 0; i < items.size(); i++) {
            final String text = items.get(i);
            // Per-iteration copies are captured by the click listener; position equals the item's
            // index in items.
            final int position = i;
            // Dividers go before every item except the first, so n items get n-1 one-pixel lines.
            if (i > 0) {
                itemBox.addView(divider(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView item = button(context, text, R.color.library_theme);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 先清掉取消回调，点选项不算取消
                    dialog.setOnCancelListener(null);
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onItemClick(text, position);
                    }
                }
            });
            itemBox.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 50)));
        }
        // 选项很多（如省份列表）时可以滚动，最多占屏幕高度的六成
        final int maxHeight = context.getResources().getDisplayMetrics().heightPixels * 6 / 10;
        // Overriding onMeasure with an AT_MOST spec caps the scroll view: it wraps short lists but
        // stops at maxHeight, e.g. a 1920px-high screen allows at most 1152px, and longer lists
        // scroll inside.
        ScrollView scroll = new ScrollView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
            }
        };
        scroll.addView(itemBox);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Empty or null bottom text leaves the button out; back key or outside touch still cancel
        // and reach onBottomBtnClick.
        if (!TextUtils.isEmpty(bottom)) {
            TextView bottomBtn = button(context, bottom, R.color.library_text);
            bottomBtn.setTypeface(Typeface.DEFAULT_BOLD);
            bottomBtn.setBackground(roundBackground(context));
            bottomBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As with the items, the cancel listener is cleared before dismissing, so this
                    // click is reported only through the call below.
                    dialog.setOnCancelListener(null);
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onBottomBtnClick();
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 50));
            lp.topMargin = margin;
            root.addView(bottomBtn, lp);
        }
        // Back key and outside touch cancel the dialog and are reported the same way as the bottom
        // button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onBottomBtnClick();
                }
            }
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // Bottom gravity with full width docks the menu along the screen bottom; the transparent
        // window background from newDialog lets the rounded boxes and the gap between them show.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        show(context, dialog);
        return dialog;
    }

    private static Dialog buildButtonDialog(Context context, String title, View content, String first, String second,
                                            String third, final AlertDialogListener listener) {
        // Lays out the title (only if non-empty), the content and then a divider and button row.
        // The row and its divider are added only when at least one button text is non-empty.
        final Dialog dialog = newDialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(roundBackground(context));

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(ContextCompat.getColor(context, R.color.library_text));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setGravity(Gravity.CENTER);
            int pad = dp(context, 16);
            titleView.setPadding(pad, pad, pad, dp(context, 6));
            root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // First button on the left in the lighter text colour, then second and third in the theme
        // colour; the third has no action, so it only closes the dialog.
        addButton(context, dialog, buttons, first, R.color.library_text_light, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFirst(dialog);
                }
            }
        });
        addButton(context, dialog, buttons, second, R.color.library_theme, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSecond(dialog);
                }
            }
        });
        addButton(context, dialog, buttons, third, R.color.library_theme, null);
        if (buttons.getChildCount() > 0) {
            root.addView(divider(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 48)));
        }
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // Width is four fifths of the screen, e.g. 1080px wide gives 864px; height wraps the
            // content.
            int width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private static void addButton(Context context, final Dialog dialog, LinearLayout buttons, String text, int colorRes,
                                  final Runnable action) {
        // Empty or null text adds neither button nor divider, so missing buttons leave no gap in
        // the row.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // A vertical 1px divider goes before each button except the first.
        if (buttons.getChildCount() > 0) {
            buttons.addView(divider(context), new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        TextView button = button(context, text, colorRes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the action runs, so callbacks always see it
                // closed.
                dialog.dismiss();
                if (action != null) {
                    action.run();
                }
            }
        });
        // Zero width with weight 1 shares the row equally among the buttons actually added.
        buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    private static Dialog newDialog(Context context) {
        Dialog dialog = new Dialog(context);
        // The no-title request must come before setContentView, which callers do afterwards; with
        // the transparent background only the rounded content is drawn.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    private static void show(Context context, Dialog dialog) {
        // A finishing activity cannot host a new window, so showing is skipped; the caller still
        // gets the dialog, but it never appears.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            // 不是界面的 Context（或界面已关闭）时无法显示
        }
    }

    /**
     * A clickable TextView serves as the button for both dialog styles: centred 16sp text in the
     * given colour resource.
     */
    private static TextView button(Context context, String text, int colorRes) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(ContextCompat.getColor(context, colorRes));
        button.setClickable(true);
        return button;
    }

    private static View divider(Context context) {
        View divider = new View(context);
        divider.setBackgroundColor(ContextCompat.getColor(context, R.color.library_divider));
        return divider;
    }

    /**
     * Each call returns a new drawable with 8dp corners in the dialog background colour, one per
     * view that uses it.
     */
    private static GradientDrawable roundBackground(Context context) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(ContextCompat.getColor(context, R.color.library_dialog_bg));
        bg.setCornerRadius(dp(context, 8));
        return bg;
    }

    /**
     * Converts dp to pixels by screen density and truncates, e.g. 50dp at density 3.0 gives 150px.
     */
    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
