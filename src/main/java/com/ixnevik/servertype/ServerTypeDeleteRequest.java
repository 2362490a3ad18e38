/*
 * Deletes a service type application by POST, identified by account, apply id, group and child,
 * and reduces the reply to {code, msg}. The constructor stores the four ids and sets the method
 * and URL, fillCommonParams puts all four unconditionally, and parseResponse delegates to
 * parseJson.
 */
package com.ixnevik.servertype;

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

public class ServerTypeDeleteRequest extends NetThreadRequest {

	private String accountId = null;
	private String applyId = null;
	private String groupId = null;
	private String childId = null;

	public ServerTypeDeleteRequest(String accountId, String applyId, String groupId, String childId) {
		this.accountId = accountId;
		this.applyId = applyId;
		this.groupId = groupId;
		this.childId = childId;

		method = NetInterface.NetMethod.POST;
		url = AppConfig.getServerUrl() + "v1/serverType/Delete.php";
		Logger.debug("lhe","DeleteRequest mUrl== " + url + "?" + buildRequestParams().toString());
	}

	protected Object[] parseJson(String jsonStr) {

		// Empty input, a null parse result and a JSONException all give null. Any parsed body
		// gives a two-element array regardless of status.
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}
		Logger.info("lhe","DeleteRequest analise jsonStr== " + jsonStr);

		try {
			JSONObject object = JSON.parseObject(jsonStr);
			if (object == null) {
				return null;
			}
			int code = object.getIntValue(ApiConstants.statusKey);
			String msg = object.getString(ApiConstants.msgKey);
			return new Object[] { code, msg};
		} catch (JSONException e) {
		}
		return null;
	}


	@Override
	protected Object parseResponse(String response) {
		return parseJson(response);
	}

	@Override
	protected HashMap<String,String> fillCommonParams(HashMap<String,String> params) {

		params.put("accountId", accountId);
		params.put("applyId", applyId);
		params.put("groupId", groupId);
		params.put("childId", childId);
		return params;
	}

	@Override
	protected HashMap<String,String> fillRequestParams(HashMap<String,String> params) {
		return params;
	}

}
