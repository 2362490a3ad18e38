/*
 * Publishes a new demand by POST, optionally uploading local image files with it, and returns the
 * new demand id and the image URLs from the reply. The constructor switches to upload mode when
 * images are given, stores the text fields and a DemandBean that carries the type, region and
 * location data, and logs the built parameters. fillCommonParams copies these values into the
 * form. parseResult reads back data.demandId and data.list, and returns a shorter array when the
 * status is not success.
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
 * 方法：需求发布
 * URL：http://serverurl/v1/demand/Release.php
 * Method：Post
 * Parameter:
 * accountId
 * serverTypeGroup
 * serverTypeChild
 * title
 * content
 * provinceName
 * provinceId
 * cityName
 * cityId
 * districtName
 * districtId
 * locationPrecise
 * longitude
 * latitude
 * priceMax（可为空）
 * imgListStr
 * 图片文件
 * Return:
 * status, msg, data
 * data: {demandId, list}
 */
public class DemandReleaseRequest extends NetThreadRequest {
    private String accountId;
    private String title;
    private String content;
    /**
     * Kept as text; null or empty leaves priceMax out of the form.
     */
    private String priceMax;
    private String imgListStr = null;
    /**
     * Supplies the service types, region and location; its group and child must be set before the
     * parameters are built, because getId is called on them directly.
     */
    private DemandBean demandBean;

    public DemandReleaseRequest(String accountId, String title, String content,
                                String priceMax, List<String> localImgList, DemandBean demandBean) {
        // 有本地图片时以文件上传方式提交
        if (localImgList != null && localImgList.size() > 0) {
            // isUpload, filePaths and fileParamName are inherited fields; a null or empty list
            // leaves them unchanged.
            isUpload = true;
            // The caller's list is stored by reference, not copied.
            filePaths = localImgList;
            fileParamName = ApiConstants.imageDemandKey;
        }
        this.accountId = accountId;
        this.title = title;
        this.content = content;
        this.priceMax = priceMax;
        this.demandBean = demandBean;
        method = NetInterface.NetMethod.POST;
        url = AppConfig.getServerUrl() + "v1/demand/Release.php";
        Logger.debug("lhe", "ReleaseRequest mUrl== " + url + "?" + buildRequestParams().toString());
    }

    @Override
    protected HashMap<String, String> fillCommonParams(HashMap<String, String> params) {
        params.put("accountId", accountId);
        params.put("serverTypeGroup", demandBean.getStGroup().getId());
        params.put("serverTypeChild", demandBean.getStChild().getId());
        params.put("title", title);
        params.put("content", content);
        params.put("provinceName", demandBean.getProvinceName());
        params.put("provinceId", demandBean.getProvinceId());
        params.put("cityName", demandBean.getCityName());
        params.put("cityId", demandBean.getCityId());
        params.put("districtName", demandBean.getDistrictName());
        params.put("districtId", demandBean.getDistrictId());
        params.put("locationPrecise", demandBean.getLocationPrecise());
        params.put("longitude", demandBean.getLongitude());
        params.put("latitude", demandBean.getLatitude());
        // An empty string counts as absent, so both "" and null drop priceMax.
        if (!TextUtils.isEmpty(priceMax)) {
            params.put("priceMax", priceMax);
        }
        params.put("imgListStr", imgListStr);
        return params;
    }

    @Override
    protected HashMap<String, String> fillRequestParams(HashMap<String, String> params) {
        return params;
    }

    @Override
    protected Object parseResponse(String jsonStr) {
        // parseResult already returns Object[]; this override only hands it back as Object.
        return parseResult(jsonStr);
    }

    protected Object[] parseResult(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            Logger.info("lhe", "ReleaseRequest jsonStr== " + jsonStr);
            try {
                JSONObject jsonObject = JSON.parseObject(jsonStr);
                int status = jsonObject.getIntValue(ApiConstants.statusKey);
                String msg = jsonObject.getString(ApiConstants.msgKey);
                // Only a success reply gives the four-entry result; any other status returns just
                // status and msg, so callers must check the array length before reading index 2.
                if (status == ApiConstants.STATUS_SUCCESS) {
                    JSONObject dataObject = jsonObject.getJSONObject(ApiConstants.dataKey);
                    // "-1" is returned when a success reply has no demandId.
                    String demandId = "-1";
                    if (dataObject != null && dataObject.containsKey("demandId")) {
                        demandId = dataObject.getString("demandId");
                    }
                    JSONArray jsonArray = null;
                    if (dataObject != null && dataObject.containsKey("list")) {
                        jsonArray = dataObject.getJSONArray("list");
                    }
                    List<String> imgUrls = new ArrayList<>();
                    // Without data.list the loop runs zero times, and an empty list is returned
                    // rather than null.
                    int arrLen = jsonArray == null ? 0 : jsonArray.size();
                    for (int i = 0; i < arrLen; i++) {
                        // Each element is read as a string, whatever its JSON type.
                        imgUrls.add(jsonArray.getString(i));
                    }
                    return new Object[]{status, msg, demandId, imgUrls};
                }
                return new Object[]{status, msg};
            } catch (JSONException e) {
                // Malformed JSON gives null, as does an empty or null body.
                return null;
            }
        }
        return null;
    }
}
