/*
 * Base for polled work: each tick estimates an elapsed time, compute turns it into a value, and
 * onResult receives that value on the scheduler set beforehand together with multiplier.
 */
package com.ixnevik.tool.thread;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;

public abstract class PollingTask<T>{
    protected Scheduler scheduler;
    private long startTime=-1;
    private long elapsed=-1;
    private long period;
    protected long multiplier;

    public PollingTask(long period){
        this.period=period;
        startTime=System.currentTimeMillis();
    }

    protected void tick(Long tick){
        updateElapsed();
        // compute runs at once on the ticking thread and only onResult is moved; starting 500 ms
        // before tick 0 with multiplier 1000 gives 500, and tick 3 gives 3500.
        Observable.just(compute(period,tick*multiplier+elapsed)).subscribeOn(scheduler)
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T startTimeMillis) {
                        onResult(startTimeMillis);
                    }
                });
    }

    private void updateElapsed(){
        // -1 marks the offset as measured, so only the first tick reads the clock.
        if(startTime!=-1){
            elapsed=System.currentTimeMillis()-startTime;
            startTime=-1;
        }
    }

    public abstract void onResult(T time);

    public abstract T compute(long period,long elapsed);
}
