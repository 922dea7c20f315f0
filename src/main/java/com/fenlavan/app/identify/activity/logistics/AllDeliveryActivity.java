/*
 * Hosts a DeliveryTabFragment that shows all deliveries. It also passes on to every attached
 * fragment the activity results that the support library would not route to them.
 */
package com.fenlavan.app.identify.activity.logistics;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.BaseActivity;
import com.fenlavan.app.identify.activity.fragment.logistics.DeliveryTabFragment;

import java.util.List;

/**
 * 文件名称: AllDeliveryActivity.java
 * <br/>主要功能: 厂长、录单员查看全部配送（待发货、配送中、已送达）
 */
public class AllDeliveryActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_delivery);
        initStatusBar(this, R.color.theme_white, true);

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.allDeliveryFL, new DeliveryTabFragment())
                    .commit();
        }
    }

    /**
     * 列表项里以本页面发起的请求（派单 101、拍照 1000+）交给配送页处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For example, 101 >> 16 is 0, so a request started with this activity's own code is
        // forwarded below, while a code with its upper bits set returns early.
        super.onActivityResult(requestCode, resultCode, data);
        // 由 Fragment 自己发起的请求（高 16 位是其序号）已由 super 交给该 Fragment
        if ((requestCode >> 16) != 0) {
            return;
        }
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    // Every fragment receives the result and must ignore request codes it does not
                    // own.
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
