package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK's UmengMessageHandler: PushAgent hands each message that reaches
 * this device to the registered handler on the main thread; the app overrides what it handles.
 */
public class UmengMessageHandler {

    /** A custom (pass-through) message; does nothing unless overridden. */
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
