/*
 * Submits a master application by POST, carrying the account id and ID card number, with the
 * images as file uploads when any are given. The constructor stores the values and configures the
 * base request, and fillCommonParams adds the two text parameters. parseResponse reduces the reply
 * to {code, msg} through parseJson.
 */
package com.ixnevik.request.masterapply;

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

public class MasterApplyRequest extends NetThreadRequest {

	private String accountId = null;
	private String idCardNumber = null;
	
	public MasterApplyRequest(String accountId, String idCardNumber, List<String> imgList) {
		this.accountId = accountId;
		this.idCardNumber = idCardNumber;
		
		// A null or empty list leaves this as a plain POST with no files, and no image parameter
		// is sent in any other form.
		if(imgList != null && imgList.size() > 0){
			isUpload = true;
			filePaths = imgList;
			fileParamName = ApiConstants.imageMasterApplyKey;
		}
			
		method = NetInterface.NetMethod.POST;
		url = AppConfig.getServerUrl() + "v1/masterApply/Apply.php";
		Logger.debug("lhe","ApplyRequest mUrl== " + url + "?" + buildRequestParams().toString());
	}

	protected Object[] parseJson(String jsonStr) {
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}
		Logger.info("lhe","ApplyRequest jsonStr== " + jsonStr);
		try {
			JSONObject object = JSON.parseObject(jsonStr);
			// A null parse result returns null, just as empty input or a JSONException does, so
			// callers see a single failure value.
			if (object == null) {
				return null;
			}
			int code = object.getIntValue(ApiConstants.statusKey);
			String msg = object.getString(ApiConstants.msgKey);
			return new Object[] { code, msg };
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
		params.put("idCardNumber", idCardNumber);
		return params;
	}

	@Override
	protected HashMap<String,String> fillRequestParams(HashMap<String,String> params) {
		return params;
	}

}
