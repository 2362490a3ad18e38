/*
 * Sends a POST that updates an account's profile: nickname, sex, introduction and a picked map
 * location, plus an optional avatar image sent as a file. The constructor turns on upload mode
 * only when an image path is given. fillCommonParams adds just the fields that were supplied.
 * parseJson pulls the new avatar URL out of the reply.
 */
package com.ixnevik.request.account;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.PoiItem;
import com.ixnevik.session.ApiConstants;
import com.ixnevik.session.AppConfig;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.net.NetInterface;
import com.ixnevik.tool.net.NetThreadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 更新账户信息
 */
public class UpdateRequest extends NetThreadRequest {
	private String accountId;
	private String nickName;
	private String sex;
	private String introduction;
	private PoiItem location;
	private String locationPrecise;

	@Override
	protected Object parseResponse(String jsonStr) {
		return parseJson(jsonStr);
	}

	public UpdateRequest(String accountId, String nickName, String sex, String introduction, PoiItem location, String locationPrecise, String imgPath) {
		this.accountId = accountId;
		// With a path, a one-element list holds it under the avatar image key; an empty or null
		// path leaves the inherited upload fields untouched.
		if (!TextUtils.isEmpty(imgPath)) {
			isUpload = true;
			List<String> mUploadPathList = new ArrayList<>();
			mUploadPathList.add(imgPath);
			filePaths = mUploadPathList;
			fileParamName = ApiConstants.imageAvatarKey;
		}
		this.nickName = nickName;
		this.sex = sex;
		this.introduction = introduction;
		this.location = location;
		this.locationPrecise = locationPrecise;
		method = NetInterface.NetMethod.POST;
		url = AppConfig.getServerUrl() + "v1/account/Update.php";
		// Runs only after every field is assigned, so the log line is built from this request's
		// values.
		Logger.debug("NetLog", "UpdateRequest mUrl== " + url + "?" + buildRequestParams().toString());
	}

	/**
	 * Returns {status, msg, avatarUrl} whatever the status. avatarUrl is null when data or its
	 * avatar_url key is missing. Empty input or a JSONException yields null.
	 */
	protected Object[] parseJson(String jsonStr) {
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}
		Logger.info("NetLog", "UpdateRequest jsonStr== " + jsonStr);
		try {
			JSONObject o = JSON.parseObject(jsonStr);
			int status = o.getIntValue(ApiConstants.statusKey);
			String msg = o.getString(ApiConstants.msgKey);
			JSONObject obj = null;
			String avatarUrl = null;
			if (o.containsKey(ApiConstants.dataKey)) {
				obj = o.getJSONObject(ApiConstants.dataKey);
			}
			if (obj != null && obj.containsKey("avatar_url")) {
				avatarUrl = obj.getString("avatar_url");
			}
			return new Object[] { status, msg, avatarUrl };
		} catch (JSONException e) {
		}
		return null;
	}

	@Override
	protected HashMap<String, String> fillCommonParams(HashMap<String, String> hashMap) {
		// accountId is always sent. The next three fields are sent only when non-empty, so passing
		// "" or null omits a field rather than sending it blank.
		hashMap.put("accountId", accountId);
		if (!TextUtils.isEmpty(nickName)) {
			hashMap.put("nickName", nickName);
		}
		if (!TextUtils.isEmpty(sex)) {
			hashMap.put("sex", sex);
		}
		if (!TextUtils.isEmpty(introduction)) {
			hashMap.put("introduction", introduction);
		}
		// A location sends all nine location fields together. locationPrecise is included even if
		// null, but only when a location is given.
		if (location != null) {
			hashMap.put("provinceId", location.getProvinceCode());
			hashMap.put("provinceName", location.getProvinceName());
			hashMap.put("cityId", location.getCityCode());
			hashMap.put("cityName", location.getCityName());
			hashMap.put("districtId", location.getAdCode());
			hashMap.put("districtName", location.getAdName());
			hashMap.put("locationPrecise", locationPrecise);
			// Coordinates are doubles turned into text by string concatenation; for example, 116.4
			// becomes "116.4".
			hashMap.put("longitude", "" + location.getLatLonPoint().getLongitude());
			hashMap.put("latitude", "" + location.getLatLonPoint().getLatitude());
		}
		return hashMap;
	}

	/**
	 * Adds nothing; the map is returned unchanged.
	 */
	@Override
	protected HashMap<String, String> fillRequestParams(HashMap<String, String> hashMap) {
		return hashMap;
	}

}
