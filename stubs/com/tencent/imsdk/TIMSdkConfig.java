// Stand-in for the Tencent IM SDK (3.x) SDK config. Written for this build.
package com.tencent.imsdk;

/**
 * Settings for TIMManager.init: the app id and the log options. The setters chain.
 */
public class TIMSdkConfig {

    private final int sdkAppId;
    private boolean crashReport = true;
    private boolean logPrint;
    private TIMLogLevel logLevel = TIMLogLevel.INFO;
    private String logPath = "";

    public TIMSdkConfig(int sdkAppId) {
        this.sdkAppId = sdkAppId;
    }

    public TIMSdkConfig enableCrashReport(boolean enable) {
        this.crashReport = enable;
        return this;
    }

    public TIMSdkConfig enableLogPrint(boolean enable) {
        this.logPrint = enable;
        return this;
    }

    public TIMSdkConfig setLogLevel(TIMLogLevel level) {
        this.logLevel = level;
        return this;
    }

    public TIMSdkConfig setLogPath(String path) {
        this.logPath = path;
        return this;
    }
}
