// Stand-in for the Tencent IM SDK (3.x) manager. Written for this build.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The in-process IM service: one logged-in user at a time, the message listeners of the process
 * and the user config. Every callback runs on the main thread.
 */
public class TIMManager {

    private static final TIMManager INSTANCE = new TIMManager();

    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    /** The user whose client each listener belongs to: the first login after it was added. */
    private final Map<TIMMessageListener, String> owners = new ConcurrentHashMap<>();
    private TIMSdkConfig sdkConfig;
    private TIMUserConfig userConfig;
    private String loginUser;

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context, TIMSdkConfig config) {
        if (config == null) {
            return false;
        }
        this.sdkConfig = config;
        return true;
    }

    public void setUserConfig(TIMUserConfig config) {
        this.userConfig = config;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
        owners.remove(listener);
    }

    /**
     * Logs the user in. Fails when init was not called or the identifier is empty; the signature
     * is not checked.
     */
    public void login(final String identifier, String userSig, final TIMCallBack callback) {
        if (sdkConfig == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(6013, "sdk not initialized");
                    }
                }
            });
            return;
        }
        if (identifier == null || identifier.length() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(6017, "invalid identifier");
                    }
                }
            });
            return;
        }
        loginUser = identifier;
        for (TIMMessageListener listener : messageListeners) {
            owners.putIfAbsent(listener, identifier);
        }
        final TIMUserConfig config = userConfig;
        post(new Runnable() {
            @Override
            public void run() {
                if (config != null && config.getConnectionListener() != null) {
                    config.getConnectionListener().onConnected();
                }
                if (callback != null) {
                    callback.onSuccess();
                }
                if (config != null && config.getRefreshListener() != null) {
                    config.getRefreshListener().onRefresh();
                }
            }
        });
    }

    public void logout(final TIMCallBack callback) {
        loginUser = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * The id of the logged-in user, or null.
     */
    public String getLoginUser() {
        return loginUser;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    /**
     * Hands messages to the listeners in the order they were added, until one consumes them. As on
     * a real server, a message does not come back to the client of the user who sent it.
     */
    void deliver(List<TIMMessage> messages) {
        String sender = messages.isEmpty() ? null : messages.get(0).getSender();
        for (TIMMessageListener listener : messageListeners) {
            if (sender != null && sender.equals(owners.get(listener))) {
                continue;
            }
            if (listener.onNewMessages(messages)) {
                break;
            }
        }
    }

    /**
     * Passes a group tip to the group event listener of the current user config.
     */
    void deliverTips(TIMGroupTipsElem elem) {
        TIMUserConfig config = userConfig;
        if (config != null && config.getGroupEventListener() != null) {
            config.getGroupEventListener().onGroupTipsEvent(elem);
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
