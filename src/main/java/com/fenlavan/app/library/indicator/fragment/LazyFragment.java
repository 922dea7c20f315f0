package com.fenlavan.app.library.indicator.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Fragment whose real view is built only when it is shown.
 * <p>
 * onCreateView returns an empty frame. When the fragment is visible to the user (always the case
 * outside a pager; in a FragmentPagerAdapter, once it becomes the current page) onCreateViewLazy
 * runs and fills the frame through setContentView. onResumeLazy / onPauseLazy /
 * onDestroyViewLazy follow the fragment's own callbacks, but only after onCreateViewLazy ran.
 */
public class LazyFragment extends Fragment {

    protected LayoutInflater inflater;
    private FrameLayout rootLayout;
    private View contentView;
    private Bundle savedState;
    private boolean isInit = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.savedState = savedInstanceState;
        rootLayout = new FrameLayout(inflater.getContext());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // 可见(或不在ViewPager里)时直接创建
        if (getUserVisibleHint()) {
            initLazy();
        }
        return rootLayout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 在ViewPager里切换到本页时才创建
        if (isVisibleToUser && !isInit && rootLayout != null && getActivity() != null) {
            initLazy();
            if (isResumed()) {
                onResumeLazy();
            }
        }
    }

    private void initLazy() {
        isInit = true;
        onCreateViewLazy(savedState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInit) {
            onResumeLazy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isInit) {
            onPauseLazy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isInit) {
            onDestroyViewLazy();
        }
        isInit = false;
        contentView = null;
        rootLayout = null;
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    protected void onResumeLazy() {
    }

    protected void onPauseLazy() {
    }

    protected void onDestroyViewLazy() {
    }

    public void setContentView(int layoutResID) {
        LayoutInflater layoutInflater = inflater != null ? inflater : LayoutInflater.from(getActivity());
        setContentView(layoutInflater.inflate(layoutResID, rootLayout, false));
    }

    public void setContentView(View view) {
        contentView = view;
        if (rootLayout != null) {
            rootLayout.removeAllViews();
            rootLayout.addView(view);
        }
    }

    public View getContentView() {
        return contentView;
    }

    public View findViewById(int id) {
        if (contentView != null) {
            return contentView.findViewById(id);
        }
        return null;
    }

    public Context getApplicationContext() {
        return getActivity() != null ? getActivity().getApplicationContext() : null;
    }
}
