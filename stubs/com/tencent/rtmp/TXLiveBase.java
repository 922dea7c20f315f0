// Stand-in for the Tencent LiteAV global settings. Written for this build.
package com.tencent.rtmp;

/**
 * Global log switches of the live SDK. The stand-in writes no log, so it keeps nothing.
 */
public class TXLiveBase {

    public static void setConsoleEnabled(boolean enabled) {
    }

    public static void setLogLevel(int level) {
    }
}
