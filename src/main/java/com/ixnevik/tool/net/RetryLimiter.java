/*
 * Per-URL counters that tell NetScheduler's worker whether to abandon a URL. Once a URL has a
 * recorded non-404 check, shouldGiveUp returns false from then on without checking again. Until
 * then, a 404 from checkStatus gives up and is counted, and after 4 counted 404s it gives up
 * without checking.
 */
package com.ixnevik.tool.net;

import com.ixnevik.tool.sync.SyncHashMap;

/**
 * 请求次数的限制器
 */
public class RetryLimiter
{
    private final int maxRetries = 4;
    private SyncHashMap<String, Integer> notFoundCounts;
    private SyncHashMap<String, Integer> failureCounts;
    private static RetryLimiter instance = new RetryLimiter();

    public RetryLimiter()
    {
        notFoundCounts = new SyncHashMap<>();
        failureCounts = new SyncHashMap<>();
    }

    protected static RetryLimiter getInstance()
    {
        return instance;
    }

    /**
     * 检查给定的url是否需要放弃重试
     * @param url
     * @return 如果返回true，表明不再重试
     */
    protected boolean shouldGiveUp(String url)
    {
        boolean result = false;
        int failureCount = getCount(failureCounts, url);
        // Any recorded failure skips every check, so the result stays false.
        if (failureCount <= 0)
        {
            int notFoundCount = getCount(notFoundCounts, url);
            if (notFoundCount >= maxRetries)
            {
                result = true;
            }
            else
            if (NetRequestManager.getInstance().
                checkStatus(url, 1000) == 404)
            {
                notFoundCounts.put(url, notFoundCount + 1);
                result = true;
            }
            else
            {
                // A non-404 status is recorded as a failure, which makes every later call return
                // false.
                failureCounts.put(url, failureCount + 1);
            }
        }
        return result;
    }

    private int getCount(SyncHashMap<String, Integer> counts, String key)
    {
        Integer count = counts.get(key);
        // An absent key counts as 0.
        return count == null ? 0 : count;
    }
}
