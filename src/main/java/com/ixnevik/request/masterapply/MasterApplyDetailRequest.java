/*
 * Fetches the master application of one account with a GET and turns the reply into a
 * MasterApplyBean. The constructor stores the account id and sets the method and URL, and
 * fillCommonParams sends that id as the only parameter. parseResponse hands the body to parseJson,
 * which returns {code, msg, bean}, or null on empty or unparsable input.
 */
package com.ixnevik.request.masterapply;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixnevik.bean.MasterApplyBean;
import com.ixnevik.session.ApiConstants;
import com.ixnevik.session.AppConfig;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.net.NetInterface;
import com.ixnevik.tool.net.NetThreadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MasterApplyDetailRequest extends NetThreadRequest {
	
	private String accountId = null;
	
	public MasterApplyDetailRequest(String accountId) {
		this.accountId = accountId;
		
		method = NetInterface.NetMethod.GET;
		url = AppConfig.getServerUrl() + "v1/masterApply/Detail.php";
		Logger.debug("lhe","DetailRequest mUrl== " + url + "?" + buildRequestParams().toString());
	}

	protected Object[] parseJson(String jsonStr) {
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}

		Logger.info("lhe","DetailRequest jsonStr== " + jsonStr);

		try {
			JSONObject object = JSON.parseObject(jsonStr);
			// A null parse result is treated like unparsable input, so the field reads below never
			// run on a null object.
			if (object == null) {
				return null;
			}
			int code = object.getIntValue(ApiConstants.statusKey);
			String msg = object.getString(ApiConstants.msgKey);
			
			MasterApplyBean obj = null;
			//结果
			if (object.containsKey(ApiConstants.dataKey)) {
				JSONObject resultJson = object.getJSONObject(ApiConstants.dataKey);
				
				obj = new MasterApplyBean();
				obj.setId(resultJson.getString("id"));
				obj.setAccountId(resultJson.getString("account_id"));
				obj.setName(resultJson.getString("account_name"));
				obj.setAvatarUrl(resultJson.getString("avatar_url"));
				// getIntValue yields 0 when a key is absent, so state, and likewise sex below,
				// default to 0 rather than failing.
				obj.setState(resultJson.getIntValue("state"));
				obj.setPhoneNumber(resultJson.getString("phone_number"));
				// 图片
				String idcardUrlsStr = resultJson.getString("idcard_urls");
				List<String> idcardUrlsList = new ArrayList<String>();
				if (!TextUtils.isEmpty(idcardUrlsStr)) {
					// Splitting on commas and skipping empty pieces turns "a.jpg,,b.jpg" into two
					// entries. A missing or empty idcard_urls gives an empty list.
					String[] urls = idcardUrlsStr.split(",");
					for (int i = 0; i < urls.length; i++) {
						String url = urls[i];
						if (!TextUtils.isEmpty(url)) {
							idcardUrlsList.add(url);
						}
					}
				}
				obj.setIdCardUrlsList(idcardUrlsList);
				obj.setRegisterTime(resultJson.getString("register_time"));
				obj.setApplyTime(resultJson.getString("apply_time"));
				obj.setContentResult(resultJson.getString("content_result"));
				obj.setSex(resultJson.getIntValue("account_sex"));
				obj.setOperateTime(resultJson.getString("operate_time"));
				obj.setIdCardNumber(resultJson.getString("id_card_number"));
			}
			return new Object[]{code,msg,obj};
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
		
		return params;
	}

	@Override
	protected HashMap<String,String> fillRequestParams(HashMap<String,String> params) {
		
		return params;
	}

}
