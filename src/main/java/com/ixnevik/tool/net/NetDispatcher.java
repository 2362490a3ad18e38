/*
 * Parses a raw response through NetDispatcher's single shared instance. dispatch packs the handle,
 * its request and the response text into a NetTask, emits it on the scheduler named by the
 * request's threadName, runs parseResponse there, and reports the outcome through
 * NetCallbackDispatcher as either successful or analyzeError. The handle's request must be a
 * NetThreadRequest.
 */
package com.ixnevik.tool.net;

import rx.Observable;
import rx.Observer;

/**
 * Runs parseResponse off the caller's thread and hands the outcome to NetCallbackDispatcher.
 */
public class NetDispatcher
{
    /**
     * request is the same object as handle.request, already cast, so handleTask needs no further
     * check.
     */
    public class NetTask
    {
        public NetHandle handle;
        public NetThreadRequest request;
        public String input;

        public NetTask(NetHandle handle, NetThreadRequest request, String input)
        {
            this.handle = handle;
            this.request = request;
            this.input = input;
        }
    }

    private static NetDispatcher instance = new NetDispatcher();

    public static NetDispatcher getInstance()
    {
        return instance;
    }

    public void dispatch(final NetHandle handle, String input)
    {
        // A request that is not a NetThreadRequest throws ClassCastException here, on the caller's
        // thread, before anything is scheduled.
        final NetThreadRequest request = (NetThreadRequest) handle.request;
        // just emits a single item, and subscribeOn and observeOn name the same scheduler, so
        // onNext and the parsing run on that named thread.
        Observable.just(new NetTask(handle, request, input))
            .subscribeOn(SchedulerProvider.getScheduler(request.threadName))
            .observeOn(SchedulerProvider.getScheduler(request.threadName))
            .subscribe(new Observer()
            {
                @Override
                public void onCompleted()
                {

                }

                @Override
                public void onError(Throwable e)
                {

                }

                @Override
                public void onNext(Object o)
                {
                    handleTask((NetTask)o);
                }

                // A null result or any runtime exception from parseResponse is reported as an
                // analysis error, so the caller always hears back.
                private void handleTask(NetTask netTask)
                {
                    Object data = null;
                    try
                    {
                        // parseResponse declares no checked exceptions, so catching
                        // RuntimeException covers every exception it can throw.
                        data = netTask.request.parseResponse(netTask.input);
                    }
                    catch (RuntimeException e)
                    {
                        e.printStackTrace();
                    }
                    if (data != null)
                        NetCallbackDispatcher.getInstance().successful(netTask.handle, data);
                    else
                        NetCallbackDispatcher.getInstance().analyzeError(netTask.handle);
                }
            });
    }
}
