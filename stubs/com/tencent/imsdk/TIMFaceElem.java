// Stand-in for the Tencent IM SDK (3.x) face (emoticon) element. Written for this build.
package com.tencent.imsdk;

/**
 * An emoticon part of a message: the emoticon's index and optional extra data.
 */
public class TIMFaceElem extends TIMElem {

    private int index;
    private byte[] data;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Face;
    }
}
