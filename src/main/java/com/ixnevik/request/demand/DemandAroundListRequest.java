/*
 * Fetches by GET the demands near a coordinate, filtered by distance and by server group and
 * child, and builds a DemandBean for each one. The constructor stores the query and a
 * ServerTypeData cache. fillCommonParams turns the query into form fields. parseResponse maps each
 * entry and resolves its group and child type codes through that cache. The minId from the reply
 * is returned alongside the list.
 */
package com.ixnevik.request.demand;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixnevik.bean.DemandBean;
import com.ixnevik.bean.ServerTypeBean;
import com.ixnevik.session.ApiConstants;
import com.ixnevik.session.AppConfig;
import com.ixnevik.session.ServerTypeData;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.net.NetInterface;
import com.ixnevik.tool.net.NetThreadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 需求列表
 */
public class DemandAroundListRequest extends NetThreadRequest {
	private String masterId;
	private String lat;
	private String lng;
	private String km;
	private String groupId;
	private String childId;
	/**
	 * Read during parsing for every item, so it must be non-null whenever the reply lists any
	 * demand.
	 */
	private ServerTypeData serverTypeCache;

	public DemandAroundListRequest(String masterId, String lat, String lng, String km, String groupId, String childId, ServerTypeData serverTypeCache) {
		this.masterId = masterId;
		this.lat = lat;
		this.lng = lng;
		this.km = km;
		this.groupId = groupId;
		this.childId = childId;
		this.serverTypeCache = serverTypeCache;
		method = NetInterface.NetMethod.GET;
		url = AppConfig.getServerUrl() + "v1/demand/DemandAroundList.php";
		Logger.debug("NetLog", "DemandAroundListRequest mUrl== " + url + "?" + buildRequestParams().toString());
	}

	/**
	 * Returns {status, msg, lst, minId}. lst is never null: it is empty when status differs from
	 * STATUS_SUCCESS or no data is present. minId is null when absent.
	 */
	@Override
	protected Object parseResponse(String jsonStr) {
		// Empty text, a null parse result or a JSONException all end in null.
		if (!TextUtils.isEmpty(jsonStr)) {
			Logger.debug("NetLog", "DemandAroundListRequest jsonStr== " + jsonStr);
			try {
				int status = 0;
				String msg = null, minId = null;
				List<DemandBean> lst = new ArrayList<>();
				JSONObject o = JSON.parseObject(jsonStr);
				if (o != null) {
					status = o.getIntValue(ApiConstants.statusKey);
					msg = o.getString(ApiConstants.msgKey);
					JSONObject obj = null;
					JSONArray arr;
					// A reply with any other status still returns its status and message, with
					// minId left null even if the reply has one.
					if (status == ApiConstants.STATUS_SUCCESS) {
						if (o.containsKey(ApiConstants.dataKey)) {
							obj = o.getJSONObject(ApiConstants.dataKey);
						}
						if (obj != null) {
							if (obj.containsKey("minId")) {
								minId = obj.getString("minId");
							}
							if (obj.containsKey("list")) {
								arr = obj.getJSONArray("list");
								for (int i = 0; arr.size() > i; i++) {
									JSONObject jo = arr.getJSONObject(i);
									DemandBean item = new DemandBean();
									item.setId(jo.getString("id"));
									item.setTitle(jo.getString("title"));
									item.setContent(jo.getString("content"));
									// img_urls is a comma-separated string and empty pieces are
									// dropped, so "a.jpg,,b.jpg" gives [a.jpg, b.jpg]. A missing
									// or empty value gives an empty list, never null.
									String imgUrls = jo.getString("img_urls");
									List<String> imgList = new ArrayList<>();
									if (!TextUtils.isEmpty(imgUrls)) {
										String[] imgUrlArr = imgUrls.split(",");
										for (int j = 0; j < imgUrlArr.length; j++) {
											// This local url shadows the inherited url field
											// inside the loop.
											String url = imgUrlArr[j];
											if (!TextUtils.isEmpty(url)) {
												imgList.add(url);
											}
										}
									}
									item.setImgList(imgList);
									item.setLocationPrecise(jo.getString("location_precise"));
									item.setLongitude(jo.getString("longitude"));
									item.setLatitude(jo.getString("latitude"));
									item.setState(jo.getIntValue("state"));
									// A missing price_max reads as 0 through getLongValue, just as
									// a missing state or account_sex reads as 0.
									item.setPriceMax(jo.getLongValue("price_max"));

									String stGroupStr = jo.getString("server_type_group");
									// Both lookups are keyed by the group string. A group missing
									// from the local tables leaves both types null.
									item.setStGroup(serverTypeCache.getServerTypeMap().get(stGroupStr));
									Map<String, ServerTypeBean> children = serverTypeCache.getNestedServerTypeMap().get(stGroupStr);
									// The child code is looked up only inside its own group's map,
									// so a known group with an unknown child code sets a null
									// child.
									item.setStChild(children == null ? null : children.get(jo.getString("server_type_child")));

									item.setProvinceId(jo.getString("province_id"));
									item.setProvinceName(jo.getString("province_name"));
									item.setCityId(jo.getString("city_id"));
									item.setCityName(jo.getString("city_name"));
									item.setDistrictId(jo.getString("district_id"));
									item.setDistrictName(jo.getString("district_name"));
									item.setReleaseTime(jo.getString("release_time"));
									item.setCheckCount(jo.getString("check_count"));
									item.setRefreshTime(jo.getString("refresh_time"));

									// These fields describe the poster: account_name becomes the
									// household name and avatar_url its avatar.
									item.setHouseHoldId(jo.getString("household_id"));
									item.setHouseHoldName(jo.getString("account_name"));
									item.setHouseHoldAvatarUrl(jo.getString("avatar_url"));
									item.setLoginTime(jo.getString("login_time"));
									item.setSex(jo.getIntValue("account_sex"));

									item.setIntroduction(jo.getString("introduction"));
									item.setHouseHoldPhoneNumber(jo.getString("phone_number"));
									lst.add(item);
								}
							}
						}
					}
					return new Object[] { status, msg, lst, minId };
				}
			} catch (JSONException e) {
			}
		}
		return null;
	}

	@Override
	protected HashMap<String, String> fillCommonParams(HashMap<String, String> map) {
		// km is sent only when non-empty; the other five fields are always put, even if null.
		map.put("masterId", masterId);
		map.put("lat", lat);
		map.put("lng", lng);
		if (!TextUtils.isEmpty(km)) {
			map.put("km", km);
		}
		map.put("groupId", groupId);
		map.put("childId", childId);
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
