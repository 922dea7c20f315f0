// Stand-in for the Tencent IM SDK (3.x) text element. Written for this build.
package com.tencent.imsdk;

/**
 * A text part of a message.
 */
public class TIMTextElem extends TIMElem {

    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Text;
    }
}
