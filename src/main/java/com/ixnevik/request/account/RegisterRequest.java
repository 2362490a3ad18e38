/*
 * Builds a POST to the account registration endpoint with a phone number, password and
 * verification code, and turns the server's JSON reply into a status, a message and an optional
 * account record. The constructor fixes the method and URL. fillCommonParams and fillRequestParams
 * override NetThreadRequest hooks that supply form fields. parseResponse hands the reply text to
 * parseJson, which fills an AccountBean only on a successful status.
 */
package com.ixnevik.request.account;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixnevik.bean.AccountBean;
import com.ixnevik.session.ApiConstants;
import com.ixnevik.session.AppConfig;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.net.NetInterface;
import com.ixnevik.tool.net.NetThreadRequest;

import java.util.HashMap;

/**
 * 注册
 */
public class RegisterRequest extends NetThreadRequest {
	private String phoneNumber;
	/**
	 * Kept after the request is built, because parseJson copies it into the returned account as
	 * the original password.
	 */
	private String password;
	private String verificateCode;

	@Override
	protected Object parseResponse(String jsonStr) {
		return parseJson(jsonStr);
	}

	public RegisterRequest(String phoneNumber, String password, String verificateCode) {
		this.phoneNumber = phoneNumber;
		this.password = password;
		this.verificateCode = verificateCode;
		// method and url are inherited fields, assigned here rather than passed to a superclass
		// constructor.
		method = NetInterface.NetMethod.POST;
		url = AppConfig.getServerUrl() + "v1/account/Register.php";
		// request parameters carry the password and verification code, so only the URL is logged
		Logger.debug("NetLog", "RegisterRequest mUrl== " + url);
	}

	/**
	 * Returns null for empty text or malformed JSON; otherwise {status, msg, item}. The item stays
	 * null unless status equals STATUS_SUCCESS and a data object is present.
	 */
	protected Object[] parseJson(String jsonStr) {
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}
		Logger.info("NetLog", "RegisterRequest jsonStr== " + jsonStr);
		try {
			JSONObject o = JSON.parseObject(jsonStr);
			// getIntValue yields 0 when the key is absent, so a reply without a status compares as
			// 0.
			int status = o.getIntValue(ApiConstants.statusKey);
			String msg = o.getString(ApiConstants.msgKey);
			AccountBean item = null;
			if (status == ApiConstants.STATUS_SUCCESS) {
				JSONObject obj = null;
				if (o.containsKey(ApiConstants.dataKey)) {
					obj = o.getJSONObject(ApiConstants.dataKey);
				}
				if (obj != null) {
					item = new AccountBean();
					item.setId(obj.getString("id"));
					item.setName(obj.getString("account_name"));
					item.setAvatarUrl(obj.getString("avatar_url"));
					// Missing numeric fields (sex, vip level, state) read as 0 through
					// getIntValue, while missing text fields read as null through getString.
					item.setSex(obj.getIntValue("account_sex"));
					item.setPhoneNumber(obj.getString("phone_number"));
					item.setProvinceId(obj.getString("province_id"));
					item.setProvinceName(obj.getString("province_name"));
					item.setCityId(obj.getString("city_id"));
					item.setCityName(obj.getString("city_name"));
					item.setDistrictId(obj.getString("district_id"));
					item.setDistrictName(obj.getString("district_name"));
					item.setLocationPrecise(obj.getString("location_precise"));
					item.setLongitude(obj.getString("longitude"));
					item.setLatitude(obj.getString("latitude"));
					item.setVipLevel(obj.getIntValue("vip_level"));
					item.setVipTime(obj.getString("vip_time"));
					item.setRegisterTime(obj.getString("register_time"));
					item.setState(obj.getIntValue("state"));
					item.setIntroduction(obj.getString("introduction"));
					item.setLoginTime(obj.getString("login_time"));
					item.setPassword(obj.getString("password"));
					// The server's password field and the password this request was built with are
					// stored separately on the bean.
					item.setPasswordOrigin(password);
					// The account type comes from the app's current login status, not from the
					// reply.
					item.setAccountType(AppConfig.getLoginStatus());
					// These two keys are optional in the reply; when one is absent its setter is
					// not called at all.
					if (obj.containsKey("server_type_str")) {
						item.setServerTypeStr(obj.getString("server_type_str"));
					}
					if (obj.containsKey("introduction_urls")) {
						item.setIntroductionUrls(obj.getString("introduction_urls"));
					}
				}
			}
			return new Object[] { status, msg, item };
		} catch (JSONException e) {
		}
		// Reached only when parsing throws a JSONException; the error is dropped, so the caller
		// sees null, the same as for empty input.
		return null;
	}

	@Override
	protected HashMap<String, String> fillCommonParams(HashMap<String, String> hashMap) {
		// All three form fields are put even when the constructor received null for them.
		hashMap.put("phoneNumber", phoneNumber);
		hashMap.put("password", password);
		hashMap.put("verificateCode", verificateCode);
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
