package com.umeng.message;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng push SDK's UMessage: a pushed message, of which the app reads the custom
 * key/value parameters in {@code extra}.
 */
public class UMessage {

    public Map<String, String> extra;

    public UMessage(Map<String, String> extra) {
        this.extra = new HashMap<>(extra);
    }
}
