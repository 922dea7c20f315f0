// Stand-in for the Tencent IM SDK (3.x) group tips type. Written for this build.
package com.tencent.imsdk;

/**
 * What a group tip reports. The name is what callers compare ("Join", "Quit").
 */
public enum TIMGroupTipsType {
    Join,
    Quit
}
