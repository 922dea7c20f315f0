/*
 * Once BaseFragment calls onCreateViewLazy, this runs the superclass step and passes the product
 * progress layout to setContentView; initView has no body.
 */
package com.fenlavan.app.identify.activity.fragment.order;

import android.os.Bundle;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.fragment.BaseFragment;

public class ProductProgressFragment extends BaseFragment{

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        setContentView(R.layout.fragment_product_progress);
        initView();
    }

    private void initView(){

    }
}
