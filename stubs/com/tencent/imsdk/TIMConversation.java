// Stand-in for the Tencent IM SDK (3.x) conversation. Written for this build.
package com.tencent.imsdk;

import java.util.Collections;

/**
 * A conversation with one peer (a group id). Sending stamps the logged-in user as the
 * sender and this conversation on the message, answers the callback and hands the message to
 * the message listeners of the process (but not to the sender's own), all on the main thread.
 */
public class TIMConversation {

    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback) {
        final TIMManager manager = TIMManager.getInstance();
        final String sender = manager.getLoginUser();
        if (sender == null) {
            TIMManager.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(6014, "not logged in");
                    }
                }
            });
            return;
        }
        if (msg == null || msg.getElementCount() == 0) {
            TIMManager.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(6001, "empty message");
                    }
                }
            });
            return;
        }
        msg.setSender(sender);
        msg.setConversation(this);
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(msg);
                }
                manager.deliver(Collections.singletonList(msg));
            }
        });
    }
}
