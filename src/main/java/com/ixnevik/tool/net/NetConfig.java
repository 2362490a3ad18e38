/*
 * Process-wide network settings kept as mutable static fields that other classes read directly;
 * setTestEnvironment switches all five base URLs together between a test host and the production
 * host.
 */
package com.ixnevik.tool.net;

public class NetConfig
{
    public static int defaultTimeout = 10000;
    public static int maxFileSize = 1500000;
    /**
     * 5 * 60 * 1000 = 300000.
     */
    public static int cacheDuration = 5 * 60 * 1000;
    public static int retryDelay = 0;
    public static int maxConnections = 32;
    /**
     * Sizes NetScheduler's executor for delayed requests.
     */
    public static int threadPoolSize = 16;
    /**
     * NetScheduler runs its timeout poll at half this value, 8000 with the default.
     */
    public static int timeoutCheckPeriod = 16 * 1000;

    public static String apiUrl = "https://api.service.example";
    public static String imageUrl = "https://api.service.example";
    public static String uploadUrl = "https://api.service.example";
    public static String downloadUrl = "https://api.service.example";
    public static String statUrl = "https://api.service.example";

    public static void setTestEnvironment(boolean test)
    {
        if (test)
        {
            apiUrl = "http://192.168.2.128:12014";
            imageUrl = "http://192.168.2.128:12014";
            uploadUrl = "http://192.168.2.128:12014";
            downloadUrl = "http://192.168.2.128:12014";
            statUrl = "http://192.168.2.128:12014";
        }
        else
        {
            apiUrl = "https://api.service.example";
            imageUrl = "https://api.service.example";
            uploadUrl = "https://api.service.example";
            downloadUrl = "https://api.service.example";
            statUrl = "https://api.service.example";
        }
    }
}
