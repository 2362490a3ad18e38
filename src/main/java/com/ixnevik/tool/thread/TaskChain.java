/*
 * Runs Runnables in stages, each task on the scheduler named for it. then merges another task into
 * the same stage, and createNext adds a following stage that is subscribed only when the current
 * stage's merged Observable completes. start climbs the parent links to the first stage and
 * subscribes it; cancel unsubscribes a stage and, through next, the stages after it.
 */
package com.ixnevik.tool.thread;

import com.ixnevik.tool.net.SchedulerProvider;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

public class TaskChain {
    private String name;
    private Runnable task;
    private Subscription subscription;
    private Observable<Runnable> chain;

    private TaskChain next;
    private TaskChain parent;


    protected TaskChain(Runnable task, String name) {
        this(task, name, null);
    }

    private TaskChain(Runnable task, String name, TaskChain parent) {
        this.task = task;
        this.name = name;
        this.parent = parent;

        // A stage is built unsubscribed, and nothing runs until start reaches the root.
        this.chain = Observable.just(task).subscribeOn(SchedulerProvider.getScheduler(name))
            .observeOn(SchedulerProvider.getScheduler(name));
    }

    public void start() {
        if (parent != null) {
            parent.start();
        } else {
            subscribeTasks();
        }
    }

    private void subscribeTasks() {
        this.subscription = chain.subscribe(new Observer<Runnable>() {
            @Override
            public void onCompleted() {
                // Completion starts the next stage; onError only prints, so after an error the
                // later stages never run.
                if (next != null) {
                    next.subscribeTasks();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Runnable runnable) {
                runTask(runnable);
            }

            public void runTask(Runnable run) {
                run.run();
            }
        });
    }

    /**
     * @param handlerName 线程名字
     */
    public TaskChain then(Runnable task, String handlerName) {
        Observable<Runnable> next = Observable.just(task)
            .subscribeOn(SchedulerProvider.getScheduler(handlerName))
            .observeOn(SchedulerProvider.getScheduler(handlerName));

        // Merged tasks may run concurrently on their schedulers, in no order this code sets, and
        // the stage completes after all of them. Call then before start, because a stage that is
        // already subscribed keeps its old Observable.
        chain = Observable.merge(chain, next);
        return this;
    }

    /**
     * @param handlerName 线程名字
     * @return 下一个任务链
     */
    public TaskChain createNext(Runnable task, String handlerName) {
        next = new TaskChain(task, handlerName, this);
        return next;
    }

    public void cancel() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (next != null && !next.isCancelled()) {
            next.cancel();
        }
    }

    protected boolean isCancelled() {
        return subscription != null && subscription.isUnsubscribed();
    }
}
