// Stand-in for the Tencent LiteAV global settings. Written for this build.
package com.tencent.rtmp;

/**
 * Global log switches of the live SDK. The stand-in only keeps them.
 */
public class TXLiveBase {

    private static boolean consoleEnabled;
    private static int logLevel;

    public static void setConsoleEnabled(boolean enabled) {
        consoleEnabled = enabled;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }
}
