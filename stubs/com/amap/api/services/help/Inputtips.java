package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap search SDK's Inputtips: the search server can't be had, so the tips are made
 * here from the keyword and city: "<keyword>", "<city><keyword>路" and "<keyword>大厦", in the
 * district "<city><amap.district>", with adcode amap.adCode, near the position set by the system
 * properties amap.latitude / amap.longitude (as AMapLocationClient reports it). Without the city
 * limit a fourth tip outside the city (no district, no point) is added. They reach the listener on
 * the main looper with code 1000 (success); an empty keyword gives an empty list.
 */
public class Inputtips {

    /** 成功返回码 */
    private static final int CODE_SUCCESS = 1000;

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tipList, int rCode);
    }

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /** 异步查询，结果在主线程回调 */
    public void requestInputtipsAsyn() {
        final List<Tip> tips = makeTips();
        final InputtipsListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onGetInputtips(tips, CODE_SUCCESS);
                }
            }
        });
    }

    private List<Tip> makeTips() {
        List<Tip> tips = new ArrayList<>();
        String keyword = query.keyword == null ? "" : query.keyword.trim();
        if (keyword.isEmpty()) {
            return tips;
        }
        String city = query.city == null ? "" : query.city.trim();
        String district = city + System.getProperty("amap.district", "");
        String adcode = System.getProperty("amap.adCode", "");
        double lat = setting("amap.latitude", 30.2741);
        double lng = setting("amap.longitude", 120.1551);
        // 名称不同的提示放在中心附近的不同位置
        String[] names = {keyword, city + keyword + "路", keyword + "大厦"};
        for (int i = 0; i < names.length; i++) {
            tips.add(new Tip(names[i], district, adcode, district + names[i],
                    new LatLonPoint(lat + 0.002 * (i + 1), lng + 0.003 * (i + 1))));
        }
        if (!query.cityLimit) {
            tips.add(new Tip(keyword, "", "", keyword, null));
        }
        return tips;
    }

    private static double setting(String name, double def) {
        String value = System.getProperty(name);
        if (value == null) {
            return def;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
