package com.fenlavan.app.library.swiper;

/**
 * 侧滑菜单拉出的比例（0 为收起，1 为完全展开）
 */
public interface SwipeFractionListener {

    /**
     * 开头（左侧）菜单的展开比例
     */
    void beginMenuSwipeFraction(SwipeMenuLayout swipeMenuLayout, float fraction);

    /**
     * 末尾（右侧）菜单的展开比例
     */
    void endMenuSwipeFraction(SwipeMenuLayout swipeMenuLayout, float fraction);
}
