// Stand-in for the Tencent IM SDK (3.x) conversation type. Written for this build.
package com.tencent.imsdk;

/**
 * Kind of conversation: the app only talks in groups.
 */
public enum TIMConversationType {
    Group
}
