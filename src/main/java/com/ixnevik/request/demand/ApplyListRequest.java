/*
 * Fetches by GET the list of applicants for one demand and maps each JSON entry to a
 * DemandApplyBean. The demand id is the only form field. parseResponse delegates to parseJson,
 * which returns the status, the message and the bean list.
 */
package com.ixnevik.request.demand;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixnevik.bean.DemandApplyBean;
import com.ixnevik.session.ApiConstants;
import com.ixnevik.session.AppConfig;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.net.NetInterface;
import com.ixnevik.tool.net.NetThreadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 需求申请者列表
 */
public class ApplyListRequest extends NetThreadRequest {
	private String demandId;

	@Override
	protected Object parseResponse(String jsonStr) {
		return parseJson(jsonStr);
	}

	public ApplyListRequest(String demandId) {
		this.demandId = demandId;
		method = NetInterface.NetMethod.GET;
		url = AppConfig.getServerUrl() + "v1/demand/ApplyList.php";
		Logger.debug("NetLog", "ApplyListRequest mUrl== " + url + "?" + buildRequestParams().toString());
	}

	/**
	 * Returns {status, msg, lst} without checking the status. Returns null for empty text, a null
	 * parse result or a JSONException.
	 */
	protected Object[] parseJson(String jsonStr) {
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}
		Logger.debug("NetLog", "ApplyListRequest jsonStr== " + jsonStr);
		try {
			int status = 0;
			String msg = null;
			// Created lazily on the first item, so it stays null when data, list or its entries
			// are missing; an empty array such as "list": [] also gives null, not an empty list.
			List<DemandApplyBean> lst = null;
			JSONObject o = JSON.parseObject(jsonStr);
			if (o != null) {
				status = o.getIntValue(ApiConstants.statusKey);
				msg = o.getString(ApiConstants.msgKey);
				JSONObject obj = null;
				JSONArray arr;
				if (o.containsKey(ApiConstants.dataKey)) {
					obj = o.getJSONObject(ApiConstants.dataKey);
					if (obj != null && obj.containsKey("list")) {
						arr = obj.getJSONArray("list");
						if (arr != null) {
							for (int i = 0; i < arr.size(); i++) {
								JSONObject jo = arr.getJSONObject(i);
								DemandApplyBean item = new DemandApplyBean();
								item.setId(jo.getString("id"));
								item.setMasterId(jo.getString("master_id"));
								// The applicant's name comes from account_name and the apply time
								// from state_time.
								item.setMasterName(jo.getString("account_name"));
								item.setAvatarUrl(jo.getString("avatar_url"));
								item.setPhoneNumber(jo.getString("phone_number"));
								// A missing account_sex reads as 0.
								item.setAccountSex(jo.getIntValue("account_sex"));
								item.setIntroduction(jo.getString("introduction"));
								item.setLoginTime(jo.getString("login_time"));
								item.setApplyTime(jo.getString("state_time"));
								item.setServerTypeStr(jo.getString("server_type_str"));
								if (lst == null) {
									lst = new ArrayList<>();
								}
								lst.add(item);
							}
						}
					}
				}
				return new Object[] { status, msg, lst };
			}
		} catch (JSONException e) {
		}
		return null;
	}

	/**
	 * demandId is sent even when null.
	 */
	@Override
	protected HashMap<String, String> fillCommonParams(HashMap<String, String> map) {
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
