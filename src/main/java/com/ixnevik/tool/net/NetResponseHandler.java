/*
 * Receives the lifecycle events of one request and routes its outcome. onStart sets a stall
 * deadline, onProgress records bytes and reports whole-percent changes, and isStalled, called from
 * NetRequestManager.pollTimeouts, compares progress between checks. On success the body is either
 * saved to a file or passed on as text, through NetDispatcher for a NetThreadRequest and
 * NetCallbackDispatcher otherwise; on failure the status code is reported. Completion and
 * cancellation remove the handle from NetRequestManager.
 */
package com.ixnevik.tool.net;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *
 * 请求的回调处理
 */

class NetResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    private NetHandle handle = null;
    private long bytesDone = 0;

    /**
     * Stays -1 until onStart, and isStalled never reports a stall before then.
     */
    private long deadline = -1;
    private long startTime = -1;

    private int lastPercent = -1;
    /**
     * Starts at -1 while bytesDone starts at 0, so the first qualifying stall check always counts
     * as new bytes, even if nothing has arrived.
     */
    private long lastBytes = -1;

    public NetResponseHandler(NetHandle handle) {
        this.handle = handle;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (handle != null && handle.request != null) {
            handle.request.readTimeout = System.currentTimeMillis();
        }
        // With forceRefresh, the request's cacheTag is delivered as a success even on failure, and
        // the status code is not reported.
        if (handle.request.forceRefresh) {
            if (handle.request instanceof NetThreadRequest) {
                NetDispatcher.getInstance().dispatch(handle, handle.request.cacheTag);
            } else {
                NetCallbackDispatcher.getInstance().successful(handle, handle.request.cacheTag);
            }
        } else {
            // An interrupted thread reports nothing, but the handle is still removed below.
            if (!Thread.currentThread().isInterrupted()) {
                // failed passes through the retry check in NetCallbackDispatcher, so this may lead
                // to another attempt rather than a callback.
                NetCallbackDispatcher.getInstance().failed(handle, statusCode);
            }
        }

        NetRequestManager.getInstance().remove(handle);
        

    }

    @Override
    public void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
        // The first stall check can fire no sooner than defaultTimeout plus timeoutCheckPeriod
        // after the start.
        deadline = System.currentTimeMillis() + NetConfig.defaultTimeout;
        if (handle.progressCallback != null) {
            handle.progressCallback.onStart();
        }
    }

    @Override
    public void onCancel() {
        super.onCancel();
        NetRequestManager.getInstance().remove(handle);
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        super.onProgress(bytesWritten, totalSize);
        bytesDone = bytesWritten;
        if (handle.progressCallback != null && totalSize > 0) {

            // Multiplying before dividing keeps precision: 250 of 1000 bytes gives 25.0, reported
            // as 25. The callback runs only when the whole percent changes, so 251 bytes (25.1) is
            // not reported again. A totalSize of zero or less skips reporting.
            double percent = (double) (100 * bytesWritten) / totalSize;
            if (lastPercent != (int) percent) {
                handle.progressCallback.onProgress((int) percent);
            }
            lastPercent = (int) percent;
        }

    }

    /**
     * 检查请求是否已停滞:一个检查周期内没有收到新数据时返回true
     * */
    public boolean isStalled() {
        boolean stalled = false;
        if (deadline != -1) {
            long m = System.currentTimeMillis();
            // Example with defaultTimeout 10000 and timeoutCheckPeriod 5000, starting at 0: a
            // check at 16000 qualifies (6000 > 5000), sees new bytes on its first run, and moves
            // deadline to 16000. The next qualifying check, after 21000, reports a stall if
            // bytesDone has not changed since.
            if (m - deadline > NetConfig.timeoutCheckPeriod) {
                if (!hasNewBytes()) {
                    stalled = true;
                }

                deadline = m;
            }
        }

        return stalled;
    }

    private boolean hasNewBytes() {
        boolean yes = true;

        // Each call that sees a change records the new count, so progress is judged between
        // consecutive qualifying checks.
        if (lastBytes == bytesDone) {
            yes = false;
        } else {
            lastBytes = bytesDone;
        }

        return yes;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        if (handle != null && handle.request != null) {
            handle.request.readTimeout = System.currentTimeMillis();
        }
        if (handle.request.forceRefresh) {
            if (handle.request instanceof NetThreadRequest) {
                NetDispatcher.getInstance().dispatch(handle, handle.request.cacheTag);
            } else {
                NetCallbackDispatcher.getInstance().successful(handle, handle.request.cacheTag);
            }

        } else {
            if (!Thread.currentThread().isInterrupted()) {
                // Both branches end in dispatchBytes, because handleBytes only forwards to it.
                if (handle.request.skipCache) {
                    handleBytes(statusCode, responseBody);
                } else {
                    dispatchBytes(statusCode, responseBody);
                }
            }
        }

        NetRequestManager.getInstance().remove(handle);
    }

    public void handleBytes(int code, byte[] bytes) {
        dispatchBytes(code, bytes);
    }

    public void dispatchBytes(int code, byte[] bytes) {
        // Decoded with the platform default charset. An empty body becomes noData, which may be
        // retried.
        String data = new String(bytes);
        if (data.equals("")) {
            NetCallbackDispatcher.getInstance().noData(handle);
        } else {
            if (handle.request.isCacheable) {
                // A cacheable body is written to filePaths[0]/extraParam, and the success value is
                // that path rather than the body.
                boolean result = saveFile(bytes, handle.request.filePaths.get(0), handle.request.extraParam);
                if (!result) {
                    NetCallbackDispatcher.getInstance().saveFailed(handle);
                } else {
                    String path = joinPath(handle.request.filePaths.get(0), handle.request.extraParam);
                    NetCallbackDispatcher.getInstance().successful(handle, path);
                }
            } else {
                // NetThreadRequest results go through NetDispatcher instead of NetCallbackDispatcher.
                if (handle.request instanceof NetThreadRequest) {
                    NetDispatcher.getInstance().dispatch(handle, data);
                } else {
                    NetCallbackDispatcher.getInstance().successful(handle, data);
                }
            }
        }
    }

    private String joinPath(String folder, String file) {
        // Adds a slash only when needed: "a/b" and "c" give "a/b/c", and so do "a/b/" and "c".
        return folder +  (folder.endsWith("/") ? "" : "/") + file;
    }

    private boolean saveFile(byte[] bytes, String floder, String extra) {
        try {
            File savefile = new File(joinPath(floder, extra));
            // An existing target is deleted before writing. Otherwise the folder is created, first
            // deleting a plain file that occupies the folder's path.
            if (!savefile.exists()) {
                File f = new File(floder);
                if (!f.exists()) {
                    f.mkdirs();
                } else if (f.isFile()) {
                    f.delete();
                    f.mkdirs();
                }
            } else {
                savefile.delete();
            }
            FileOutputStream bos = new FileOutputStream(savefile);
            bos.write(bytes);
            bos.close();
            return true;
        } catch (FileNotFoundException e) {
        } catch (IOException | NullPointerException e) {
        }

        // Reached on any file error or null path, and the caller then reports saveFailed.
        return false;
    }

}
