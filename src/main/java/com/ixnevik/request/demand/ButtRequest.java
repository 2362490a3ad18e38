/*
 * Posts a household id, a master id and a demand id to v1/demand/Butt.php, and returns the reply's
 * status, message and data text. All three ids are sent as form fields. parseResponse delegates to
 * parseJson.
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
 * 对接
 */
public class ButtRequest extends NetThreadRequest {
	private String houseHoldId;
	private String masterId;
	private String demandId;

	@Override
	protected Object parseResponse(String jsonStr) {
		return parseJson(jsonStr);
	}

	public ButtRequest(String houseHoldId, String masterId, String demandId) {
		this.houseHoldId = houseHoldId;
		this.masterId = masterId;
		this.demandId = demandId;
		method = NetInterface.NetMethod.POST;
		url = AppConfig.getServerUrl() + "v1/demand/Butt.php";
		Logger.debug("NetLog", "ButtRequest mUrl== " + url + "?" + buildRequestParams().toString());
	}

	/**
	 * Returns {status, msg, data}, with status 0 when the key is absent. Returns null for empty
	 * text, a null parse result or a JSONException.
	 */
	protected Object[] parseJson(String jsonStr) {
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}
		Logger.debug("NetLog", "ButtRequest jsonStr== " + jsonStr);
		try {
			int status = 0;
			String msg = null, data = null;
			JSONObject o = JSON.parseObject(jsonStr);
			if (o != null) {
				status = o.getIntValue(ApiConstants.statusKey);
				msg = o.getString(ApiConstants.msgKey);
				if (o.containsKey(ApiConstants.dataKey)) {
					// data is read as text whatever its JSON type, so an object value arrives as
					// its JSON string; it stays null when the key is absent.
					data = o.getString(ApiConstants.dataKey);
				}
				return new Object[] { status, msg, data };
			}
		} catch (JSONException e) {
		}
		return null;
	}

	@Override
	protected HashMap<String, String> fillCommonParams(HashMap<String, String> map) {
		map.put("houseHoldId", houseHoldId);
		map.put("masterId", masterId);
		map.put("demandId", demandId);
		return map;
	}

	/**
	 * Adds nothing; the map is returned unchanged.
	 */
	@Override
	protected HashMap<String, String> fillRequestParams(HashMap<String, String> map) {
		return map;
	}
}
