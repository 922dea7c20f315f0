package com.umeng.message;

/**
 * Stand-in for the Umeng push SDK's registration callback: PushAgent.register reports the device
 * token of this install, or why it could not make one.
 */
public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
