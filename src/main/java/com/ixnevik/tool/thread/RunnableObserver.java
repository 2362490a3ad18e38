package com.ixnevik.tool.thread;

import rx.Observer;

/**
 * Runs the task once per tick and ignores the tick value. The Long cast expects values emitted by
 * Observable.interval.
 */
public class RunnableObserver implements Observer {

    protected Runnable task;

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(Object tick) {
        runTask((Long) tick);
    }

    public RunnableObserver(Runnable task){
        this.task=task;
    }

    public void runTask(Long tick){
        // A failing run is reported and the schedule goes on with the next tick.
        try {
            task.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
