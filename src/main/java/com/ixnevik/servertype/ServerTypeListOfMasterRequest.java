/*
 * Fetches one page of a master's service type applications with a GET and parses it into
 * ServerTypeApplyBean objects. The constructor stores the filters and the ServerTypeData tables,
 * and fillCommonParams sends only the filters that are set. parseJson, reached through
 * parseResponse, builds one bean per array entry and returns {code, msg, list, minId}.
 */
package com.ixnevik.servertype;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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

public class ServerTypeListOfMasterRequest extends NetThreadRequest {

	private String accountId = null;
	/**
	 * -1 means no state filter, since fillCommonParams sends state only when it is 0 or more.
	 */
	private int state = -1;
	private String lastId = null;
	/**
	 * Required to resolve group and child codes for every list entry, so it must be non-null when
	 * a successful reply has items.
	 */
	private ServerTypeData serverTypes = null;

	public ServerTypeListOfMasterRequest(String accountId, int state, String lastId, ServerTypeData serverTypes) {
		this.accountId = accountId;
		this.state = state;
		this.lastId = lastId;
		this.serverTypes = serverTypes;

		method = NetInterface.NetMethod.GET;
		url = AppConfig.getServerUrl() + "v1/serverType/ListOfMaster.php";
		Logger.debug("lhe","ListOfMasterRequest mUrl== " + url + "?" + buildRequestParams().toString());
	}

	/**
	 * Returns null for empty or unparsable input, otherwise {code, msg, list, minId}. The list is
	 * never null; it stays empty unless the status is STATUS_SUCCESS and data holds a "list" array.
	 */
	protected Object[] parseJson(String jsonStr) {

		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}
		Logger.info("lhe","ListOfMasterRequest analise jsonStr== " + jsonStr);

		try {
			JSONObject object = JSON.parseObject(jsonStr);
			if (object == null) {
				return null;
			}
			int code = object.getIntValue(ApiConstants.statusKey);
			String msg = object.getString(ApiConstants.msgKey);

			List<ServerTypeApplyBean> list = new ArrayList<ServerTypeApplyBean>();
			String minId = null;
			if (code == ApiConstants.STATUS_SUCCESS && object.containsKey(ApiConstants.dataKey)) {
				JSONObject resultJson = object.getJSONObject(ApiConstants.dataKey);
				if (resultJson != null) {

					// 列表数据
					if (resultJson.containsKey("list")) {
						JSONArray dataArray = resultJson.getJSONArray("list");
						// A null list array gives no iterations, leaving the list empty.
						for (int i = 0; i < (dataArray == null ? 0 : dataArray.size()); i++) {
							// Each entry must be a JSON object and is read with the same keys that
							// ServerTypeDetailRequest uses for its single item.
							JSONObject jsonObj = dataArray.getJSONObject(i);
							ServerTypeApplyBean obj = new ServerTypeApplyBean();
							obj.setId(jsonObj.getString("id"));
							obj.setMasterId(jsonObj.getString("master_id"));
							obj.setStGroup(serverTypes.getServerTypeMap().get(jsonObj.getString("server_type_group")));
							// The child is looked up under the group's id, so an unknown group
							// code leaves getStGroup() null and throws a NullPointerException.
							// That exception is not caught here, so one bad entry fails the whole
							// parse.
							obj.setStChild(serverTypes.getNestedServerTypeMap().get(obj.getStGroup().getId())
									.get(jsonObj.getString("server_type_child")));
							obj.setState(jsonObj.getIntValue("state"));
							obj.setStateTime(jsonObj.getString("state_time"));
							obj.setContent(jsonObj.getString("content"));
							obj.setContentResult(jsonObj.getString("content_result"));
							// 图片
							String imgUrlsStr = jsonObj.getString("img_urls");
							List<String> imgUrlsList = new ArrayList<String>();
							if (!TextUtils.isEmpty(imgUrlsStr)) {
								// Comma split with empty pieces dropped: "a,,b" gives [a, b].
								String[] urls = imgUrlsStr.split(",");
								for (int j = 0; j < urls.length; j++) {
									String url = urls[j];
									if (!TextUtils.isEmpty(url)) {
										imgUrlsList.add(url);
									}
								}
							}
							obj.setImgList(imgUrlsList);
							list.add(obj);
						}
					}

					// lastId
					if (resultJson.containsKey("minId")) {
						minId = resultJson.getString("minId");
					}
				}
			}

			return new Object[] { code, msg, list, minId };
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

		// Each filter is added only when set: accountId and lastId when non-empty, and state when
		// non-negative. For example, state 2 is sent as "2" and state -1 is omitted.
		if (!TextUtils.isEmpty(accountId)) {
			params.put("accountId", accountId);
		}
		if (state >= 0) {
			params.put("state", "" + state);
		}
		if (!TextUtils.isEmpty(lastId)) {
			params.put("lastId", lastId);
		}
		return params;
	}

	@Override
	protected HashMap<String,String> fillRequestParams(HashMap<String, String> params) {
		return params;
	}

}
