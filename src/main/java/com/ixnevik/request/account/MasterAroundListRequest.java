/*
 * Asks v1/account/MasterAroundList.php by GET for accounts near a point and parses them into a
 * list of AccountBean. The constructor stores the coordinates, an optional radius and the group
 * and child ids as strings, and fillCommonParams maps them to the lat, lng, km, groupId and
 * childId parameters. parseBody returns {status, msg, list}, or null for an empty body or
 * malformed JSON.
 */
package com.ixnevik.request.account;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixnevik.bean.AccountBean;
import com.ixnevik.session.ApiConstants;
import com.ixnevik.session.AppConfig;
import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.net.NetInterface;
import com.ixnevik.tool.net.NetThreadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MasterAroundListRequest extends NetThreadRequest {
    private String latitude;
    private String longitude;
    /**
     * Sent as given, with no number check; a null or empty value drops the km parameter.
     */
    private String distanceKm;
    private String groupId;
    private String childId;

    @Override
    protected Object parseResponse(String response) {
        return parseBody(response);
    }

    /**
     * Fields are assigned before the parameter string is built for the log line.
     */
    public MasterAroundListRequest(String latitude, String longitude, String distanceKm, String groupId, String childId) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.distanceKm = distanceKm;
        this.groupId = groupId;
        this.childId = childId;
        this.method = NetInterface.NetMethod.GET;
        this.url = AppConfig.getServerUrl() + "v1/account/MasterAroundList.php";

        Logger.debug("dev", "MasterAroundListRequest mUrl== " + url + "?" + buildRequestParams().toString());
    }

    /**
     * 解析返回数据
     */
    protected Object[] parseBody(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            Logger.info("dev", "MasterAroundListRequest jsonStr== " + jsonStr);

            try {
                JSONObject jsonObject = JSON.parseObject(jsonStr);
                // A missing status reads as 0 through getIntValue.
                int status = jsonObject.getIntValue(ApiConstants.statusKey);
                String msg = jsonObject.getString(ApiConstants.msgKey);
                // The list is never null on a parsed response. It stays empty when status is not
                // STATUS_SUCCESS or when data or its list key is absent.
                List<AccountBean> rankList = new ArrayList<>();
                if (status == ApiConstants.STATUS_SUCCESS) {
                    JSONObject data = jsonObject.containsKey(ApiConstants.dataKey) ? jsonObject.getJSONObject(ApiConstants.dataKey) : null;
                    // Without a list key, the success path still returns the empty list.
                    if (data != null && data.containsKey("list")) {
                        JSONArray router = data.getJSONArray("list");
                        AccountBean detailBean = null;
                        JSONObject rankData = null;
                        // One bean per array element, added in array order, so the list keeps the
                        // server's ordering.
                        for (int i = 0; i < router.size(); i++) {
                            rankData = router.getJSONObject(i);
                            detailBean = new AccountBean();
                            detailBean.setId(rankData.getString("id"));
                            detailBean.setName(rankData.getString("account_name"));
                            detailBean.setAvatarUrl(rankData.getString("avatar_url"));
                            // An absent account_sex becomes 0, which MasterPoiAdapter shows
                            // without a sex icon.
                            detailBean.setSex(rankData.getIntValue("account_sex"));
                            detailBean.setPhoneNumber(rankData.getString("phone_number"));
                            detailBean.setProvinceId(rankData.getString("province_id"));
                            detailBean.setProvinceName(rankData.getString("province_name"));
                            detailBean.setCityId(rankData.getString("city_id"));
                            detailBean.setCityName(rankData.getString("city_name"));
                            detailBean.setDistrictId(rankData.getString("district_id"));
                            detailBean.setDistrictName(rankData.getString("district_name"));
                            detailBean.setLocationPrecise(rankData.getString("location_precise"));
                            detailBean.setLongitude(rankData.getString("longitude"));
                            detailBean.setLatitude(rankData.getString("latitude"));
                            detailBean.setVipLevel(rankData.getIntValue("vip_level"));
                            detailBean.setVipTime(rankData.getString("vip_time"));
                            detailBean.setRegisterTime(rankData.getString("register_time"));
                            detailBean.setState(rankData.getIntValue("state"));
                            detailBean.setIntroduction(rankData.getString("introduction"));
                            detailBean.setLoginTime(rankData.getString("login_time"));
                            // Read without a containsKey check, so the value is null when the key
                            // is missing.
                            detailBean.setServerTypeStr(rankData.getString("server_type_str"));

                            rankList.add(detailBean);
                        }
                    }
                }

                // The list sits at index 2 and is an empty ArrayList rather than null whenever
                // parsing succeeds.
                return new Object[]{status, msg, rankList};
            } catch (JSONException e) {
            }
        }

        return null;
    }

    @Override
    protected HashMap<String, String> fillCommonParams(HashMap<String, String> mapParams) {
        // Coordinates go out under the short keys lat and lng.
        mapParams.put("lat", latitude);
        mapParams.put("lng", longitude);
        // km is added only when non-empty, so the request can carry no radius at all.
        if (!TextUtils.isEmpty(distanceKm)) {
            mapParams.put("km", distanceKm);
        }
        // The group and child ids are always put, even when null.
        mapParams.put("groupId", groupId);
        mapParams.put("childId", childId);
        return mapParams;
    }

    @Override
    protected HashMap<String, String> fillRequestParams(HashMap<String, String> mapParams) {
        return mapParams;
    }
}
