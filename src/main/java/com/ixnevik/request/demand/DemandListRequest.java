/*
 * Fetches one page of demands by GET for an account and a state, and turns the reply into a list
 * of DemandBean objects plus the minId the server reports. The constructor stores the filters and
 * the ServerTypeData tables before logging the built query. fillCommonParams sends accountId,
 * accountType and state as strings and adds lastId only when it is non-empty. parseResponse walks
 * data.list, maps each entry, resolves its service-type ids through ServerTypeData, and returns
 * the list with minId.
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
 * 方法：需求列表（搜索）
 * URL：http://serverurl/v1/demand/List.php
 * Method：Get
 * Parameter:
 * accountType
 * accountId
 * state
 * lastId（可为空）
 * <p/>
 * Return:
 * status, msg, data
 * data: {minId, list:[{DataDemand}, ……]}
 */
public class DemandListRequest extends NetThreadRequest {
    /**
     * Sent as its decimal text, so 2 becomes "2".
     */
    private int accountType;
    private String accountId;
    private int state;
    /**
     * Optional: null or empty leaves lastId out of the request.
     */
    private String lastId;
    /**
     * Read by parseResponse for each list entry, so it must be non-null before a successful reply
     * with entries is parsed.
     */
    private ServerTypeData serverTypeData;

    public DemandListRequest(int accountType, String accountId, int state, String lastId, ServerTypeData serverTypeData) {
        this.accountType = accountType;
        this.accountId = accountId;
        this.state = state;
        this.lastId = lastId;
        this.serverTypeData = serverTypeData;
        method = NetInterface.NetMethod.GET;
        url = AppConfig.getServerUrl() + "v1/demand/List.php";
        Logger.debug("lhe", "ListRequest mUrl== " + url + "?" + buildRequestParams().toString());
    }

    @Override
    protected HashMap<String, String> fillCommonParams(HashMap<String, String> params) {
        params.put("accountId", accountId);
        // Both concatenations turn the int into its decimal text; accountId is put even when it is
        // null.
        params.put("accountType", "" + accountType);
        params.put("state", state + "");
        if (!TextUtils.isEmpty(lastId)) {
            params.put("lastId", lastId);
        }
        return params;
    }

    @Override
    protected HashMap<String, String> fillRequestParams(HashMap<String, String> params) {
        return params;
    }

    @Override
    protected Object parseResponse(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            Logger.debug("lhe", "ListRequest jsonStr== " + jsonStr);
            try {
                JSONObject jsonObject = JSON.parseObject(jsonStr);
                if (jsonObject != null) {
                    int status = jsonObject.getIntValue(ApiConstants.statusKey);
                    String msg = jsonObject.getString(ApiConstants.msgKey);
                    String minId = null;
                    // Starts empty instead of null, so a failure status or a reply without
                    // data.list still returns an empty list.
                    List<DemandBean> demands = new ArrayList<DemandBean>();
                    // A non-success reply skips all parsing: minId stays null and the list stays
                    // empty, but status and msg are still returned.
                    if (status == ApiConstants.STATUS_SUCCESS) {
                        JSONObject dataObject = null;
                        if (jsonObject.containsKey(ApiConstants.dataKey)) {
                            dataObject = jsonObject.getJSONObject(ApiConstants.dataKey);
                        }
                        if (dataObject != null) {
                            // minId stays null when the server leaves it out.
                            if (dataObject.containsKey("minId")) {
                                minId = dataObject.getString("minId");
                            }
                            if (dataObject.containsKey("list")) {
                                JSONArray jsonArray = dataObject.getJSONArray("list");
                                // Entries are added in reply order, and none are merged, so a
                                // repeated entry appears twice.
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject tempObj = jsonArray.getJSONObject(i);
                                    DemandBean demand = new DemandBean();
                                    // Here the row's own id goes to indexId and demand_id becomes
                                    // the demand id, while the detail reply uses id for the demand
                                    // id.
                                    demand.setIndexId(tempObj.getString("id"));
                                    demand.setId(tempObj.getString("demand_id"));
                                    demand.setTitle(tempObj.getString("title"));
                                    demand.setContent(tempObj.getString("content"));
                                    String imgUrls = tempObj.getString("img_urls");
                                    // Unlike the detail parse, every bean gets an image list,
                                    // empty when img_urls is missing or empty; for example
                                    // "x.png," yields [x.png].
                                    List<String> imgUrlList = new ArrayList<String>();
                                    if (!TextUtils.isEmpty(imgUrls)) {
                                        String[] imgUrlArr = imgUrls.split(",");
                                        for (int j = 0; j < imgUrlArr.length; j++) {
                                            String tempUrl = imgUrlArr[j];
                                            if (!TextUtils.isEmpty(tempUrl)) {
                                                imgUrlList.add(tempUrl);
                                            }
                                        }
                                    }
                                    demand.setImgList(imgUrlList);
                                    demand.setLocationPrecise(tempObj.getString("location_precise"));
                                    demand.setLongitude(tempObj.getString("longitude"));
                                    demand.setLatitude(tempObj.getString("latitude"));
                                    demand.setState(tempObj.getIntValue("state"));
                                    // price_max is read as a long here, and as an int in the
                                    // detail parse.
                                    demand.setPriceMax(tempObj.getLongValue("price_max"));
                                    // The group bean comes from the flat map, and the child comes
                                    // from the nested map keyed by the same group id.
                                    String serverTypeGroupId = tempObj.getString("server_type_group");
                                    demand.setStGroup(serverTypeData.getServerTypeMap().get(serverTypeGroupId));
                                    // A group missing from the local tables leaves both types null.
                                    Map<String, ServerTypeBean> children = serverTypeData.getNestedServerTypeMap().get(serverTypeGroupId);
                                    demand.setStChild(children == null ? null : children.get(tempObj.getString("server_type_child")));
                                    // Region ids are stored as well as names here; the detail
                                    // parse reads only the names.
                                    demand.setProvinceId(tempObj.getString("province_id"));
                                    demand.setProvinceName(tempObj.getString("province_name"));
                                    demand.setCityId(tempObj.getString("city_id"));
                                    demand.setCityName(tempObj.getString("city_name"));
                                    demand.setDistrictId(tempObj.getString("district_id"));
                                    demand.setDistrictName(tempObj.getString("district_name"));
                                    demand.setReleaseTime(tempObj.getString("release_time"));
                                    demand.setCheckCount(tempObj.getString("check_count"));
                                    demand.setRefreshTime(tempObj.getString("refresh_time"));
                                    // The four time fields and master_id are optional for each
                                    // entry; a missing key leaves that bean field unset instead of
                                    // writing null.
                                    if (tempObj.containsKey("to_butt_time")) {
                                        demand.setToButtTime(tempObj.getString("to_butt_time"));
                                    }
                                    if (tempObj.containsKey("butted_time")) {
                                        demand.setButtedTime(tempObj.getString("butted_time"));
                                    }
                                    if (tempObj.containsKey("to_finish_time")) {
                                        demand.setToFinishTime(tempObj.getString("to_finish_time"));
                                    }
                                    if (tempObj.containsKey("finished_time")) {
                                        demand.setFinishedTime(tempObj.getString("finished_time"));
                                    }
                                    if (tempObj.containsKey("master_id")) {
                                        demand.setMasterId(tempObj.getString("master_id"));
                                    }
                                    // List entries use household_name, avatar_url and
                                    // phone_number, keys that differ from the detail reply for the
                                    // same bean fields.
                                    demand.setHouseHoldId(tempObj.getString("household_id"));
                                    demand.setHouseHoldName(tempObj.getString("household_name"));
                                    demand.setHouseHoldAvatarUrl(tempObj.getString("avatar_url"));
                                    demand.setLoginTime(tempObj.getString("login_time"));
                                    demand.setSex(tempObj.getIntValue("account_sex"));
                                    demand.setIntroduction(tempObj.getString("introduction"));
                                    demand.setHouseHoldPhoneNumber(tempObj.getString("phone_number"));
                                    demands.add(demand);
                                }
                            }
                        }
                    }
                    // Four entries in a fixed order: status, msg, the demand list and minId.
                    return new Object[]{status, msg, demands, minId};
                }
            } catch (JSONException e) {
                // Malformed JSON gives null, so callers must check for null before indexing.
                return null;
            }
        }
        return null;
    }
}
