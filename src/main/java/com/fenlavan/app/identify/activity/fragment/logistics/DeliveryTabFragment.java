/*
 * Shows a tabbed list of delivery orders whose tabs depend on the stored role id, fills each tab
 * with a DeliveryFragment, and keeps a count badge on the tabs current by asking the server for
 * order sums. onCreateViewLazy reads the role, picks the tab titles and page count, and loads the
 * driver scan address from the first stored InitConfig before initView builds the pager. The
 * adapter stores each tab's badge view in numTextViews so getDataNum can update it later. Counts
 * are fetched again on resume, when a page calls refresh, and after a successful result that is
 * not a scan. A scan result is parsed as JSON and sent by its type to a service call; for role "5"
 * an order code also opens a WebActivity with a signed URL.
 */
package com.fenlavan.app.identify.activity.fragment.logistics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.R;
import com.fenlavan.app.identify.activity.CaptureActivity;
import com.fenlavan.app.identify.activity.employee.AddGroupActivity;
import com.fenlavan.app.identify.activity.fragment.BaseFragment;
import com.fenlavan.app.identify.activity.order.AllPipeLineActivity;
import com.fenlavan.app.identify.activity.order.OrderSearchActivity;
import com.fenlavan.app.identify.activity.web.WebActivity;
import com.fenlavan.app.identify.callback.RequestCallBack;
import com.fenlavan.app.identify.entify.InitConfig;
import com.fenlavan.app.identify.util.DBUtil;
import com.fenlavan.app.identify.util.HttpUtil;
import com.fenlavan.app.identify.util.MD5Util;
import com.fenlavan.app.library.indicator.FixedIndicatorView;
import com.fenlavan.app.library.indicator.IndicatorViewPager;
import com.fenlavan.app.library.indicator.slidebar.ColorBar;
import com.fenlavan.app.library.indicator.transition.OnTransitionTextListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements DeliveryFragment.OnRefreshListener so every page it creates can ask it to reload the
 * badge counts through refresh().
 */
public class DeliveryTabFragment extends BaseFragment implements DeliveryFragment.OnRefreshListener {

    /**
     * One badge view per tab, sized from pageLimit in initView and filled by the adapter as tab
     * views are built; getDataNum writes to it by index, so its length must match tabTitles.
     */
    private TextView[] numTextViews;
    private IndicatorViewPager indicatorViewPager;
    private FixedIndicatorView orderIndicator;
    private ViewPager orderViewPager;
    private LayoutInflater inflate;

    /**
     * Default tabs and page count; role "5" replaces them with two tabs. pageLimit must stay equal
     * to tabTitles.length because it sizes numTextViews and the pager's offscreen limit.
     */
    private String[] tabTitles = {"待发货", "配送中", "已送达"};
    private int pageLimit = 3;

    /**
     * Read from local storage on creation; it picks the tabs, shifts each page's showType, decides
     * which count goes on which badge, and is sent with the count request.
     */
    private String role_id = "";
    private String scanResult;

    //司机扫描关联订单地址
    private String driverScanForOrder;
    private DBUtil dbUtil;
    private PopupWindow pop;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_record_delivery);
        role_id = mLocalStorage.getString("role_id", "");
        // Roles "2" and "3" set the three-tab defaults again; any role other than "5" also ends
        // with them, since there is no final else.
        if ("2".equals(role_id) || "3".equals(role_id)) {
            tabTitles = new String[]{"待发货", "配送中", "已送达"};
            pageLimit = 3;
        } else if("5".equals(role_id)){
            tabTitles = new String[]{"进行中", "已送达"};
            pageLimit = 2;
        }
        dbUtil = new DBUtil();
        // Only the first stored InitConfig is read; with none, driverScanForOrder stays null and a
        // role "5" order scan later shows the config-not-loaded toast instead of opening the web
        // page.
        List<InitConfig> initConfigList = dbUtil.findAll(InitConfig.class);

        if (initConfigList != null && initConfigList.size() > 0) {
            driverScanForOrder = initConfigList.get(0).getDriverScanForOrder();
        }
        // Must run after pageLimit is chosen, because initView sizes numTextViews from it.
        initView();
    }

    private void initView() {
        numTextViews = new TextView[pageLimit];
        ((TextView) findViewById(R.id.title_text)).setText("标识小觅");
        ImageButton leftButton = (ImageButton) findViewById(R.id.leftButton);
        // The search button is hidden, but its click handler is still set and would open
        // OrderSearchActivity if it were shown.
        leftButton.setVisibility(View.GONE);
        leftButton.setImageResource(R.drawable.icon_search);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(OrderSearchActivity.class);
            }
        });
        ImageButton rightButton = (ImageButton) findViewById(R.id.rightButton);
        TextView scanText = (TextView) findViewById(R.id.scanText);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.scan_icon);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanQrCode();
            }
        });
        // The scan label and the scan button both start the same scanner.
        scanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanQrCode();
            }
        });

        orderIndicator = (FixedIndicatorView) findViewById(R.id.orderIndicator);
        orderViewPager = (ViewPager) findViewById(R.id.orderViewPager);
        float unSelectSize = 16;
        // selectSize works out to 16 × 1 = 16, the same as unSelectSize, so a selected tab changes
        // only its color, not its text size.
        float selectSize = unSelectSize * 1;

        int selectColor = ContextCompat.getColor(getContext(), R.color.theme);
        int unSelectColor = ContextCompat.getColor(getContext(), R.color.black);
        orderIndicator.setScrollBar(new ColorBar(getApplicationContext(), selectColor, 5));
        orderIndicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(selectSize, unSelectSize));

        // The limit equals the page count, so every DeliveryFragment stays alive while the user
        // swipes between tabs.
        orderViewPager.setOffscreenPageLimit(pageLimit);
        indicatorViewPager = new IndicatorViewPager(orderIndicator, orderViewPager);
        inflate = LayoutInflater.from(getApplicationContext());
        indicatorViewPager.setAdapter(new OrderAdapter(getChildFragmentManager()));
        // First count fetch; onResumeLazy fetches again each time the fragment resumes.
        getDataNum();
    }

    /**
     * Builds a popup with two entries. Create group starts AddGroupActivity for result with code
     * 101, which is not 777, so a successful result goes to the child fragments and then reloads
     * the counts.
     */
    private void openMenu() {
        View menuView = inflater.inflate(R.layout.view_menu_pop, null);
        TextView createGroupTV = (TextView) menuView.findViewById(R.id.createGroupTV);
        createGroupTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivityForResult(AddGroupActivity.class, 101);
            }
        });

        TextView setPipelineTV = (TextView) menuView.findViewById(R.id.setPipelineTV);
        setPipelineTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("showList", false);
                openActivity(AllPipeLineActivity.class, bundle);
            }
        });

        pop = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable is set so that, together with setOutsideTouchable, a touch outside
        // the popup can dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
    }

    private class OrderAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        public OrderAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, final ViewGroup container) {
            // A recycled tab view is reused; a new one is inflated against the container without
            // attaching it, so the indicator can add it itself.
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.view_tab_top, container, false);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.tabTitleText);
            textView.setText(tabTitles[position]);

            TextView numTextView = (TextView) convertView.findViewById(R.id.tabNumText);
            numTextView.setVisibility(View.GONE);
            // Badges start hidden and are stored by tab position, where getDataNum finds them by
            // index.
            numTextViews[position] = numTextView;
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            DeliveryFragment orderFragment = new DeliveryFragment();
            orderFragment.setOnRefreshListener(DeliveryTabFragment.this);
            Bundle bundle = new Bundle();
            // For role "5" the position is shifted by one, so its two tabs get showType 1 and 2;
            // other roles get 0, 1 and 2. For example, role "5" tab 0 gets showType 1.
            position = "5".equals(role_id) ? position + 1 : position;
            bundle.putInt("showType", position);
            orderFragment.setArguments(bundle);
            return orderFragment;
        }
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        getDataNum();
    }

    @Override
    public void refresh() {
        getDataNum();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Successful results with code 777 are scans and are parsed here. Other successful results
        // are passed to every child fragment and then the counts are reloaded. Unsuccessful
        // results are only passed to the child fragments.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 777) {
                if (Activity.RESULT_OK == resultCode) {
                    // The scanner puts its text under the extra key "result".
                    scanResult = data.getExtras().getString("result");
                    Log.e("TAG", scanResult + "");
                    // A null or empty scan is ignored; with no return taken, the method simply
                    // ends.
                    if (scanResult != null && !"".equals(scanResult)) {
                        scanLogin(scanResult);
                        return;
                    }
                } else if (Activity.RESULT_CANCELED == resultCode) {

                }
            } else {
                List<Fragment> fragments = getChildFragmentManager().getFragments();
                if (fragments != null) {
                    for (Fragment fragment : fragments) {
                        if (fragment != null) {
                            fragment.onActivityResult(requestCode, resultCode, data);
                        }
                    }
                }
                getDataNum();
            }
        } else {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    //获取数量
    private void getDataNum() {
        // The count request sends the stored factory id and the role, which the reply does not
        // echo back but which decide what is counted.
        String factory_id = mLocalStorage.getString("factory_id", "");
        String url = "dispatchOrderSum";
        Map<String, Object> map = new HashMap<>();
        map.put("factory_id", factory_id);
        map.put("role_id", role_id);
        HttpUtil.callService(getContext(), url, map, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(activity, result)) {
                    JSONObject jsonObject = JSON.parseObject(result);
                    JSONObject outObj = JSON.parseObject(jsonObject.getString("out"));
                    int oStatus1 = outObj.getInteger("dispatchOrder1");
                    int oStatus2 = outObj.getInteger("dispatchOrder2");
                    int oStatus3 = outObj.getInteger("dispatchOrder3");

                    // Role "5" fills only the first badge, using dispatchOrder2. Other roles fill
                    // badge 0 from dispatchOrder1 and badge 1 from dispatchOrder2. dispatchOrder3
                    // is shown by no role. For example, 150 shows "99+", 7 shows "7", and 0 hides
                    // the badge after setting its text to "0".
                    if ("5".equals(role_id)) {
                        if (oStatus2 > 0) {
                            numTextViews[0].setVisibility(View.VISIBLE);
                            String numStr = "" + oStatus2;
                            if (oStatus2 > 99) {
                                numStr = "99+";
                            }
                            numTextViews[0].setText(numStr);
                        } else {
                            numTextViews[0].setText("0");
                            numTextViews[0].setVisibility(View.GONE);
                        }
                    } else {
                        if (oStatus1 > 0) {
                            numTextViews[0].setVisibility(View.VISIBLE);
                            String numStr = "" + oStatus1;
                            if (oStatus1 > 99) {
                                numStr = "99+";
                            }
                            numTextViews[0].setText(numStr);
                        } else {
                            numTextViews[0].setText("0");
                            numTextViews[0].setVisibility(View.GONE);
                        }

                        if (oStatus2 > 0) {
                            numTextViews[1].setVisibility(View.VISIBLE);
                            String numStr = "" + oStatus2;
                            if (oStatus2 > 99) {
                                numStr = "99+";
                            }
                            numTextViews[1].setText(numStr);
                        } else {
                            numTextViews[1].setText("0");
                            numTextViews[1].setVisibility(View.GONE);
                        }
                    }

                }
            }
        });
    }

    /**
     * Sends a broadcast with no extras whose only content is the action string, so any receiver
     * registered for that action can react to an order state change.
     */
    private void sendOrderStateBroadcast() {
        Intent intent = new Intent();
        intent.setAction("order_statue_change");
        activity.sendBroadcast(intent);
    }

    private void scanQrCode() {
        Intent openCameraIntent = new Intent();
        openCameraIntent.setClass(activity, CaptureActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP makes an existing CaptureActivity in the task come to the front,
        // with the activities above it cleared, instead of stacking a second one.
        openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // onActivityResult recognises a scan by request code 777.
        startActivityForResult(openCameraIntent, 777);
    }

    /**
     * Expects an outer JSON object with a "type" and a "jsonData" string that is itself JSON.
     * LOGIN sends the sessionId to codeLogin as qrcodeKey, and CODE_ORDER sends the orderId to
     * codeOrder. Any other type shows an invalid-code toast.
     */
    private void scanLogin(String result) {
        JSONObject jsonObject = null;
        try {
            jsonObject = JSON.parseObject(result);
        } catch (Exception e) {
            toast("无效二维码");
            return;
        }
        String type = jsonObject.getString("type");
        String jsonData = jsonObject.getString("jsonData");
        String sessionId = "";
        String orderId = "";
        String workingId = "";
        String url = "";
        JSONObject jsonDataObject = null;
        try {
            // jsonData arrives as a string, so it needs a second parse; a parse failure shows the
            // same invalid-code toast.
            jsonDataObject = JSON.parseObject(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
            toast("无效二维码");
            return;
        }
        if ("LOGIN".equals(type)) {
            sessionId = jsonDataObject.getString("sessionId");
            url = "codeLogin";
            callService(sessionId, orderId, workingId, url);
        } else if ("CODE_ORDER".equals(type)) {
            orderId = jsonDataObject.getString("orderId");
            url = "codeOrder";
            // codeOrder is called before the role check. A role "5" scan therefore both posts to
            // the service and opens the web page, and if the config is missing the post has
            // already been sent.
            callService(sessionId, orderId, workingId, url);
            if ("5".equals(role_id)) {
                if (driverScanForOrder == null) {
                    toast("配置信息未加载");
                    return;
                }
                url = driverScanForOrder;
                callServiceUrl(sessionId, orderId, workingId, url);

            }
        }else {
            toast("无效二维码");
        }
    }

    /**
     * Builds the same fields as callService, but as a JSON string signed by getCheckCode. It
     * passes that string URL-encoded as the "in" query parameter and opens WebActivity on the full
     * URL instead of making an HTTP request.
     */
    private void callServiceUrl(String sessionId, String orderId, String workingId, String serverUrl) {

        PackageManager packageManager = activity.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int versionCode = packInfo.versionCode;
        String app_package = activity.getPackageName();
        String app_sign = "123456";
        String version = packInfo.versionName;
        String device = "android";

        //in参数的json
        Map<String, Object> inMap = new HashMap<>();
        String role_id1 = mLocalStorage.getString("role_id", "");
        String user_id = mLocalStorage.getString("user_id", "");
        String factory_id = mLocalStorage.getString("factory_id", "");
        String company_id = mLocalStorage.getString("company_id", "");
        String user_password = mLocalStorage.getString("user_password", "");
        inMap.put("userId",user_id);
        inMap.put("roleId",role_id1);
        inMap.put("factoryId",factory_id);
        inMap.put("companyId",company_id);
        inMap.put("userPassword", MD5Util.encode(user_password));
        inMap.put("qrcodeKey",sessionId);
        inMap.put("orderId",orderId);
        inMap.put("workingId",workingId);
        // The check code is computed over this unencoded JSON, so whoever checks it must decode
        // "in" first.
        String in = JSON.toJSONString(inMap);
        String check_code = getCheckCode(activity,in);
        String urlEncodeIn = "";
        try {
            // The JSON is encoded as UTF-8 so its quotes, braces and non-ASCII text survive the
            // query string; app_package, version and check_code are appended without encoding.
            urlEncodeIn = URLEncoder.encode(in,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = serverUrl + "?" + "app_package=" + app_package + "&app_sign=" + app_sign + "&version=" + version + "&device=" + device + "&check_code=" + check_code + "&in="+ urlEncodeIn;
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /**
     * Returns the MD5Util digest of package name + app_sign + versionName + "android" + paramsJson
     * joined with no separators. For example, package "p", version "1.0" and params "{}" hash "p",
     * then the sign, then "1.0android{}". Both sides must join the parts in the same order to get
     * a matching code.
     */
    public static String getCheckCode(Context context,String paramsJson) {

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String version = packInfo.versionName;
        int versionCode = packInfo.versionCode;
        String app_sign = "123456";
        String app_package = context.getPackageName();
        String device = "android";

        String str = app_package + app_sign + version + device + paramsJson ;
        String sessionId = MD5Util.encode(str);
        Log.e("TAG", "sessionId----" + sessionId);
        return sessionId;
    }

    /**
     * Posts the scanned key or order id with the stored user fields through HttpUtil. Once
     * checkResultToast accepts the reply, it toasts retMsg.
     */
    private void callService(String sessionId, String orderId, String workingId, String aUrl) {
        String url = aUrl;
        Map<String, Object> map = new HashMap<>();
        String user_id = mLocalStorage.getString("user_id", "");
        // This local role_id hides the field and is read again from storage, though it is the same
        // key.
        String role_id = mLocalStorage.getString("role_id", "");
        String factory_id = mLocalStorage.getString("factory_id", "");
        String company_id = mLocalStorage.getString("company_id", "");
        String user_password = mLocalStorage.getString("user_password", "");
        map.put("userId",user_id);
        map.put("roleId",role_id);
        map.put("factoryId",factory_id);
        map.put("companyId",company_id);
        // The stored password is sent only as its MD5Util digest, the same form callServiceUrl
        // puts into "in".
        map.put("userPassword", MD5Util.encode(user_password));
        map.put("qrcodeKey",sessionId);
        map.put("orderId",orderId);
        map.put("workingId",workingId);
        Log.e("TAG", "sessionId--serverUrl--" + aUrl);
        Log.e("TAG", "sessionId--sessionId--" + sessionId);
        Log.e("TAG", "sessionId--orderId--" + orderId);
        Log.e("TAG", "sessionId--workingId--" + workingId);
        HttpUtil.callService(activity, url, map, new RequestCallBack() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (HttpUtil.checkResultToast(activity, result)) {
                    JSONObject jsonObject = JSON.parseObject(result);
                    // retMsg is toasted whether retCode is 0 or not, so the user sees the server's
                    // message in either case.
                    int retCode = jsonObject.getInteger("retCode");
                    String retMsg = jsonObject.getString("retMsg");
                    if (retCode == 0) {
                        toast(retMsg);
                    } else {
                        toast(retMsg);
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

}
