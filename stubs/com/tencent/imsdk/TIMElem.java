// Stand-in for the Tencent IM SDK (3.x) message element base class. Written for this build.
package com.tencent.imsdk;

/**
 * One part of a message. Subclasses say which kind they are.
 */
public abstract class TIMElem {

    public abstract TIMElemType getType();
}
