/*
 * Stand-in for the analytics SDK, written for this project: the served com.umeng.umsdk jars hold
 * class files that a JVM refuses to load (version 51 without stack map frames), so they can't run
 * here. It reports to the log how long each screen was in front.
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

    private static final Map<String, Long> resumedAt = new HashMap<>();

    public static synchronized void onResume(Context context) {
        resumedAt.put(context.getClass().getName(), SystemClock.elapsedRealtime());
    }

    public static synchronized void onPause(Context context) {
        Long start = resumedAt.remove(context.getClass().getName());
        if (start != null) {
            Log.i("MobclickAgent", context.getClass().getSimpleName() + " shown for "
                    + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
