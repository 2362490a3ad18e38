/*
 * Loads one service type application by POST and maps the reply into a ServerTypeApplyBean. The
 * constructor keeps two things: the apply id, which fillCommonParams sends as the only parameter,
 * and the ServerTypeData lookup tables. parseJson, reached through parseResponse, uses those
 * tables to turn the group and child codes in the reply into service type objects.
 */
package com.ixnevik.servertype;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixnevik.bean.ServerTypeApplyBean;
import com.ixnevik.session.ApiConstants;
import com.ixnevik.session.AppConfig;
import com.ixnevik.session.ServerTypeData;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.net.NetInterface;
import com.ixnevik.tool.net.NetThreadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServerTypeDetailRequest extends NetThreadRequest {

	private String applyId = null;
	/**
	 * The lookup tables used while parsing. They must be non-null whenever a successful reply with
	 * data arrives.
	 */
	private ServerTypeData serverTypes = null;

	public ServerTypeDetailRequest(String applyId, ServerTypeData serverTypes) {
		this.applyId = applyId;
		this.serverTypes = serverTypes;

		method = NetInterface.NetMethod.POST;
		url = AppConfig.getServerUrl() + "v1/serverType/Detail.php";
		Logger.debug("lhe","DetailRequest mUrl== " + url + "?" + buildRequestParams().toString());
	}

	/**
	 * Returns null for empty or unparsable input, otherwise {code, msg, bean}. bean is filled only
	 * when the status is STATUS_SUCCESS and data is a JSON object.
	 */
	protected Object[] parseJson(String jsonStr) {

		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}
		Logger.info("lhe","DetailRequest analise jsonStr== " + jsonStr);

		try {
			JSONObject object = JSON.parseObject(jsonStr);
			if (object == null) {
				return null;
			}

			int code = object.getIntValue(ApiConstants.statusKey);
			String msg = object.getString(ApiConstants.msgKey);

			ServerTypeApplyBean obj = null;
			if (code == ApiConstants.STATUS_SUCCESS && object.containsKey(ApiConstants.dataKey)) {
				JSONObject resultJson = object.getJSONObject(ApiConstants.dataKey);
				if (resultJson != null) {
					obj = new ServerTypeApplyBean();
					obj.setId(resultJson.getString("id"));
					obj.setMasterId(resultJson.getString("master_id"));
					// The group code is resolved through getServerTypeMap(), and the child is then
					// found in the nested map under that group's id. So the group must resolve
					// first; otherwise the next line throws a NullPointerException, which the
					// JSONException handler does not catch.
					obj.setStGroup(serverTypes.getServerTypeMap().get(resultJson.getString("server_type_group")));
					obj.setStChild(serverTypes.getNestedServerTypeMap().get(obj.getStGroup().getId()).get(resultJson.getString("server_type_child")));
					// getIntValue gives 0 when state is absent.
					obj.setState(resultJson.getIntValue("state"));
					obj.setStateTime(resultJson.getString("state_time"));
					obj.setContent(resultJson.getString("content"));
					obj.setContentResult(resultJson.getString("content_result"));
					// 图片
					String imgUrlsStr = resultJson.getString("img_urls");
					List<String> imgUrlsList = new ArrayList<String>();
					if (!TextUtils.isEmpty(imgUrlsStr)) {
						// Comma split with empty pieces skipped: "u1,,u2" gives two URLs, and a
						// null or empty img_urls gives an empty list.
						String[] urls = imgUrlsStr.split(",");
						for (int i = 0; i < urls.length; i++) {
							String url = urls[i];
							if (!TextUtils.isEmpty(url)) {
								imgUrlsList.add(url);
							}
						}
					}
					obj.setImgList(imgUrlsList);
				}
			}
			return new Object[] { code, msg, obj};
		} catch (JSONException e) {
		}
		return null;
	}
	
	@Override
	protected Object parseResponse(String response) {
		return parseJson(response);
	}

	@Override
	protected HashMap<String,String> fillCommonParams(HashMap<String, String> params) {
		params.put("applyId", applyId);
		return params;
	}

	@Override
	protected HashMap<String,String> fillRequestParams(HashMap<String, String> params) {
		return params;
	}

}
