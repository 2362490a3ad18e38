/*
 * Queues requests and feeds them to NetRequestManager through one shared instance.
 * requestWithPriority checks the network and adds the handle to one of two queues, each drained by
 * its own QueueWorker. The worker waits for capacity, resolves backup URLs through RetryLimiter,
 * then moves the handle to pendingQueue, and a PendingTimeoutTask on the main thread sends it.
 * requestDelayed goes through an executor and keeps its future in scheduledFutures until it fires.
 * While NetRequestManager has pending requests, a periodic task polls their timeouts. isPending
 * and cancel look in all four collections.
 */
package com.ixnevik.tool.net;

import android.net.NetworkInfo;

import com.ixnevik.tool.netstate.NetStateMonitor;
import com.ixnevik.tool.sync.SyncHashMap;
import com.ixnevik.tool.sync.SyncLinkedList;
import com.ixnevik.tool.thread.ThreadScheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import rx.Subscription;

/**
 * 网络请求的调度器
 */
public class NetScheduler
{
    private static NetScheduler instance = new NetScheduler();

    protected int maxConcurrent = 1;

    /**
     * addFirst on enqueue and removeLast in the worker make each queue first-in, first-out.
     */
    private SyncLinkedList<NetHandle> normalQueue = new SyncLinkedList<>();
    private SyncLinkedList<NetHandle> uploadQueue = new SyncLinkedList<>();
    /**
     * Holds handles that passed the worker's checks but have not yet been sent by
     * PendingTimeoutTask on the main thread.
     */
    private SyncLinkedList<NetHandle> pendingQueue = new SyncLinkedList<>();
    private ScheduledExecutorService executor =
        Executors.newScheduledThreadPool(NetConfig.threadPoolSize);
    /**
     * An entry lasts from scheduling until its DelayedStartTask ends or the handle is cancelled.
     */
    private SyncHashMap<NetHandle, ScheduledFuture<?>> scheduledFutures =
        new SyncHashMap<>();
    private QueueWorker normalWorker;
    private QueueWorker uploadWorker;
    private Subscription timeoutSubscription;

    public static NetScheduler getInstance()
    {
        return instance;
    }

    protected void enqueue(final NetHandle handle)
    {
        enqueueWithPriority(handle, NetPriority.normal);
    }

    /**
     * A worker is started only when it is missing or idle. Clearing idle under this lock before
     * starting stops a second enqueue from starting the same worker twice.
     */
    private synchronized void enqueueWithPriority(final NetHandle handle, NetPriority priority)
    {
        if (handle.request.isCacheable)
        {
            uploadQueue.addFirst(handle);
            if (uploadWorker == null || uploadWorker.idle)
            {
                if (uploadWorker == null)
                {
                    uploadWorker = new QueueWorker();
                }
                uploadWorker.idle = false;
                uploadWorker.queue = uploadQueue;
                ThreadScheduler.getInstance().runOnThread(uploadWorker, "new_thread");
            }
        }
        else
        {
            normalQueue.addFirst(handle);
            if (normalWorker == null || normalWorker.idle)
            {
                if (normalWorker == null)
                {
                    normalWorker = new QueueWorker();
                }
                normalWorker.idle = false;
                normalWorker.queue = normalQueue;
                ThreadScheduler.getInstance().runOnThread(normalWorker, "new_thread");
            }
        }

        // The poller runs once at a time with delay and period of timeoutCheckPeriod / 2. It
        // unsubscribes itself once nothing is pending, and the next enqueue starts a new one.
        if (timeoutSubscription == null
            || timeoutSubscription.isUnsubscribed())
        {
            timeoutSubscription =
                ThreadScheduler.getInstance().runPeriodically(NetConfig.timeoutCheckPeriod >> 1,
                    NetConfig.timeoutCheckPeriod >> 1,
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (NetRequestManager.getInstance().hasPending())
                            {
                                NetRequestManager.getInstance().pollTimeouts();
                            }
                            else
                            {
                                timeoutSubscription.unsubscribe();
                            }
                        }
                    },
                    "checkTimeOut");
        }
    }

    public synchronized NetHandle request(NetInterface request)
    {
        return requestWithPriority(request, NetPriority.normal);
    }

    /**
     * Always returns a handle. A null request, or no network, is reported through
     * NetCallbackDispatcher instead of being queued. A live check that succeeds also updates
     * NetStateMonitor.state.
     */
    public synchronized NetHandle requestWithPriority(NetInterface request, NetPriority priority)
    {
        NetHandle handle = new NetHandle(request);
        if (request == null)
        {
            NetCallbackDispatcher.getInstance().noRequest(handle);
        }
        else if (NetStateMonitor.state == NetworkInfo.State.CONNECTED ||
            NetStateMonitor.state == NetworkInfo.State.CONNECTING)
        {
            enqueueWithPriority(handle, priority);
        }
        else if (NetStateMonitor.isConnected())
        {
            NetStateMonitor.state = NetworkInfo.State.CONNECTED;
            enqueueWithPriority(handle, priority);
        }
        else
        {
            NetCallbackDispatcher.getInstance().noNet(handle);
        }
        return handle;
    }

    /**
     * 发送经过延时的请求。延时结束时不再检查网络状态。
     *
     * @param request
     * @param priority
     * @return
     */
    public synchronized NetHandle requestDelayed(NetInterface request, NetPriority priority,
                                                 int delayMillis)
    {
        NetHandle handle = new NetHandle(request);
        // Network is checked through NetStateController's cached check, not NetStateMonitor, and
        // only at scheduling time.
        if (!NetStateController.isConnectedCached())
        {
            NetCallbackDispatcher.getInstance().noNet(handle);
        }
        else
        {
            ScheduledFuture<?> future = executor.schedule(
                new DelayedStartTask(handle, priority),
                delayMillis,
                TimeUnit.MILLISECONDS);
            scheduledFutures.put(handle, future);
        }
        return handle;
    }

    /**
     * 判断请求是否仍在延时或发送队列中
     *
     * @param handle
     * @return
     */
    public boolean isPending(NetHandle handle)
    {
        // The checks are separate, and a worker holds a handle outside every queue while waiting
        // for capacity or checking URLs, so a handle in that window reports false.
        return scheduledFutures.containsKey(handle)
            || normalQueue.contains(handle)
            || uploadQueue.contains(handle)
            || pendingQueue.contains(handle);
    }

    /**
     * 取消一个请求：取消延时任务，从各发送队列中删除，并交由请求管理器取消
     *
     * @param handle
     */
    public void cancel(NetHandle handle)
    {
        ScheduledFuture<?> future = scheduledFutures.get(handle);
        if (future != null)
        {
            // Interrupting a running DelayedStartTask makes its interrupted check skip the
            // enqueue.
            future.cancel(true);
            scheduledFutures.remove(handle);
        }
        normalQueue.remove(handle);
        uploadQueue.remove(handle);
        pendingQueue.remove(handle);
        NetRequestManager.getInstance().cancel(handle);
    }

    /**
     * Each queue has one worker that runs on a thread from ThreadScheduler's "new_thread" name and
     * drains the queue until it is empty.
     */
    private class QueueWorker implements Runnable
    {
        private SyncLinkedList<NetHandle> queue;
        private boolean idle = false;

        @Override
        public void run()
        {
            NetHandle handle = queue.size() > 0 ? queue.removeLast() : null;
            while (handle != null && handle.request != null)
            {
                // Polls every 100 ms with no limit; an interrupt is swallowed and the wait
                // continues.
                while (!NetRequestManager.getInstance().hasCapacity(handle.request))
                {
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
                // Only a GET with a backup URL consults RetryLimiter. If the primary is given up,
                // the backup replaces it and is cleared, so no later pass checks again. If both
                // are given up, noData is reported and the handle is dropped.
                if (handle.request.method == NetInterface.NetMethod.GET
                    && handle.request.backupUrl != null)
                {
                    if (RetryLimiter.getInstance().shouldGiveUp(handle.request.url))
                    {
                        if (RetryLimiter.getInstance().shouldGiveUp(handle.request.backupUrl))
                        {
                            NetCallbackDispatcher.getInstance().noData(handle);
                            handle = queue.size() > 0 ? queue.removeLast() : null;
                            continue;
                        }
                        else
                        {
                            handle.request.url = handle.request.backupUrl;
                            handle.request.backupUrl = null;
                        }
                    }
                }

                // Parking the handle in pendingQueue before the main-thread hop lets cancel remove
                // it before it is sent.
                pendingQueue.addFirst(handle);
                ThreadScheduler.getInstance().runOnThread(new PendingTimeoutTask(handle), "main");
                handle = queue.size() > 0 ? queue.removeLast() : null;
            }
            // Decided under the scheduler's lock, which enqueue holds while it adds a handle and
            // reads idle: a handle added after the loop's last look is taken by another pass here,
            // or finds the worker idle and starts a new run.
            synchronized (NetScheduler.this)
            {
                idle = queue.size() == 0;
            }
            if (!idle)
            {
                run();
            }
        }
    }

    private class PendingTimeoutTask implements Runnable
    {
        private NetHandle handle;

        private PendingTimeoutTask(NetHandle handle)
        {
            this.handle = handle;
        }

        @Override
        public void run()
        {
            // The contains check stops a handle that was cancelled between the worker's hand-off
            // and this run from being sent.
            if (pendingQueue.contains(handle))
            {
                pendingQueue.remove(handle);
                NetRequestManager.getInstance().send(handle);
            }
        }
    }

    private class DelayedStartTask implements Runnable
    {
        private NetHandle handle;
        private NetPriority priority;

        private DelayedStartTask(NetHandle handle, NetPriority priority)
        {
            this.handle = handle;
            this.priority = priority;
        }

        @Override
        public void run()
        {
            if (!Thread.currentThread().isInterrupted())
            {
                enqueueWithPriority(handle, priority);
            }
            // Runs even when interrupted, so the map entry is always cleared.
            scheduledFutures.remove(handle);
        }
    }
}
