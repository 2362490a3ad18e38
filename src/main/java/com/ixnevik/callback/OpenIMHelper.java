package com.ixnevik.callback;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.mobileim.IMService;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.ixnevik.bean.PushMessageBean;
import com.ixnevik.session.GlobalState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's side of the IM service: sign-in, chats, the unread count and the push messages, which
 * come as custom messages holding a PushMessageBean in JSON.
 */
public class OpenIMHelper {

    private static final OpenIMHelper instance = new OpenIMHelper();

    private final List<CallBackListener> pushCallbacks = new ArrayList<>();
    private final List<CallBackListener> unreadCallbacks = new ArrayList<>();

    private OpenIMHelper() {
        IMService.getInstance().setUnreadListener(new IMService.Listener() {
            @Override
            public void onReceive(Object value) {
                deliver(unreadCallbacks, value);
            }
        });
        IMService.getInstance().setCustomMessageListener(new IMService.Listener() {
            @Override
            public void onReceive(Object value) {
                PushMessageBean message;
                try {
                    message = JSON.parseObject((String) value, PushMessageBean.class);
                } catch (JSONException e) {
                    return;
                }
                // A change of one of the user's demands (types 0-3) stays marked until it is read;
                // the newest comes first.
                if (message != null && message.getType() <= 3 && message.getDemand() != null) {
                    Map<String, Integer> notices = new LinkedHashMap<>();
                    notices.put(message.getDemand().getId(), message.getType());
                    GlobalState.demandNoticeIds.remove(message.getDemand().getId());
                    notices.putAll(GlobalState.demandNoticeIds);
                    GlobalState.demandNoticeIds = notices;
                }
                deliver(pushCallbacks, message);
            }
        });
    }

    public static OpenIMHelper getInstance() {
        return instance;
    }

    private synchronized void deliver(List<CallBackListener> callbacks, Object value) {
        for (CallBackListener callback : new ArrayList<>(callbacks)) {
            callback.onReceive(value);
        }
    }

    /**
     * The IM user id of an account: households and masters are told apart by a prefix.
     */
    public String buildChattingId(int accountType, String accountId) {
        return (accountType == 1 ? "master_" : "household_") + accountId;
    }

    public void login(String userId, String password, IWxCallback callback) {
        IMService.getInstance().login(userId, password, callback);
    }

    public void logout(IWxCallback callback) {
        IMService.getInstance().logout(callback);
    }

    /**
     * Forgets the listeners of the signed-out user's screens.
     */
    public synchronized void release() {
        pushCallbacks.clear();
        unreadCallbacks.clear();
    }

    public synchronized void addPushCallback(CallBackListener callback) {
        pushCallbacks.add(callback);
    }

    public synchronized void addUnreadCallback(CallBackListener callback) {
        unreadCallbacks.add(callback);
    }

    /** Forgets the listeners of a closed screen. */
    public synchronized void removeCallbacks(CallBackListener pushCallback, CallBackListener unreadCallback) {
        pushCallbacks.remove(pushCallback);
        unreadCallbacks.remove(unreadCallback);
    }

    public void openConversationList(Activity activity) {
        IMService.getInstance().openConversationList(activity);
    }

    public void openChatting(Activity activity, int accountType, String accountId) {
        IMService.getInstance().openChatting(activity, buildChattingId(accountType, accountId));
    }
}
