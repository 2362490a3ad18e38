/*
 * Combines a size calculation and a folder clean-up over the same file types, and relays the
 * clean-up's events to one CleanCallback on a chosen thread. calculateSize runs the calculator,
 * which reports to the SizeCallback. startClear runs the cleaner, whose onStart copies the
 * calculator's total, so calculateSize should have finished first. While cleaning, progress events
 * only store the running amount; a periodic task enabled by setInterval forwards it, and
 * onFinished stops that task.
 */
package com.ixnevik.tool.file.cache;

import com.ixnevik.tool.file.FileType;
import com.ixnevik.tool.thread.ThreadScheduler;

import rx.Subscription;

public class CacheCleaner{

    private CacheSizeCalculator calculator;
    private FileCacheClear cleaner;

    private FileType[] fileTypes;

    private CleanCallback callback;
    private String threadName="main";

    /**
     * totalSize is copied in the cleaner's onStart. progressSize is written by cleaner progress
     * events and read by the periodic task, which is posted to threadName.
     */
    private long totalSize=0;
    private long progressSize=0;

    private Subscription progressSubscription;

    /**
     * Milliseconds between progress reports; the default of -1 means no periodic reports at all.
     */
    private int intervalMs=-1;

    public CacheCleaner(FileType... fileType){
        this.fileTypes=fileType;
        calculator=new CacheSizeCalculator(fileType);
        cleaner=new FileCacheClear(fileType);

        // These handlers run inside the cleaner's chain steps; each CleanCallback call is posted
        // to threadName instead of being made directly.
        cleaner.setClearEvent(new FileCacheClear.ClearEvent() {
            public void onStart() {
                // Copies the calculator's last result. It is -1 when calculateSize never ran, and
                // a partial sum if that calculation is still going.
                totalSize=calculator.totalSize;
                if(callback!=null){
                    ThreadScheduler.getInstance().runOnThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStart(totalSize);
                        }
                    },threadName);
                }
                // Reports start only after the total is set, so each onProgress carries it.
                scheduleProgress();
            }

            @Override
            public void onProgress(long cleanedSize) {
                // Only stored here; scheduleProgress forwards it at the set interval, which limits
                // how often callback.onProgress fires.
                progressSize=cleanedSize;
            }

            @Override
            public void onFinished() {
                if(callback!=null){
                    ThreadScheduler.getInstance().runOnThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinished(totalSize);
                        }
                    },threadName);
                }
                if(progressSubscription!=null&&!progressSubscription.isUnsubscribed()){
                    progressSubscription.unsubscribe();
                }
            }
        });
    }

    private void scheduleProgress(){
        // With no interval set, no progress reports are sent.
        if(intervalMs!=-1){
            progressSubscription=ThreadScheduler.getInstance().runPeriodically(intervalMs, intervalMs, new Runnable() {
                @Override
                public void run() {
                    if(callback!=null){
                        callback.onProgress(progressSize,totalSize);
                    }
                }
            },threadName);
        }
    }

    public CacheCleaner setSizeListener(SizeCallback listener){
        calculator.setListener(listener);
        return this;
    }

    public CacheCleaner setResultKey(String resultKey){
        calculator.setResultKey(resultKey);
        return this;
    }

    public CacheCleaner calculateSize(){
        calculator.calculate(true);
        return this;
    }

    public void cancelCalculate(){
        calculator.cancel();
    }

    /**
     * Stops periodic reports before cancelling the cleaner's task chain.
     */
    public void cancel(){
        if(progressSubscription!=null){
            progressSubscription.unsubscribe();
        }
        cleaner.cancel();
    }

    /**
     * Must come before startClear, since the cleaner reads the name when it builds its chain.
     */
    public CacheCleaner setClearThreadName(String name){
        cleaner.setThreadName(name);
        return this;
    }

    public CacheCleaner startClear(){
        cleaner.start();
        return this;
    }

    /**
     * Converts a rate to a period: 4 events per second gives 1000/4 = 250 ms. Zero or negative
     * rates keep the previous interval. The value must be set before cleaning starts, because
     * scheduleProgress reads it in onStart.
     */
    public CacheCleaner setInterval(int eventPerSec){
        if(eventPerSec>0){
            intervalMs=1000/eventPerSec;
        }
        return this;
    }
    public CacheCleaner setCallback(CleanCallback callback){
        this.callback=callback;
        return this;
    }

    /**
     * Thread that every CleanCallback call is posted to; defaults to main.
     */
    public CacheCleaner setCallbackThreadName(String threadName){
        this.threadName=threadName;
        return this;
    }

}
