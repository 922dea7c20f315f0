package com.fenlavan.app.library.alertview;

/**
 * AlertView 的点击回调
 */
public interface OnItemClickListener {

    /**
     * @param o        被点击的 AlertView
     * @param position 点中的按钮：-1 为取消（包括按返回键、点外部关闭），
     *                 其余从 0 开始，先是 destructive 按钮，再是 others 按钮
     */
    void onItemClick(Object o, int position);
}
