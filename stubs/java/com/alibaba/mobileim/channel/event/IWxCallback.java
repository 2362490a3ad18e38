/*
 * Stand-in for the IM service behind the project's OpenIMHelper, written for this project: its
 * server can't be had here. Sign-in answers at once; chats open a plain screen naming the peer;
 * unread counts and custom (push) messages reach the listeners when deliver... is called.
 */
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {
    void onSuccess(Object... result);

    void onError(int code, String info);

    void onProgress(int progress);
}
