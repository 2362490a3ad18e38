/*
 * Updates an existing master application by POST. The constructor either passes the images to the
 * base class as file uploads or joins them into a comma-separated imgListStr. fillCommonParams
 * sends the two ids plus whichever optional fields are non-empty. parseResponse parses the reply
 * directly into {code, msg}, returning null on empty or unparsable input.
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

public class MasterApplyUpdateRequest extends NetThreadRequest {
	private String applyId = null;
	private String accountId = null;
	private String idCardNumber = null;
	private String imgListStr = null;

	public MasterApplyUpdateRequest(String applyId, String accountId,
			String idCardNumber, List<String> imgList, boolean isUpload) {

		this.applyId = applyId;
		this.accountId = accountId;
		this.idCardNumber = idCardNumber;

		if (imgList != null && imgList.size() > 0) {
			// Only one image form is set: files when isUpload is true, otherwise imgListStr.
			if (isUpload) {
				this.isUpload = true;
				filePaths = imgList;
				fileParamName = ApiConstants.imageMasterApplyKey;
			} else {
				int size = imgList == null ? 0 : imgList.size();
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < size; i++) {
					// Joins with commas between items only, so [x, y, z] gives "x,y,z".
					builder.append(imgList.get(i)).append(i == size - 1 ? "" : ",");
				}
				imgListStr = builder.toString();
			}
		}

		method = NetInterface.NetMethod.POST;
		url = AppConfig.getServerUrl() + "v1/masterApply/Update.php";
		Logger.debug("lhe", "UpdateRequest mUrl== " + url + "?"
				+ buildRequestParams().toString());
	}

	@Override
	protected Object parseResponse(String response) {
		if (TextUtils.isEmpty(response)) {
			return null;
		}

		Logger.info("lhe", "UpdateRequest jsonStr== " + response);

		try {
			JSONObject object = JSON.parseObject(response);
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
	protected HashMap<String, String> fillCommonParams(HashMap<String, String> params) {
		params.put("applyId", applyId);
		params.put("accountId", accountId);
		// An empty ID card number or image string is left out of the parameters entirely, while
		// applyId and accountId are put unconditionally.
		if (!TextUtils.isEmpty(idCardNumber)) {
			params.put("idCardNumber", idCardNumber);
		}
		if (!TextUtils.isEmpty(imgListStr)) {
			params.put("imgListStr", imgListStr);
		}
		return params;
	}

	@Override
	protected HashMap<String, String> fillRequestParams(HashMap<String, String> params) {
		return params;
	}

}
