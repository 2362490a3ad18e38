/*
 * Applies for a service type by POST with the account, group, child and content text, optionally
 * uploading images as files. The constructor stores the fields and sets the base request's method,
 * URL and upload settings, and fillCommonParams sends the four values. parseJson, reached through
 * parseResponse, returns {code, msg, applyId, dateTime}.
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
import java.util.List;

public class ServerTypeApplyRequest extends NetThreadRequest {
	
	private String accountId = null;
	private String groupId = null;
	private String childId = null;
	private String content = null;

	public ServerTypeApplyRequest(String accountId, String groupId,
			String childId, String content, List<String> imgList) {

		this.accountId = accountId;
		this.groupId = groupId;
		this.childId = childId;
		this.content = content;

		// Images are attached only when the list has at least one entry, under the upload field
		// named by imageServerTypeApplyKey.
		if (imgList != null && imgList.size() > 0) {
			isUpload = true;
			filePaths = imgList;
			fileParamName = ApiConstants.imageServerTypeApplyKey;
		}

		method = NetInterface.NetMethod.POST;
		url = AppConfig.getServerUrl() + "v1/serverType/Apply.php";
		Logger.debug("lhe", "ApplyRequest mUrl== " + url + "?"
				+ buildRequestParams().toString());
	}

	protected Object[] parseJson(String jsonStr) {

		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}

		Logger.info("lhe", "ApplyRequest analise jsonStr== " + jsonStr);

		try {
			JSONObject object = JSON.parseObject(jsonStr);
			if (object == null) {
				return null;
			}

			int code = object.getIntValue(ApiConstants.statusKey);
			String msg = object.getString(ApiConstants.msgKey);

			// applyId and dateTime stay null unless data is an object that contains them, and this
			// check does not depend on the status code.
			String applyId = null;
			String dateTime = null;
			if (object.containsKey(ApiConstants.dataKey)) {
				JSONObject resultJson = object
						.getJSONObject(ApiConstants.dataKey);
				if (resultJson != null) {

					if (resultJson.containsKey("applyId")) {
						applyId = resultJson.getString("applyId");
					}
					if (resultJson.containsKey("dateTime")) {
						dateTime = resultJson.getString("dateTime");
					}
				}
			}

			// Once parsing succeeds the array always has four elements, so callers can read slots
			// 2 and 3 even on a failure status.
			return new Object[] { code, msg, applyId, dateTime };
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
		params.put("groupId", groupId);
		params.put("childId", childId);
		params.put("content", content);
		return params;
	}

	@Override
	protected HashMap<String,String> fillRequestParams(HashMap<String,String> params) {
		return params;
	}

}
