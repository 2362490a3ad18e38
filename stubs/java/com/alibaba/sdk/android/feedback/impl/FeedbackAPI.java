/*
 * Stand-in for the feedback service, written for this project: it keeps the nick and the extra
 * info and opens a plain feedback screen over the activity in front.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.widget.EditText;

import org.json.JSONObject;

public class FeedbackAPI {

    private static Activity front;
    private static String userNick;
    private static JSONObject appExtInfo;

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                front = activity;
            }

            public void onActivityPaused(Activity activity) {
                if (front == activity) {
                    front = null;
                }
            }

            public void onActivityCreated(Activity activity, Bundle state) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void setUserNick(String nick) {
        userNick = nick;
    }

    public static void setAppExtInfo(JSONObject info) {
        appExtInfo = info;
    }

    /**
     * With no activity resumed, this stub shows nothing. Its dialog lets the user type, but the
     * text goes nowhere, because OK only closes it. The Alibaba SDK instead starts its own
     * feedback activity.
     */
    public static void openFeedbackActivity() {
        if (front != null) {
            EditText input = new EditText(front);
            input.setHint("Feedback");
            new AlertDialog.Builder(front).setTitle(userNick == null ? "Feedback" : "Feedback:" + userNick)
                    .setMessage(appExtInfo == null ? null : appExtInfo.toString()).setView(input).setPositiveButton("OK", null).show();
        }
    }
}
