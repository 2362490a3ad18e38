/*
 * Turns request outcomes into callbacks. Timeout, no-data, parse-error and HTTP-failure outcomes
 * pass through deliver, which may put the handle back on NetScheduler's queue for another attempt.
 * Success, no-network, no-request and save-failure outcomes skip that check and go straight to
 * postToThread. postToThread runs the handle's callback on a new RxJava thread, calling onError
 * when the result carries an error and onSuccessful otherwise.
 */
package com.ixnevik.tool.net;

import com.ixnevik.tool.thread.ThreadScheduler;

/**
 *
 * 负责执行回调
 */

public class NetCallbackDispatcher {

    private static NetCallbackDispatcher instance = new NetCallbackDispatcher();

    public static NetCallbackDispatcher getInstance() {
        return instance;
    }

    protected void noData(NetHandle handle) {
        // Goes through deliver, so an empty body may lead to another attempt instead of a
        // callback.
        deliver(new NetResult(handle, NetHandle.NetReturn.Error.no_data, -1));
    }

    protected void noNet(NetHandle handle) {
        // Goes straight to the callback, so a missing network is never retried here.
        postToThread(new NetResult(handle, NetHandle.NetReturn.Error.no_net, -1));
    }

    protected void noRequest(NetHandle handle) {
        postToThread(new NetResult(handle, NetHandle.NetReturn.Error.no_request, -1));
    }

    protected void successful(NetHandle handle, Object data) {
        postToThread(new NetResult(handle, data));
    }

    protected void saveFailed(NetHandle handle) {
        postToThread(new NetResult(handle, NetHandle.NetReturn.Error.saveFailed, -1));
    }

    protected void analyzeError(NetHandle handle) {
        deliver(new NetResult(handle, NetHandle.NetReturn.Error.analy_err, -1));
    }

    protected void timeOut(NetHandle handle) {
        deliver(new NetResult(handle, NetHandle.NetReturn.Error.time_out, -1));
    }

    protected void failed(NetHandle handle, int code) {
        deliver(new NetResult(handle, NetHandle.NetReturn.Error.failed, code));
    }

    /**
     * 还有重试次数时,对可重试的错误重新排队请求,否则执行回调
     * */
    private synchronized void deliver(NetResult result) {
        
        // retryCount counts the attempts left, including the current one. With 3, the first two
        // failures decrement it to 2 and then 1 and re-enqueue the handle; the third sees 1 and is
        // delivered.
        if (result.handle.request.retryCount > 1) {
            result.handle.request.retryCount--;

            // Without an ignoredErrors list, every error that reaches here is retried. With one,
            // only listed errors are retried, and any other is delivered at once even though the
            // decrement has already been made.
            if (result.handle.request.ignoredErrors != null) {
                boolean match = false;

                for (int i = 0; i < result.handle.request.ignoredErrors.length; ++i) {
                    if (result.error == result.handle.request.ignoredErrors[i]) {
                        match = true;
                        break;
                    }
                }

                if (match) {
                    NetScheduler.getInstance().enqueue(result.handle);
                } else {
                    postToThread(result);
                }
            } else {
                NetScheduler.getInstance().enqueue(result.handle);
            }
        } else {
            postToThread(result);
        }
    }

    /**
     * 在新线程中执行回调
     * */
    private void postToThread(final NetResult result) {
        ThreadScheduler.getInstance().runOnThread(new Runnable() {
            @Override
            public void run() {
                // A null handle or callback drops the result silently. A result built with the
                // two-argument constructor has a null error, so it takes the onSuccessful branch.
                if (result.handle != null) {
                    if (result.handle.callback != null) {
                        if (result.error != null) {
                            result.handle.callback.onError(result.error, result.code);
                        } else {
                            result.handle.callback.onSuccessful(result.data);
                        }
                    }
                }
            }
        }, SchedulerProvider.NEW_THREAD);
    }

    /**
     * Carries one outcome: error and code for failures, or data for a success. code is -1 for
     * every error except an HTTP failure, which passes its status code.
     */
    public class NetResult {
        private NetHandle handle;
        private NetHandle.NetReturn.Error error;
        private int code;
        private Object data;

        public NetResult(NetHandle handle, NetHandle.NetReturn.Error error, int code) {
            this.handle = handle; 
            this.error = error;
            this.code = code;
        }

        public NetResult(NetHandle handle, Object data) {
            this.handle = handle; 
            this.data = data;
        }
    }
}
