package com.fenlavan.app.library.dialog;

/**
 * AlertDialog.showBottomItemDialog 的回调。点击时底部菜单已经关闭。
 */
public abstract class AlertDialogItemListener {

    /**
     * 点击了某一项
     *
     * @param text     该项的文字
     * @param position 该项在列表中的位置，从 0 开始
     */
    public abstract void onItemClick(String text, int position);

    /**
     * 点击了底部按钮（如“取消”），或按返回键、点外部取消了菜单
     */
    public void onBottomBtnClick() {
    }
}
