package com.ixnevik;

import android.app.Application;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.ixnevik.bean.AccountBean;
import com.ixnevik.session.GlobalState;
import com.ixnevik.tool.net.NetStateController;
import com.ixnevik.tool.netstate.NetStateMonitor;

/**
 * The app: at start it turns on the network checks, restores the saved account and sets up the
 * feedback service.
 */
public class KkHereApplication extends Application {

    private static KkHereApplication instance;

    public static KkHereApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        NetStateController.init(this);
        NetStateMonitor.start(this);

        GlobalState.account = AccountBean.readData();
        FeedbackAPI.init(this);
    }
}
