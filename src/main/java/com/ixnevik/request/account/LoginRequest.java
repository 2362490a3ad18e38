/*
 * Sends the phone number and password to v1/account/Login.php and builds the logged-in account
 * from the reply. The constructor stores the credentials, and fillCommonParams puts both into the
 * request map. parseBody fills the same AccountBean fields as the detail request and adds the
 * server-side password and the password given at construction. Log lines carry only the url and
 * the reply length.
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

/**
 * POST login. It yields {status, msg, accountBean}, or null for an empty response or malformed
 * JSON. The bean is filled only on status STATUS_SUCCESS with a data object.
 */
public class LoginRequest extends NetThreadRequest {
    private String phoneNumber;
    /**
     * Kept after sending so parseBody can copy it into the bean as passwordOrigin.
     */
    private String password;

    @Override
    protected Object parseResponse(String response) {
        return parseBody(response);
    }

    public LoginRequest(String phoneNumber, String password) {
        this.phoneNumber = phoneNumber;
        this.password = password;
        // POST, unlike the other requests, which use GET.
        this.method = NetInterface.NetMethod.POST;
        this.url = AppConfig.getServerUrl() + "v1/account/Login.php";

        // the request parameters carry the password, so only the url is logged
        Logger.debug("dev", "LoginRequest mUrl== " + url);
    }

    /**
     * 解析返回数据
     */
    protected Object[] parseBody(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            // the response carries the password, so its content is not logged
            Logger.info("dev", "LoginRequest jsonStr length== " + jsonStr.length());

            try {
                JSONObject jsonObject = JSON.parseObject(jsonStr);
                // Status defaults to 0 when absent, through getIntValue.
                int status = jsonObject.getIntValue(ApiConstants.statusKey);
                String msg = jsonObject.getString(ApiConstants.msgKey);
                AccountBean accountBean = null;
                if (status == ApiConstants.STATUS_SUCCESS) {
                    JSONObject data = jsonObject.containsKey(ApiConstants.dataKey) ? jsonObject.getJSONObject(ApiConstants.dataKey) : null;
                    if (data != null) {
                        accountBean = new AccountBean();
                        accountBean.setId(data.getString("id"));
                        accountBean.setName(data.getString("account_name"));
                        accountBean.setAvatarUrl(data.getString("avatar_url"));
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
                        // Two passwords are stored: the value returned by the server, and the
                        // password passed to the constructor.
                        accountBean.setPassword(data.getString("password"));
                        accountBean.setPasswordOrigin(password);
                        // The account type is taken from AppConfig.getLoginStatus(), so that value
                        // must already reflect the login mode.
                        accountBean.setAccountType(AppConfig.getLoginStatus());

                        // These optional keys are copied only when present in data.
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

                // Returned for any parsed status; on failure the bean is null and msg holds the
                // server's text.
                return new Object[]{status, msg, accountBean};
            } catch (JSONException e) {
            }
        }

        return null;
    }

    @Override
    protected HashMap<String, String> fillCommonParams(HashMap<String, String> mapParams) {
        // Both values are added on every call, even when null or empty.
        mapParams.put("phoneNumber", phoneNumber);
        mapParams.put("password", password);
        return mapParams;
    }

    @Override
    protected HashMap<String, String> fillRequestParams(HashMap<String, String> mapParams) {
        return mapParams;
    }
}
