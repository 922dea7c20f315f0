package com.fenlavan.app.library.dialog;

import android.content.DialogInterface;

/**
 * AlertDialog.showDialog / showCustomDialog 的按钮回调。
 * 按钮点击时对话框已经关闭，再调用 dismiss 也没有影响。
 */
public interface AlertDialogListener {

    /**
     * 第一个（左边）按钮
     */
    void onFirst(DialogInterface dialog);

    /**
     * 第二个（右边）按钮
     */
    void onSecond(DialogInterface dialog);
}
