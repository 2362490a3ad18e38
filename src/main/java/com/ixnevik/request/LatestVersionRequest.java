/*
 * Makes a GET call to v1/version/LatestVersion.php with no extra parameters and turns the reply
 * into {status, msg, latestVersion, isJustUpgrade}. Both parameter hooks return the map unchanged.
 * An empty body, a null parse result or malformed JSON gives null.
 */
package com.ixnevik.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixnevik.session.ApiConstants;
import com.ixnevik.session.AppConfig;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.net.NetInterface;
import com.ixnevik.tool.net.NetThreadRequest;

import java.util.HashMap;

public class LatestVersionRequest extends NetThreadRequest {
    @Override
    protected Object parseResponse(String response) {
        return parseBody(response);
    }

    public LatestVersionRequest() {
        this.method = NetInterface.NetMethod.GET;
        // The endpoint path is appended straight onto AppConfig.getServerUrl(), so that base must
        // end with a slash.
        this.url = AppConfig.getServerUrl() + "v1/version/LatestVersion.php";

        Logger.debug("dev", "LatestVersionRequest mUrl== " + url + "?" + buildRequestParams().toString());
    }

    /**
     * 解析返回数据
     */
    protected Object[] parseBody(String jsonStr) {
        // A null or empty response skips parsing and returns null.
        if (!TextUtils.isEmpty(jsonStr)) {
            Logger.debug("dev", "LatestVersionRequest jsonStr== " + jsonStr);

            try {
                JSONObject jsonObject = JSON.parseObject(jsonStr);
                if (jsonObject != null) {
                    // getIntValue gives 0 for a missing key, so a reply without a status is
                    // handled as status 0.
                    int status = jsonObject.getIntValue(ApiConstants.statusKey);
                    String msg = jsonObject.getString(ApiConstants.msgKey);
                    String latestVersion = null;
                    boolean isJustUpgrade = false;
                    // latestVersion stays null and the flag stays false unless status equals
                    // STATUS_SUCCESS and a data object is present.
                    if (status == ApiConstants.STATUS_SUCCESS && jsonObject.containsKey(ApiConstants.dataKey)) {
                        JSONObject data = jsonObject.getJSONObject(ApiConstants.dataKey);
                        if (data != null) {
                            latestVersion = data.getString("latestVersion");

                            int justUpgradeValue = data.getIntValue("isJustUpgrade");
                            // Only exactly 1 sets the flag; 0, 2 or a missing key leave it false.
                            if (justUpgradeValue == 1) {
                                isJustUpgrade = true;
                            }
                        }
                    }

                    // The status goes in as a boxed Integer and the flag as a Boolean, and callers
                    // read them by position 0 to 3.
                    return new Object[]{status, msg, latestVersion, isJustUpgrade};
                }
            } catch (JSONException e) {
            }
        }

        return null;
    }

    @Override
    protected HashMap<String, String> fillCommonParams(HashMap<String, String> mapParams) {
        return mapParams;
    }

    @Override
    protected HashMap<String, String> fillRequestParams(HashMap<String, String> mapParams) {
        return mapParams;
    }
}
