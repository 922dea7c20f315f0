// Stand-in for the Tencent IM SDK (3.x) log level. Written for this build.
package com.tencent.imsdk;

/**
 * How much the IM SDK logs.
 */
public enum TIMLogLevel {
    DEBUG
}
