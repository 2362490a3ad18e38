/*
 * Asks v1/account/Detail.php by GET for one account and maps the reply into an AccountBean. The
 * constructor stores the id, type and optional phone number, and fillCommonParams turns them into
 * query parameters. parseBody returns {status, msg, accountBean}, or null for an empty body or
 * malformed JSON. The bean is built only on STATUS_SUCCESS when a data object is present.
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

public class DetailRequest extends NetThreadRequest {
    private String accountId;
    private int accountType;
    private String phoneNumber;

    @Override
    protected Object parseResponse(String response) {
        return parseBody(response);
    }

    /**
     * All three fields are set before the log line builds the parameter string.
     */
    public DetailRequest(String accountId, int accountType, String phoneNumber) {
        this.phoneNumber = phoneNumber;
        this.accountType = accountType;
        this.accountId = accountId;
        this.method = NetInterface.NetMethod.GET;
        this.url = AppConfig.getServerUrl() + "v1/account/Detail.php";

        Logger.debug("dev", "DetailRequest mUrl== " + url + "?" + buildRequestParams().toString());
    }

    /**
     * 解析返回数据
     */
    protected Object[] parseBody(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            Logger.info("dev", "DetailRequest jsonStr== " + jsonStr);

            try {
                JSONObject jsonObject = JSON.parseObject(jsonStr);
                // A missing status reads as 0, which goes down the no-bean path unless
                // STATUS_SUCCESS is 0.
                int status = jsonObject.getIntValue(ApiConstants.statusKey);
                String msg = jsonObject.getString(ApiConstants.msgKey);
                AccountBean accountBean = null;
                // accountBean stays null unless status equals STATUS_SUCCESS and a data object is
                // present, so callers must check it.
                if (status == ApiConstants.STATUS_SUCCESS) {
                    // containsKey guards the lookup; a key holding JSON null also leaves data
                    // null.
                    JSONObject data = jsonObject.containsKey(ApiConstants.dataKey) ? jsonObject.getJSONObject(ApiConstants.dataKey) : null;
                    if (data != null) {
                        accountBean = new AccountBean();
                        accountBean.setId(data.getString("id"));
                        accountBean.setName(data.getString("account_name"));
                        accountBean.setAvatarUrl(data.getString("avatar_url"));
                        // Numeric fields read through getIntValue become 0 when absent, while
                        // string fields become null.
                        accountBean.setSex(data.getIntValue("account_sex"));
                        accountBean.setPhoneNumber(data.getString("phone_number"));
                        accountBean.setProvinceId(data.getString("province_id"));
                        accountBean.setProvinceName(data.getString("province_name"));
                        accountBean.setCityId(data.getString("city_id"));
                        accountBean.setCityName(data.getString("city_name"));
                        accountBean.setDistrictId(data.getString("district_id"));
                        accountBean.setDistrictName(data.getString("district_name"));
                        accountBean.setLocationPrecise(data.getString("location_precise"));
                        accountBean.setLongitude(data.getString("longitude"));
                        accountBean.setLatitude(data.getString("latitude"));
                        accountBean.setVipLevel(data.getIntValue("vip_level"));
                        accountBean.setVipTime(data.getString("vip_time"));
                        accountBean.setRegisterTime(data.getString("register_time"));
                        accountBean.setState(data.getIntValue("state"));
                        accountBean.setIntroduction(data.getString("introduction"));
                        accountBean.setLoginTime(data.getString("login_time"));
                        // The account type comes from AppConfig.getLoginStatus(), not from the
                        // accountType field sent with the request.
                        accountBean.setAccountType(AppConfig.getLoginStatus());

                        // These three keys are copied only when present, so otherwise the bean
                        // keeps whatever default AccountBean gives them.
                        if (data.containsKey("server_type_str")) {
                            accountBean.setServerTypeStr(data.getString("server_type_str"));
                        }

                        if (data.containsKey("introduction_urls")) {
                            accountBean.setIntroductionUrls(data.getString("introduction_urls"));
                        }

                        if (data.containsKey("demandFinishedCount")) {
                            accountBean.setDemandFinishedCount(data.getString("demandFinishedCount"));
                        }
                    }
                }

                // Also returned for a non-success status, with a null bean and the server's msg.
                return new Object[]{status, msg, accountBean};
            } catch (JSONException e) {
            }
        }

        return null;
    }

    @Override
    protected HashMap<String, String> fillCommonParams(HashMap<String, String> mapParams) {
        // accountId is always added, even when null, and accountType is sent as its decimal text,
        // for example 2 becomes "2".
        mapParams.put("accountId", accountId);
        mapParams.put("accountType", accountType + "");
        // phoneNumber is left out entirely when null or empty.
        if (!TextUtils.isEmpty(phoneNumber)) {
            mapParams.put("phoneNumber", phoneNumber);
        }
        return mapParams;
    }

    @Override
    protected HashMap<String, String> fillRequestParams(HashMap<String, String> mapParams) {
        return mapParams;
    }
}
