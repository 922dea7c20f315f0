// Stand-in for the Tencent IM SDK (3.x) callback without a value. Written for this build.
package com.tencent.imsdk;

/**
 * Result of an IM call that returns nothing: onSuccess, or onError with a code and a description.
 */
public interface TIMCallBack {

    void onError(int code, String desc);

    void onSuccess();
}
