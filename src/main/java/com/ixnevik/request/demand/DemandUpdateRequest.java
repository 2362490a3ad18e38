/*
 * Sends an employer's edited demand to the demand update endpoint by POST and parses the server's
 * reply. The constructor handles the image list in one of two ways: it hands the list to the base
 * class as files to upload, or it joins it into a comma-separated string. It then sets the method
 * and URL. fillCommonParams later merges the constructor's fields with the DemandBean's id,
 * service type, region and location. parseResponse delegates to parseJson, which returns an Object
 * array whose length depends on the status.
 */
package com.ixnevik.request.demand;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixnevik.bean.DemandBean;
import com.ixnevik.session.ApiConstants;
import com.ixnevik.session.AppConfig;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.net.NetInterface;
import com.ixnevik.tool.net.NetThreadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 雇主发布需求修改需求
 */
public class DemandUpdateRequest extends NetThreadRequest {
	private String accountId = null;
	private String title = null;
	private String content = null;
	private String priceMin = null;
	private String priceMax = null;
	private String imgListStr = null;
	/**
	 * Supplies the id, service type, region and coordinates that fillCommonParams sends. It must
	 * be non-null, because that method dereferences it without a check.
	 */
	private DemandBean demand = null;

	public DemandUpdateRequest(String accountId, String title, String content,
			String priceMax, List<String> imgList, boolean isUpload,
			DemandBean demand) {
		// With a null or empty list nothing image-related is set: imgListStr stays null and the
		// inherited upload fields keep whatever values they already had.
		if (imgList != null && imgList.size() > 0) {
			// When isUpload is true, the entries go to the base class as file paths under
			// imageDemandKey. When it is false, they are sent as a single text parameter,
			// imgListStr.
			if (isUpload) {
				this.isUpload = true;
				filePaths = imgList;
				fileParamName = ApiConstants.imageDemandKey;
			} else {
				int size = imgList == null ? 0 : imgList.size();
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < size; i++) {
					// A comma follows every item except the last, so [a.jpg, b.jpg] becomes
					// "a.jpg,b.jpg" and a single item has no comma at all.
					builder.append(imgList.get(i)).append(i == size - 1 ? "" : ",");
				}
				imgListStr = builder.toString();
			}
		}

		this.accountId = accountId;
		this.title = title;
		this.content = content;
		// no price is sent as none, not as the text "null"
		this.priceMax = priceMax;
		this.demand = demand;
		method = NetInterface.NetMethod.POST;
		url = AppConfig.getServerUrl() + "v1/demand/Update.php";
		Logger.debug("lhe", "UpdateRequest mUrl== " + url + "?"
				+ buildRequestParams().toString());
	}

	/**
	 * Returns null for empty input or a JSONException. Any status other than STATUS_SUCCESS gives
	 * {code, msg}. STATUS_SUCCESS gives {code, msg, demandId, image list}; demandId falls back to "-1"
	 * and the list is empty when data or its keys are absent.
	 */
	protected Object[] parseJson(String jsonStr) {
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}

		Logger.info("lhe", "UpdateRequest jsonStr== " + jsonStr);
		try {
			JSONObject object = JSON.parseObject(jsonStr);
			int code = object.getIntValue(ApiConstants.statusKey);
			String msg = object.getString(ApiConstants.msgKey);
			if(code == ApiConstants.STATUS_SUCCESS){
                JSONObject data = object.getJSONObject(ApiConstants.dataKey);
                // If data is missing or lacks demandId, the id becomes the sentinel "-1" rather
                // than null, so callers always get a String in slot 2.
                String id = (data != null && data.containsKey("demandId")) ? data.getString("demandId") : "-1";
                JSONArray array =  (data != null && data.containsKey("list")) ? data.getJSONArray("list") : null;
                List<String> imgList = new ArrayList<String>();
                // A null array gives zero iterations, so slot 3 is an empty list rather than null.
                for(int i=0; i<(array == null ? 0 : array.size()); i++){
                    imgList.add(array.getString(i));
                }
                return new Object[] { code, msg, id, imgList};
            }
			return new Object[]{code,msg};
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
		params.put("demandId", demand.getId());
		// Both getStGroup() and getStChild() must be non-null here, since their ids are read
		// directly.
		params.put("serverTypeGroup", demand.getStGroup().getId());
		params.put("serverTypeChild", demand.getStChild().getId());
		params.put("title", title);
		params.put("content", content);
		params.put("provinceName", demand.getProvinceName());
		params.put("provinceId", demand.getProvinceId());
		params.put("cityName", demand.getCityName());
		params.put("cityId", demand.getCityId());
		params.put("districtName", demand.getDistrictName());
		params.put("districtId", demand.getDistrictId());
		params.put("locationPrecise", demand.getLocationPrecise());
		params.put("longitude", demand.getLongitude());
		params.put("latitude", demand.getLatitude());
		params.put("priceMin", priceMin);
		params.put("priceMax", priceMax);
		params.put("imgListStr", imgListStr);
		
		return params;
	}

	@Override
	protected HashMap<String,String> fillRequestParams(HashMap<String,String> params) {
		return params;
	}
}
