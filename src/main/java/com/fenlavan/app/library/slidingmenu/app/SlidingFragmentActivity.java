/*
 * Hosts a SlidingMenu as the whole window. onCreate builds the menu and installs it through the
 * superclass's setContentView. The overridden setContentView variants then put the caller's view
 * into the menu's content slot, and setBehindContentView fills the menu side. slidingMenu exists
 * only after onCreate, so every setter here must be called after super.onCreate.
 */
package com.fenlavan.app.library.slidingmenu.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.fenlavan.app.library.slidingmenu.SlidingMenu;

/**
 * FragmentActivity whose window holds a SlidingMenu: setContentView fills the content and
 * setBehindContentView fills the menu behind it.
 */
public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
        // Calls super directly, because the overridden setContentView below would try to put the
        // SlidingMenu inside itself.
        super.setContentView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates against slidingMenu with attach false, so the layout's root params resolve but
        // nothing is added twice.
        setContentView(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
    }

    @Override
    public void setContentView(View view) {
        slidingMenu.setContent(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // params is not passed on; the view goes in exactly as in the one-argument form.
        slidingMenu.setContent(view);
    }

    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void toggle() {
        slidingMenu.toggle();
    }
}
