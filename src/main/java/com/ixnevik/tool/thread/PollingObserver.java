/*
 * Observer that hands each interval tick, a Long count, to its PollingTask; completion and errors
 * are ignored.
 */
package com.ixnevik.tool.thread;

import rx.Observer;

public class PollingObserver implements Observer{
    private PollingTask<?> task;

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(Object tick) {
        // Items must be Long, or the cast throws.
        tick((Long)tick);
    }

    public PollingObserver(PollingTask<?> task){
        this.task=task;
    }

    public void tick(Long tick){
         task.tick(tick);
    }
}
