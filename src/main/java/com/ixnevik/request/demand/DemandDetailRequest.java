/*
 * Fetches one demand's details by GET and turns the JSON reply into a DemandBean. The constructor
 * stores the ids and the ServerTypeData tables, sets method and url, then logs the parameters from
 * buildRequestParams. fillCommonParams supplies demandId and, only when non-empty, masterId, while
 * fillRequestParams adds nothing. parseResponse maps the data object field by field, resolves
 * service-type ids through the ServerTypeData tables, and reads the master and time fields that
 * the demand's state calls for.
 */
package com.ixnevik.request.demand;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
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
 * 方法：需求详情
 * URL：http://serverurl/v1/demand/Detail.php
 * Method：Get
 * Parameter:
 * demandId
 * masterId（可为空）
 * Return:
 * status, msg, data（需求详情）
 */
public class DemandDetailRequest extends NetThreadRequest {
    /**
     * Always sent as the demandId parameter with no empty check; a null value is put into the map
     * as it is.
     */
    private String demandId;
    /**
     * Lookup tables that only parseResponse reads, to turn group and child ids into ServerTypeBean
     * objects; they must be non-null before a successful reply with data is parsed.
     */
    private ServerTypeData serverTypeData;
    /**
     * Optional: null or empty leaves the masterId key out of the request.
     */
    private String masterId;

    public DemandDetailRequest(String demandId, String masterId, ServerTypeData serverTypeData) {
        this.demandId = demandId;
        this.masterId = masterId;
        this.serverTypeData = serverTypeData;
        method = NetInterface.NetMethod.GET;
        url = AppConfig.getServerUrl() + "v1/demand/Detail.php";
        // Runs after every field is assigned, so the logged query shows the ids passed in; the
        // built map is used here only for this log line.
        Logger.debug("lhe", "DetailRequest mUrl== " + url + "?" + buildRequestParams().toString());
    }

    @Override
    protected HashMap<String, String> fillCommonParams(HashMap<String, String> params) {
        params.put("demandId", demandId);
        // TextUtils.isEmpty treats null and "" alike, so either one omits the key instead of
        // sending an empty value.
        if (!TextUtils.isEmpty(masterId)) {
            params.put("masterId", masterId);
        }
        return params;
    }

    @Override
    protected HashMap<String, String> fillRequestParams(HashMap<String, String> params) {
        // No extra parameters are added; everything comes from fillCommonParams.
        return params;
    }

    /**
     * Returns null for an empty body, malformed JSON or a non-object. Otherwise it always returns
     * a three-element array, even when status is not STATUS_SUCCESS.
     */
    @Override
    protected Object parseResponse(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            Logger.debug("lhe", "DetailRequest jsonStr== " + jsonStr);
            try {
                JSONObject jsonObject = JSON.parseObject(jsonStr);
                if (jsonObject != null) {
                    // getIntValue reads a missing status as 0, and msg stays null when its key is
                    // absent.
                    int status = jsonObject.getIntValue(ApiConstants.statusKey);
                    String msg = jsonObject.getString(ApiConstants.msgKey);
                    DemandBean demand = null;
                    // The bean is built only on success with a data key present; otherwise demand
                    // stays null, but the caller still gets status and msg.
                    if (status == ApiConstants.STATUS_SUCCESS && jsonObject.containsKey(ApiConstants.dataKey)) {
                        JSONObject dataObject = jsonObject.getJSONObject(ApiConstants.dataKey);
                        if (dataObject != null) {
                            demand = new DemandBean();
                            demand.setId(dataObject.getString("id"));
                            demand.setTitle(dataObject.getString("title"));
                            demand.setContent(dataObject.getString("content"));
                            demand.setLocationPrecise(dataObject.getString("location_precise"));
                            demand.setLongitude(dataObject.getString("longitude"));
                            demand.setLatitude(dataObject.getString("latitude"));
                            // The stored state decides which master and time fields are read
                            // further down.
                            demand.setState(dataObject.getIntValue("state"));
                            demand.setPriceMax(dataObject.getIntValue("price_max"));
                            String serverTypeGroupId = dataObject.getString("server_type_group");
                            // Ids from the response are resolved through the local tables. An id
                            // absent from the group table gives a null stGroup and stChild.
                            demand.setStGroup(serverTypeData.getServerTypeMap().get(serverTypeGroupId));
                            String serverTypeChildId = dataObject.getString("server_type_child");
                            // Children are looked up under the same group id, so a child id is
                            // found only within its own group; a known group with an unknown child
                            // leaves stChild null.
                            Map<String, ServerTypeBean> children = serverTypeData.getNestedServerTypeMap().get(serverTypeGroupId);
                            demand.setStChild(children == null ? null : children.get(serverTypeChildId));
                            demand.setProvinceName(dataObject.getString("province_name"));
                            demand.setCityName(dataObject.getString("city_name"));
                            demand.setDistrictName(dataObject.getString("district_name"));
                            demand.setReleaseTime(dataObject.getString("release_time"));
                            demand.setRefreshTime(dataObject.getString("refresh_time"));
                            demand.setCheckCount(dataObject.getString("check_count"));
                            String imgUrls = dataObject.getString("img_urls");
                            // Example: "a.jpg,,b.jpg" splits into three pieces, the empty middle
                            // one is dropped, and the list is [a.jpg, b.jpg]. With no img_urls the
                            // image list is never set, so it keeps whatever DemandBean starts
                            // with.
                            if (!TextUtils.isEmpty(imgUrls)) {
                                String[] imgUrlArr = imgUrls.split(",");
                                List<String> imgUrlList = new ArrayList<>();
                                for (int i = 0; i < imgUrlArr.length; i++) {
                                    String tempUrl = imgUrlArr[i];
                                    if (!TextUtils.isEmpty(tempUrl)) {
                                        imgUrlList.add(tempUrl);
                                    }
                                }
                                demand.setImgList(imgUrlList);
                            }
                            demand.setHouseHoldId(dataObject.getString("household_id"));
                            // These keys mix household and houseHold spellings and must match the
                            // reply exactly, since getString returns null for a key that is not
                            // present.
                            demand.setHouseHoldName(dataObject.getString("houseHold_name"));
                            demand.setHouseHoldAvatarUrl(dataObject.getString("houseHold_avatar_url"));
                            demand.setHouseHoldPhoneNumber(dataObject.getString("houseHold_phone_number"));
                            demand.setSex(dataObject.getIntValue("account_sex"));
                            demand.setLoginTime(dataObject.getString("login_time"));
                            demand.setIntroduction(dataObject.getString("introduction"));
                            // An absent key or any value other than 1 gives false; only 1 sets
                            // belong to true.
                            boolean isBelong = false;
                            if (dataObject.containsKey("isBelong")) {
                                isBelong = (dataObject.getIntValue("isBelong") == 1) ? true : false;
                            }
                            demand.setBelong(isBelong);
                            // The states build on each other: 0 reads no master data, 1 adds the
                            // master fields and butted_time, 2 also to_finish_time, and 3 also
                            // finished_time. A state above 3, such as 4, sets the master fields
                            // but no times.
                            if (demand.getState() >= 1) {
                                demand.setMasterId(dataObject.getString("master_id"));
                                demand.setMasterName(dataObject.getString("master_name"));
                                demand.setMasterAvatarUrl(dataObject.getString("master_avatar_url"));
                                demand.setMasterPhoneNumber(dataObject.getString("master_phone_number"));
                                if (demand.getState() == 1) {
                                    demand.setButtedTime(dataObject.getString("butted_time"));
                                }
                                if (demand.getState() == 2) {
                                    demand.setButtedTime(dataObject.getString("butted_time"));
                                    demand.setToFinishTime(dataObject.getString("to_finish_time"));
                                }
                                if (demand.getState() == 3) {
                                    demand.setButtedTime(dataObject.getString("butted_time"));
                                    demand.setToFinishTime(dataObject.getString("to_finish_time"));
                                    demand.setFinishedTime(dataObject.getString("finished_time"));
                                }
                            }
                        }
                    }
                    // The order status, msg, demand is fixed, and callers read the entries by
                    // position.
                    return new Object[]{status, msg, demand};
                }
            } catch (JSONException e) {
                // A parse failure gives null, the same as an empty body, so callers cannot tell
                // the two apart.
                return null;
            }
        }
        return null;
    }
}
