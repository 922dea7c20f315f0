// Stand-in for the jswebview library's JS bridge answer callback. Written for this build.
package com.tamic.jswebview.browse;

/**
 * Takes the answer of a bridge call: a handler's answer to the page, or the page's answer to a
 * call from Java.
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
