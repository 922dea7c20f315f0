// Stand-in for the Tencent IM SDK (3.x) SDK config. Written for this build.
package com.tencent.imsdk;

/**
 * Settings for TIMManager.init: the app id and the log options. The setters chain. Nothing here
 * reports crashes or writes logs, so the options are not kept.
 */
public class TIMSdkConfig {

    public TIMSdkConfig(int sdkAppId) {
    }

    public TIMSdkConfig enableCrashReport(boolean enable) {
        return this;
    }

    public TIMSdkConfig enableLogPrint(boolean enable) {
        return this;
    }

    public TIMSdkConfig setLogLevel(TIMLogLevel level) {
        return this;
    }

    public TIMSdkConfig setLogPath(String path) {
        return this;
    }
}
