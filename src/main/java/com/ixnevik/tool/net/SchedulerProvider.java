/*
 * Maps string tags to RxJava schedulers. The four fixed tags select the shared main-thread,
 * new-thread, computation and io schedulers, and any other tag names a single-thread scheduler of
 * its own.
 */
package com.ixnevik.tool.net;

import com.ixnevik.tool.sync.SyncHashMap;

import java.util.concurrent.Executors;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SchedulerProvider {

    public static final String MAIN_THREAD = "main";
    public static final String NEW_THREAD = "new_thread";
    public static final String COMPUTATION = "computation";
    public static final String IO = "io";

    private static SyncHashMap<String, Scheduler> customSchedulers = new SyncHashMap<>();

    public static synchronized Scheduler getScheduler(String tag) {
        
        Scheduler threadScheduler;

        if (MAIN_THREAD.equals(tag)) {
            threadScheduler = AndroidSchedulers.mainThread();
        } else if (NEW_THREAD.equals(tag)) {
            threadScheduler = Schedulers.newThread();
        } else if (COMPUTATION.equals(tag)) {
            threadScheduler = Schedulers.computation();
        } else if (IO.equals(tag)) {
            threadScheduler = Schedulers.io();
        } else {
            // A custom scheduler is created once per tag and is never removed here, so all work
            // under one custom tag runs in order on one thread. The method lock keeps two callers
            // from creating two schedulers for the same new tag.
            threadScheduler = customSchedulers.get(tag);
            if (threadScheduler == null) {
                threadScheduler = Schedulers.from(Executors.newSingleThreadExecutor());
                customSchedulers.put(tag, threadScheduler);
            }
        }

        return threadScheduler;
    }

}
