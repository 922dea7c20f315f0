package com.fenlavan.app.identify.view.coverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * FancyCoverFlow 的适配器：子类只需实现 getCoverFlowItem 返回每一项的 View
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

    @Override
    public final View getView(int i, View reuseableView, ViewGroup viewGroup) {
        return getCoverFlowItem(i, reuseableView, viewGroup);
    }

    /**
     * @param reuseableView 可复用的 View，为 null 时需新建
     */
    public abstract View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup);
}
