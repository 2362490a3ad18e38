/*
 * Runs one Runnable on a lazily made cached thread pool and shuts the pool down when the run ends,
 * with running true in between. With no task set, execute runs the onBeforeRun hook instead and
 * stores that wrapper as the task.
 */
package com.ixnevik.tool.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private Runnable task;
    private ExecutorService executor;
    public boolean running = false;

    public TaskExecutor() {
    }
    public TaskExecutor(Runnable runnable) {
        this.task = runnable;
    }

    public void setTask(Runnable runnable) {
        this.task = runnable;
    }

    public void onBeforeRun() {
    }

    public void execute() {
        running = true;
        // onBeforeRun is called only in this branch; a task that was set runs without it.
        if (task == null) {
            task = new Runnable() {
                @Override
                public void run() {
                    onBeforeRun();
                    onFinished();
                }
            };

            getExecutor().submit(task);
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // onFinished runs even when the task throws, so the pool is shut down.
                    try {
                        task.run();
                    } finally {
                        onFinished();
                    }
                }
            };

            getExecutor().submit(runnable);
        }
    }

    private void onFinished() {
        running = false;
        // The pool is never made again after this, so one instance serves one execute; a later
        // execute submits to a shut-down pool and gets RejectedExecutionException.
        stop();
    }

    private synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }

        return executor;
    }

    public synchronized void stop() {
        if (!isStopped()) {
            // Called mid-run, shutdownNow interrupts the thread that is running the task.
            getExecutor().shutdownNow();
        }
    }

    private boolean isStopped() {
        return getExecutor().isShutdown();
    }

    public void onNotify(Object data) {
    }
}
