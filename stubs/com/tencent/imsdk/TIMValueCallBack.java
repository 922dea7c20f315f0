// Stand-in for the Tencent IM SDK (3.x) callback that carries a value. Written for this build.
package com.tencent.imsdk;

/**
 * Result of an IM call that returns a value: onSuccess with the value, or onError with a code and
 * a description.
 */
public interface TIMValueCallBack<T> {

    void onError(int code, String desc);

    void onSuccess(T t);
}
