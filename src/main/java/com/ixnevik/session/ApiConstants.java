package com.ixnevik.session;

import android.content.Context;

import com.ixnevik.R;
import com.ixnevik.tool.net.NetHandle;

/**
 * Keys and values of the server's JSON envelope {status, msg, data} and of the request parameters.
 */
public class ApiConstants {

    /** status of a failed request */
    public static final int STATUS_FAILURE = 0;
    /** status of a successful request */
    public static final int STATUS_SUCCESS = 1;
    /** neither: e.g. an account header that is still loading */
    public static final int NO_ID = -1;

    public static final String statusKey = "status";
    public static final String msgKey = "msg";
    public static final String dataKey = "data";

    /** parameters sent with every request */
    public static final String platKey = "plat";
    public static final String appTypeKey = "appType";
    public static final String versionKey = "version";

    /** multipart file parts are named key_0, key_1, ... */
    public static final String imageAvatarKey = "avatar";
    public static final String imageDemandKey = "demandImg";
    public static final String imageMasterApplyKey = "idCardImg";
    public static final String imageServerTypeApplyKey = "serverTypeImg";

    public static String getLoadErrorText(Context context, NetHandle.NetReturn.Error error) {
        int resId;
        switch (error) {
            case no_net:
                resId = R.string.tips_net_problem;
                break;
            case no_data:
                resId = R.string.tips_no_data;
                break;
            case no_request:
                resId = R.string.tips_no_request;
                break;
            case time_out:
                resId = R.string.tips_time_out;
                break;
            case analy_err:
                resId = R.string.tips_analy_err;
                break;
            case saveFailed:
                resId = R.string.tips_save_failed;
                break;
            default:
                resId = R.string.tips_failed;
                break;
        }
        return context.getResources().getString(resId);
    }

    /**
     * Demand states: 0 to butt, 1 butted, 2 to finish, 3 finished.
     */
    public static String getDemandStatusText(Context context, int state) {
        int[] texts = {R.string.demand_state_to_butt, R.string.demand_state_butted,
                R.string.demand_state_to_finish, R.string.demand_state_finished};
        return state >= 0 && state < texts.length ? context.getResources().getString(texts[state]) : "";
    }

    /**
     * Application states: 2 just submitted, 3 under review, 4 passed, 5 refused.
     */
    public static String getApplyStatusText(Context context, int state) {
        int[] texts = {R.string.apply_state_new, R.string.auditing, R.string.audit_success, R.string.audit_refused};
        return state >= 2 && state < 2 + texts.length ? context.getResources().getString(texts[state - 2]) : "";
    }
}
