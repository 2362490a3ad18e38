/*
 * Sends a POST that asks the server to refresh a demand's time, identified by demand id and
 * household id, and returns the reply's status, message and data text. parseResponse passes the
 * reply to parseResult, which builds the result as an Object[].
 */
package com.ixnevik.request.demand;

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

/**
 * 方法：更新时间
 * URL：http://serverurl/v1/demand/RefreshTime.php
 * Method：Post
 * Parameter:
 * demandId
 * houseHoldId
 * Return:
 * 成功与否，原因说明
 */
public class DemandRefreshTimeRequest extends NetThreadRequest {
    private String demandId;
    private String houseHoldId;

    public DemandRefreshTimeRequest(String demandId, String houseHoldId) {
        this.demandId = demandId;
        this.houseHoldId = houseHoldId;
        method = NetInterface.NetMethod.POST;
        url = AppConfig.getServerUrl() + "v1/demand/RefreshTime.php";
        Logger.debug("lhe", "RefreshTime mUrl== " + url + "?" + buildRequestParams().toString());
    }

    @Override
    protected HashMap<String, String> fillCommonParams(HashMap<String, String> params) {
        params.put("demandId", demandId);
        // Both ids are sent without empty checks.
        params.put("houseHoldId", houseHoldId);
        return params;
    }

    @Override
    protected HashMap<String, String> fillRequestParams(HashMap<String, String> params) {
        return params;
    }

    @Override
    protected Object parseResponse(String jsonStr) {
        // parseResult already returns Object[]; this override only hands it back as Object.
        return parseResult(jsonStr);
    }

    protected Object[] parseResult(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            // The raw reply is logged at info level here, not debug.
            Logger.info("lhe", "RefreshTime jsonStr== " + jsonStr);
            try {
                JSONObject jsonObject = JSON.parseObject(jsonStr);
                int status = jsonObject.getIntValue(ApiConstants.statusKey);
                String msg = jsonObject.getString(ApiConstants.msgKey);
                String data = null;
                if (jsonObject.containsKey(ApiConstants.dataKey)) {
                    // data is kept as text and stays null when the key is absent.
                    data = jsonObject.getString(ApiConstants.dataKey);
                }
                // Returned for every status; the caller decides what status means.
                return new Object[]{status, msg, data};
            } catch (JSONException e) {
                // Malformed JSON gives null, as does an empty or null body.
                return null;
            }
        }
        return null;
    }
}
