/*
 * Sends a POST to the password-reset endpoint with a phone number, new password and verification
 * code, and reduces the JSON reply to its status and message. parseResponse delegates to
 * parseJson, and fillCommonParams supplies the three form fields.
 */
package com.ixnevik.request.account;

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
 * 重置密码
 */
public class ResetPwdRequest extends NetThreadRequest {
	private String phoneNumber;
	private String newPassword;
	private String verificateCode;

	@Override
	protected Object parseResponse(String jsonStr) {
		return parseJson(jsonStr);
	}

	public ResetPwdRequest(String phoneNumber, String newPassword, String verificateCode) {
		this.phoneNumber = phoneNumber;
		this.newPassword = newPassword;
		this.verificateCode = verificateCode;
		method = NetInterface.NetMethod.POST;
		url = AppConfig.getServerUrl() + "v1/account/ResetPwd.php";
		// request parameters carry the new password and verification code, so only the URL is logged
		Logger.debug("NetLog", "ResetPwdRequest mUrl== " + url);
	}

	/**
	 * Returns {status, msg}, or null for empty text or a JSONException; unlike registration, no
	 * data object is read.
	 */
	protected Object[] parseJson(String jsonStr) {
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}
		Logger.info("NetLog", "ResetPwdRequest jsonStr== " + jsonStr);
		try {
			JSONObject o = JSON.parseObject(jsonStr);
			// A missing status key reads as 0.
			int status = o.getIntValue(ApiConstants.statusKey);
			String msg = o.getString(ApiConstants.msgKey);
			return new Object[] { status, msg };
		} catch (JSONException e) {
		}
		return null;
	}

	@Override
	protected HashMap<String, String> fillCommonParams(HashMap<String, String> hashMap) {
		hashMap.put("phoneNumber", phoneNumber);
		// The new password goes out under the key passwordNew, not password.
		hashMap.put("passwordNew", newPassword);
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
