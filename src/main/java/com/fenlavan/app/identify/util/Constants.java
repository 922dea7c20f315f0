/*
 * Collects app-wide constants: a debug switch, HTTP timing values in milliseconds, a server base
 * address, string keys for stored settings and broadcasts, storage paths and page sizes.
 */
package com.fenlavan.app.identify.util;

import android.os.Environment;

public class Constants {
    /**
     * 系统常量定义
     */
    public static final boolean DEBUG = true;

    public static final String HELP_LAUNCH = "helplaunch";

    public static final int HTTPCACHETIME = 1000;   //防止短时间内多次点击
    /**
     * 60 * 1000 = 60,000 ms, a one-minute limit; UPLOADTIMEOUT uses the same value.
     */
    public static final int HTTPTIMEOUT = 60 * 1000;
    public static final int UPLOADTIMEOUT = 60 * 1000;
    public static final String SERVER_HTTP = "http://www.server.example/api/";

    //用户状态
    public static final String USER_STATUE = "user_statue";
    //用户是否是boss
    public static final String IS_BOSS = "is_boss";
    public static final String FIRST_LAUNCH = "firstlaunch";//第一次启动
    public static final String ONE_FACTORY = "firstfactory";//仅一个工厂信息
    public static final String INTENT_ORDER_STATE_CHANGE = "order_statue_change";//接单状体改变
    public static final String ORDER_STATUE = "order_statue";//用户的订单状态
    public static final String USER_INFO_CHANGE = "user_info_change";//用户信息变化广播

    /**
     * Read once when the class loads; FILE_CACHE and UPLODAD_PATH build on it, so with a root of
     * /storage/emulated/0 they become /storage/emulated/0/bsxm/ and
     * /storage/emulated/0/bsxm/upload/.
     */
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath();
    public static final String FILE_CACHE = SDCARD_PATH + "/bsxm/";
    public static final String UPLODAD_PATH = FILE_CACHE + "upload/";

    //SSL验证文件名
    public static final String SSL_FILE_NAME = "identifykey.crt";

    public static final int PAGE_NUM = 10;

    public static final int IMAGE_MAX_SIZE = 200;//图片压缩最大尺寸
    public static final int DOWN_TIME = 60;
    public static final int SIGN_LIST_PAGE_NUM = 20;

}
