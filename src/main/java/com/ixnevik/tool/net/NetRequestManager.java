/*
 * Issues, tracks and cancels HTTP requests over two AsyncHttpClient instances: cacheable or upload
 * requests use the secondary client, and all others use the primary. send applies the request's
 * headers, issues a GET or POST with a NetResponseHandler, and records the RequestHandle and the
 * handler under the NetHandle. remove, which the handler calls when a request ends or is
 * cancelled, drops those entries. pollTimeouts walks the handlers to report stalled ones and
 * cancel them through NetScheduler, while hasCapacity and hasPending read the map sizes.
 * checkStatus is a separate, blocking probe that uses HttpURLConnection.
 */
package com.ixnevik.tool.net;

import com.ixnevik.tool.sync.SyncHashMap;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 *
 * 负责管理网络请求的发送与取消
 * */

public class NetRequestManager {

    private static NetRequestManager instance = new NetRequestManager();
    
    /**
     * The two clients have identical settings. Because headers live on the client and are replaced
     * on each send, each request class only disturbs the headers of its own client.
     */
    private AsyncHttpClient client;
    private AsyncHttpClient secondaryClient;

    /**
     * send puts a handle in at most one of the two request maps, while responseHandlers holds
     * every tracked handle whichever client it used.
     */
    private SyncHashMap<NetHandle, RequestHandle> requests;
    private SyncHashMap<NetHandle, RequestHandle> secondaryRequests;
    private SyncHashMap<NetHandle, NetResponseHandler> responseHandlers;

    private Object lock;

    private NetRequestManager() {
        client = new AsyncHttpClient(false, 80, 443);
        secondaryClient = new AsyncHttpClient(false, 80, 443);

        requests = new SyncHashMap<>();
        secondaryRequests = new SyncHashMap<>();
        responseHandlers = new SyncHashMap<>();

        lock = new Object();

        client.setTimeout(NetConfig.defaultTimeout);
        client.setResponseTimeout(NetConfig.cacheDuration);
        client.setMaxRetriesAndTimeout(NetConfig.retryDelay, NetConfig.cacheDuration);
        client.setEnableRedirects(true);

        secondaryClient.setTimeout(NetConfig.defaultTimeout);
        secondaryClient.setResponseTimeout(NetConfig.cacheDuration);
        secondaryClient.setMaxRetriesAndTimeout(NetConfig.retryDelay, NetConfig.cacheDuration);
        secondaryClient.setEnableRedirects(true);

        // These calls are static, so they change the library's retry handling as a whole rather
        // than either client alone.
        AsyncHttpClient.allowRetryExceptionClass(java.net.SocketTimeoutException.class);
        AsyncHttpClient.allowRetryExceptionClass(org.apache.http.conn.ConnectTimeoutException.class);
        AsyncHttpClient.allowRetryExceptionClass(cz.msebera.android.httpclient.conn.ConnectTimeoutException.class);

    }

    public static NetRequestManager getInstance() {
        return instance;
    }

    public boolean hasCapacity(NetInterface request) {
        boolean flag = true;

        if (request.isCacheable || request.isUpload) {
            // The secondary pool allows twice maxConnections. With maxConnections 4, up to 8
            // cacheable or upload requests may be tracked, but only 4 others.
            if (secondaryRequests.size() >= NetConfig.maxConnections << 1) {
                flag = false;
            }
        } else {
            if (requests.size() >= NetConfig.maxConnections) {
                flag = false;
            }
        }

        return flag;
    }

    public int checkStatus(String uri) {
        return checkStatus(uri, 1000);
    }

    /**
     * Blocks the caller on a GET to the URL with a timestamp appended. All calls share lock, so
     * probes run one at a time. Only a connect timeout is set here.
     */
    public int checkStatus(String uri, int connectTimeout) {
        synchronized (lock) {
            // Stays 404 when the URL is malformed or the connection fails, so those cases read the
            // same as a real 404.
            int responseCode = 404;
            HttpURLConnection conn = null;

            try {
                URL url = new URL(appendTimestamp(uri));
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(connectTimeout);
                responseCode = conn.getResponseCode();
                conn.disconnect();
            } catch (MalformedURLException e) {
            } catch (IOException e) {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return responseCode;
        }
    }

    public void send(NetHandle handle) {
        AsyncHttpClient client;
        SyncHashMap<NetHandle, RequestHandle> requests;

        RequestHandle h = null;
        String path = null;
        NetResponseHandler handler = null;

        // This is the same test hasCapacity uses, so a request is counted against the pool it was
        // checked for.
        if (handle.request.isCacheable || handle.request.isUpload) {
            client = this.secondaryClient;
            requests = this.secondaryRequests;
        } else {
            client = this.client;
            requests = this.requests;
        }

        // Parameters go onto the chosen client before the request is issued, replacing those of
        // the request sent before.
        applyParams(client, handle.request.collectParams());

        path = appendTimestamp(handle.request.url);
        handler = new NetResponseHandler(handle);

        // The send time is stored in connectTimeout as milliseconds; the handler stamps
        // readTimeout when the request completes.
        handle.request.connectTimeout = System.currentTimeMillis();

        switch (handle.request.method) {
            case GET:
                h = client.get(path, handle.request.buildRequestParams(), handler);
                break;
            case POST:
                h = client.post(path, handle.request.buildRequestParams(), handler);
                break;
            // Methods other than GET and POST issue nothing and leave h null, so such a handle is
            // never tracked, timed out or called back from this class.
            default:
                break;
        }

        if (h != null) {
            requests.put(handle, h);
            responseHandlers.put(handle, handler);
        }

    }

    private String appendTimestamp(String url) {
        if (!url.contains("?")) {
            url += "?timeStamp=" + System.currentTimeMillis();
        } else {
            url += "&";
        }

        return url;
    }

    /**
     * 将参数应用到请求中
     * */
    private synchronized void applyParams(AsyncHttpClient client, HashMap<String, String> params) {
        // The client is shared, so the headers of an earlier request are dropped first. Keys and
        // values are turned into strings with toString, so a null key or value throws.
        client.removeAllHeaders();
        Iterator m = params.entrySet().iterator();

        while (m.hasNext()) {
            Map.Entry entry = (Map.Entry) m.next();
            client.addHeader(entry.getKey().toString(), entry.getValue().toString());
        }

    }

    public void cancel(NetHandle handle) {
        // Looks in the primary map first, then the secondary. The entries are removed before
        // cancel(true), so hasPending and pollTimeouts stop counting the handle at once.
        RequestHandle h = requests.get(handle);

        if (h == null) {
            h = secondaryRequests.get(handle);
        }

        if (h != null) {
            remove(handle);
            h.cancel(true);
        }
    }

    /**
     * 清除请求超时
     * */
    protected synchronized boolean pollTimeouts() {
        // Returns true when any handler was found stalled, or when a concurrent change cut the
        // walk short.
        boolean result = false;


        try {
            Iterator entries = responseHandlers.entrySet().iterator();
            LinkedList<NetHandle> toBeCancelled = new LinkedList<NetHandle>();
            Map.Entry<NetHandle, NetResponseHandler> entry;

            while (entries.hasNext()) {
                entry = (Map.Entry<NetHandle, NetResponseHandler>) entries.next();
                NetHandle key = entry.getKey();
                NetResponseHandler v = entry.getValue();

                if (v!= null && v.isStalled()) {
                    // timeOut goes through the retry check, so a handle with attempts left is
                    // re-enqueued before its current request is cancelled below.
                    NetCallbackDispatcher.getInstance().timeOut(key);
                    toBeCancelled.add(key);
                    result = true;
                }
            }
            // Cancels only after the walk ends, so this loop does not itself alter the map it is
            // iterating.
            for (int i = 0; i < toBeCancelled.size(); ++i) {
                NetScheduler.getInstance().cancel(toBeCancelled.get(i));
            }
        } catch (ConcurrentModificationException e) {
            result = true;
        }

        return result;
    }

    protected boolean hasPending() {
        return responseHandlers.size() > 0;
    }

    /**
     * Removes the handle from all three maps, without needing to know which client map held it.
     */
    protected void remove(NetHandle handle) {
        requests.remove(handle);
        secondaryRequests.remove(handle);
        responseHandlers.remove(handle);
    }

}
