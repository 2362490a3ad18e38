package com.ixnevik.callback;

/**
 * Hears one kind of value that arrives later, e.g. a push message.
 */
public interface CallBackListener {
    void onReceive(Object object);
}
