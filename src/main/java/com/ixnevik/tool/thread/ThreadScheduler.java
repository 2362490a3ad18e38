/*
 * Runs Runnables with RxJava on schedulers that SchedulerProvider looks up by name: once, after a
 * delay, repeatedly, as PollingTask ticks, or as a TaskChain. Each method returns the
 * Subscription, and unsubscribing drops a pending run or stops a repeating one. A shared instance
 * is kept in instance, though the public constructor allows others.
 */
package com.ixnevik.tool.thread;

import com.ixnevik.tool.net.SchedulerProvider;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

public class ThreadScheduler {
    private String defaultThreadName = "delayRunThread";
    private static ThreadScheduler instance = new ThreadScheduler();
    /**
     * Used as the smallest period in milliseconds: every repeating method raises a period of 5 to
     * 8.
     */
    private final int poolSize=8;

    public static ThreadScheduler getInstance() {
        return instance;
    }

    public ThreadScheduler() {

    }

    public TaskChain createChain(Runnable task, String threadName) {
        // The chain does nothing until start is called on it or on a stage created from it.
        return new TaskChain(task, threadName);
    }

    public Subscription runOnThread(Runnable task, String threadName) {
        // Exceptions from the task reach onError and are only printed; onCompleted does nothing.
        return Observable.just(task).subscribeOn(SchedulerProvider.getScheduler(threadName))
            .observeOn(SchedulerProvider.getScheduler(threadName))
            .subscribe(new Observer<Runnable>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(Runnable task) {
                    runTask(task);
                }

                public void runTask(Runnable task) {
                    task.run();
                }
            });
    }

    public Subscription runDelayed(long delay, Runnable task, String threadName) {
        // delay(long, TimeUnit) waits on RxJava's computation scheduler. observeOn then moves the
        // run to the named scheduler. Exceptions from the task reach onError and are printed.
        return Observable.just(task).delay(delay, TimeUnit.MILLISECONDS)
            .subscribeOn(SchedulerProvider.getScheduler(threadName))
            .observeOn(SchedulerProvider.getScheduler(threadName))
            .subscribe(new Observer<Runnable>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(Runnable task) {
                    runTask(task);
                }

                public void runTask(Runnable task) {
                    task.run();
                }
            });
    }

    public Subscription runDelayed(long delay, Runnable task) {
        return runDelayed(delay, task,defaultThreadName);
    }

    public Subscription runPeriodically(long period, Runnable task, String threadName) {
        if(period<poolSize) {
            period=poolSize;
        }
        // The first tick comes one period after subscribing and then one every period, each run on
        // the named scheduler.
        return Observable.interval(period, TimeUnit.MILLISECONDS)
                .subscribeOn(SchedulerProvider.getScheduler(threadName))
                .observeOn(SchedulerProvider.getScheduler(threadName))
                .subscribe(new RunnableObserver(task));
    }

    public Subscription runPeriodically(long delay, long period, Runnable task, String threadName) {
        if(period<poolSize) {
            period=poolSize;
        }
        // Same as above, except that the first tick waits delay ms, so a delay of 0 runs the task
        // at once.
        return Observable.interval(delay, period, TimeUnit.MILLISECONDS)
                .subscribeOn(SchedulerProvider.getScheduler(threadName))
                .observeOn(SchedulerProvider.getScheduler(threadName))
                .subscribe(new RunnableObserver(task));
    }

    public Subscription schedulePolling(long delay, long period,PollingTask<?> task,String threadName){
        if(period<poolSize) {
            period=poolSize;
        }
        // Sets the task's multiplier and result scheduler before any tick, since tick reads both.
        // Ticks and compute run on the scheduler named new_thread, and onResult on threadName's;
        // with period 1000, tick 2 becomes 2000 plus the start offset.
        task.multiplier=period;
        task.scheduler=SchedulerProvider.getScheduler(threadName);

        return Observable.interval(delay,period, TimeUnit.MILLISECONDS)
                .subscribeOn(SchedulerProvider.getScheduler("new_thread"))
                .observeOn(SchedulerProvider.getScheduler("new_thread"))
                .subscribe(new PollingObserver(task));
    }
}
