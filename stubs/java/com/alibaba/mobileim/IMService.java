/*
 * Stand-in for the IM service behind the project's OpenIMHelper, written for this project: its
 * server can't be had here. Sign-in answers at once; chats open a plain screen naming the peer;
 * unread counts and custom (push) messages reach the listeners when deliver... is called.
 */
package com.alibaba.mobileim;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class IMService {

    /** Hears what the service delivers. */
    public interface Listener {
        void onReceive(Object value);
    }

    public static final int ERROR_LOGIN = 1;

    private static final IMService instance = new IMService();

    private String userId;
    private int unreadCount;
    private Listener unreadListener;
    private Listener customMessageListener;

    public static IMService getInstance() {
        return instance;
    }

    /** Signs in any user that gives an id and a password. */
    public void login(String userId, String password, IWxCallback callback) {
        callback.onProgress(0);
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)) {
            callback.onError(ERROR_LOGIN, "IM login needs a user id and a password");
            return;
        }
        this.userId = userId;
        callback.onSuccess(userId);
    }

    public void logout(IWxCallback callback) {
        callback.onProgress(0);
        userId = null;
        unreadCount = 0;
        callback.onSuccess();
    }

    public void setUnreadListener(Listener listener) {
        unreadListener = listener;
    }

    public void setCustomMessageListener(Listener listener) {
        customMessageListener = listener;
    }

    /** A chat message arrives for the signed-in user. */
    public void deliverMessage() {
        unreadCount++;
        if (unreadListener != null) {
            unreadListener.onReceive(unreadCount);
        }
    }

    /** A custom message (the app's push, as JSON text) arrives. */
    public void deliverCustomMessage(String content) {
        if (customMessageListener != null) {
            customMessageListener.onReceive(content);
        }
    }

    public void openConversationList(Activity activity) {
        unreadCount = 0;
        if (unreadListener != null) {
            unreadListener.onReceive(0);
        }
        new AlertDialog.Builder(activity).setTitle("Conversations").setMessage(userId).show();
    }

    public void openChatting(Activity activity, String peerId) {
        new AlertDialog.Builder(activity).setTitle("Chat").setMessage(peerId).show();
    }
}
