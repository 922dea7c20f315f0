/*
 * Shows the activity_custdetail layout through the ContentView annotation; onCreate adds nothing
 * beyond the BaseActivity setup.
 */
package com.fenlavan.app.identify.activity.cust;

import android.os.Bundle;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_custdetail)
public class CustDetailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
}
