package com.fenlavan.app.identify.activity.web;

/**
 * 和接口一起使用灵活处理事件
 */
public interface ActivityChangeView {
    //设置标题
    void setTitleString(String value);

    //显示加载动画
    void showLoadAnimation();

    //停止加载动画
    void dismissLoadAnimation();
}
