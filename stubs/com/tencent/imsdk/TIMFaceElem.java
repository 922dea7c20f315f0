// Stand-in for the Tencent IM SDK (3.x) face (emoticon) element. Written for this build.
package com.tencent.imsdk;

/**
 * An emoticon part of a message: the emoticon's index and optional extra data. Nothing here
 * sends emoticons, so the stand-in's face element has index 0 and no data.
 */
public class TIMFaceElem extends TIMElem {

    public int getIndex() {
        return 0;
    }

    public byte[] getData() {
        return null;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Face;
    }
}
