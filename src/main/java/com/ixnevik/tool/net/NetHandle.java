/*
 * Caller-side handle for one request, created by NetScheduler. The chained setters store the
 * callbacks on the handle itself, but write the thread name, retry count and ignored errors
 * straight onto the shared request object, so any code reading that request afterwards sees the
 * new values. isPending and cancel forward the handle to the NetScheduler singleton.
 */
package com.ixnevik.tool.net;

/**
 * 网络请求的具柄，用于外部取消
 */
public class NetHandle
{
    public static interface NetReturn<T>
    {
        public static enum Error
        {
            no_net, no_data, no_request, time_out, analy_err, saveFailed, failed
        }

        public void onSuccessful(T obj);

        public void onError(Error errorType, int infoCode);
    }

    public static interface NetProgress
    {
        public void onStart();

        public void onProgress(int percent);
    }

    protected NetInterface request;
    protected NetHandle.NetReturn callback;
    protected NetProgress progressCallback;

    /**
     * The protected constructor limits creation to this package and subclasses, as NetScheduler
     * does for every request.
     */
    protected NetHandle(NetInterface request)
    {
        this.request = request;
    }

    public NetHandle setCallback(NetHandle.NetReturn callback)
    {
        this.callback = callback;
        return this;
    }

    public NetHandle setProgressCallback(NetProgress progressCallback)
    {
        this.progressCallback = progressCallback;
        return this;
    }

    /**
     * This has no effect on requests that are not NetThreadRequest.
     */
    public NetHandle setThreadName(String threadName)
    {
        if (request instanceof NetThreadRequest)
        {
            ((NetThreadRequest) request).threadName = threadName;
        }
        return this;
    }

    /**
     * A handle made for a null request throws NullPointerException here and in setIgnoredErrors.
     */
    public NetHandle setRetryCount(int retryCount)
    {
        request.retryCount = retryCount;
        return this;
    }

    public NetHandle setIgnoredErrors(NetReturn.Error... ignoredErrors)
    {
        request.ignoredErrors = ignoredErrors;
        return this;
    }

    /**
     * 判断该请求是否仍在等待发送
     *
     * @return
     */
    public boolean isPending()
    {
        return NetScheduler.getInstance().isPending(this);
    }

    /**
     * 取消该请求
     */
    public void cancel()
    {
        NetScheduler.getInstance().cancel(this);
    }
}
