package com.ixnevik.session;

import android.content.Context;
import android.text.TextUtils;

import com.ixnevik.R;

/**
 * App-wide settings.
 */
public class AppConfig {

    public static final String packageName = "com.ixnevik";
    public static final String versionName = "1.0.0";
    public static final String appChannel = "official";
    public static final String phoneCountryCode = "86";

    /** setting that points the app at its server; the default is this machine */
    public static final String SERVER_URL_PROPERTY = "kkhere.server.url";
    private static final String DEFAULT_SERVER_URL = "http://localhost:8090/";

    /** 0 household, 1 master: the account type chosen on the account type screen */
    private static int loginStatus = 0;

    /**
     * Base URL of the server, ending in "/".
     */
    public static String getServerUrl() {
        String url = System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    public static int getLoginStatus() {
        return loginStatus;
    }

    public static void setLoginStatus(int status) {
        loginStatus = status;
    }

    public static String getLocationErrorText(Context context, int errorCode) {
        return String.format(context.getResources().getString(R.string.tips_location_failed), errorCode);
    }

    /**
     * The SMS service hands its failure over as a Throwable whose message says what went wrong.
     */
    public static String getVcodeErrorText(Context context, Object data) {
        if (data instanceof Throwable && !TextUtils.isEmpty(((Throwable) data).getMessage())) {
            return ((Throwable) data).getMessage();
        }
        return context.getResources().getString(R.string.tips_vcode_failed);
    }
}
