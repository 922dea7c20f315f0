// Stand-in for the Tencent IM SDK (3.x) message element type. Written for this build.
package com.tencent.imsdk;

/**
 * Kind of a message element. Only the kinds the stand-in has classes for.
 */
public enum TIMElemType {
    Text,
    Face,
    GroupTips
}
