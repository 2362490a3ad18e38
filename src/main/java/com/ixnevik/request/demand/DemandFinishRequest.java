/*
 * Sends a POST that marks a demand finished for a household and a master, and unpacks the reply
 * into a status, a message and the data as text. The constructor assigns the three ids before
 * calling buildRequestParams for the debug log. fillCommonParams supplies all three ids, and
 * parseResponse reads the common status envelope.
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
 * 方法：完成
 * URL：http://serverurl/v1/demand/Finish.php
 * Method：Post
 * Parameter:
 * houseHoldId
 * masterId
 * demandId
 * Return:
 * 成功与否，原因说明
 */
public class DemandFinishRequest extends NetThreadRequest {
    private String houseHoldId;
    private String masterId;
    private String demandId;

    public DemandFinishRequest(String houseHoldId, String masterId, String demandId) {
        this.houseHoldId = houseHoldId;
        this.masterId = masterId;
        this.demandId = demandId;
        method = NetInterface.NetMethod.POST;
        url = AppConfig.getServerUrl() + "v1/demand/Finish.php";
        Logger.debug("lhe", "FinishRequest mUrl== " + url + "?" + buildRequestParams().toString());
    }

    @Override
    protected HashMap<String, String> fillCommonParams(HashMap<String, String> params) {
        // None of the ids is checked; a null id is stored in the map as a null value.
        params.put("houseHoldId", houseHoldId);
        params.put("masterId", masterId);
        params.put("demandId", demandId);
        return params;
    }

    @Override
    protected HashMap<String, String> fillRequestParams(HashMap<String, String> params) {
        // Nothing is added beyond the common parameters.
        return params;
    }

    @Override
    protected Object parseResponse(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            Logger.debug("lhe", "FinishRequest jsonStr== " + jsonStr);
            try {
                JSONObject jsonObject = JSON.parseObject(jsonStr);
                if (jsonObject != null) {
                    int status = jsonObject.getIntValue(ApiConstants.statusKey);
                    String msg = jsonObject.getString(ApiConstants.msgKey);
                    String data = null;
                    if (jsonObject.containsKey(ApiConstants.dataKey)) {
                        // getString returns data as text whatever its JSON type, so an object or a
                        // number arrives in its text form.
                        data = jsonObject.getString(ApiConstants.dataKey);
                    }
                    // Returned for failure statuses too; the caller interprets status, and data is
                    // null when the key is missing.
                    return new Object[]{status, msg, data};
                }
            } catch (JSONException e) {
                // Malformed JSON gives null, as does an empty or null body.
                return null;
            }
        }
        return null;
    }
}
