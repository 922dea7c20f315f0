/*
 * Shows a screen whose only control is an image button that opens XStaffActivity, with the layout
 * and button wiring done in the lazy create callback.
 */
package com.fenlavan.app.identify.activity.fragment.diagn;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.common.XStaffActivity;
import com.fenlavan.app.identify.activity.fragment.BaseFragment;

public class GlobaDiagnFragment extends BaseFragment {

    ImageView checkBtn;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // The layout has to be set before initView, because checkBtn is looked up in this content
        // view.
        setContentView(R.layout.fragment_globadiagn);
        initView();
    }


    private void initView(){
        checkBtn = (ImageView) findViewById(R.id.checkBtn);
        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(XStaffActivity.class);
            }
        });


    }


}
