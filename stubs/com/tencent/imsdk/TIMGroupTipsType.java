// Stand-in for the Tencent IM SDK (3.x) group tips type. Written for this build.
package com.tencent.imsdk;

/**
 * What a group tip reports. The name is what callers compare; the stand-in only reports joins.
 */
public enum TIMGroupTipsType {
    Join
}
