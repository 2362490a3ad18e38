package com.ixnevik.session;

import com.ixnevik.bean.AccountBean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * State shared by the screens while the app runs.
 */
public class GlobalState {

    /** the logged-in account; KkHereApplication restores the saved one at start */
    public static AccountBean account;

    /** the last location fix */
    public static double latitude;
    public static double longitude;

    /** latest version on the server */
    public static String latestVersion;
    /** true while the latest version must be installed (forced upgrade) */
    public static boolean initialized = false;
    public static String appStoreUrl = AppConfig.getServerUrl() + "download/";

    /** demand id -> push type (0-3) of the demand notices not yet read, newest first */
    public static Map<String, Integer> demandNoticeIds = new LinkedHashMap<>();

    public static boolean hasDemandNotice(String demandId) {
        return demandNoticeIds.containsKey(demandId);
    }

    public static void removeDemandNotice(String demandId) {
        demandNoticeIds.remove(demandId);
    }
}
