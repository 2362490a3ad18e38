/*
 * Posts an account id and a demand id to the demand delete endpoint and reduces the JSON reply to
 * a status and a message. Unlike the other request classes here, the parsing is done inline in
 * parseResponse.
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
 * 删除需求
 */
public class DeleteRequest extends NetThreadRequest {
	private String accountId;
	private String demandId;

	public DeleteRequest(String accountId, String demandId) {
		this.accountId = accountId;
		this.demandId = demandId;
		method = NetInterface.NetMethod.POST;
		url = AppConfig.getServerUrl() + "v1/demand/Delete.php";
		Logger.debug("NetLog", "DeleteRequest mUrl== " + url + "?" + buildRequestParams().toString());
	}

	@Override
	protected Object parseResponse(String jsonStr) {
		// Empty text, a null parse result and a JSONException all fall through to the final null.
		// Otherwise the result is {status, msg}, with status 0 when the key is missing.
		if (!TextUtils.isEmpty(jsonStr)) {
			Logger.debug("NetLog", "DeleteRequest jsonStr== " + jsonStr);
			try {
				int status = 0;
				String msg = null;
				JSONObject o = JSON.parseObject(jsonStr);
				if (o != null) {
					status = o.getIntValue(ApiConstants.statusKey);
					msg = o.getString(ApiConstants.msgKey);
					return new Object[] { status, msg };
				}
			} catch (JSONException e) {
			}
		}
		return null;
	}

	@Override
	protected HashMap<String, String> fillCommonParams(HashMap<String, String> map) {
		// Both ids are sent even when null.
		map.put("accountId", accountId);
		map.put("demandId", demandId);
		return map;
	}

	@Override
	protected HashMap<String, String> fillRequestParams(HashMap<String, String> map) {
		return map;
	}
}
