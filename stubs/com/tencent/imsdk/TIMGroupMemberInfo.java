// Stand-in for the Tencent IM SDK (3.x) group member info. Written for this build.
package com.tencent.imsdk;

/**
 * One member of a group. The app only counts the members, so nothing more is kept.
 */
public class TIMGroupMemberInfo {
}
