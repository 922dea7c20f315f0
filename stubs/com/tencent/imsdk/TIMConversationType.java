// Stand-in for the Tencent IM SDK (3.x) conversation type. Written for this build.
package com.tencent.imsdk;

/**
 * Kind of conversation: one to one (C2C) or a group.
 */
public enum TIMConversationType {
    C2C,
    Group
}
