/*
 * Holds one account as a plain bean and stores itself through DataStore as a fastjson string under
 * the single key "account". saveData writes the whole bean, readData parses it back, and resetDate
 * removes the key and clears GlobalState.account, so the stored copy and the login in memory end
 * together. Because there is only one key, saving any account replaces the one saved before.
 * Fields mirror the JSON property names, so renaming a getter or setter changes what is written
 * and read back.
 */
package com.ixnevik.bean;

import com.alibaba.fastjson.JSON;
import com.ixnevik.session.GlobalState;
import com.ixnevik.tool.store.DataStore;
import java.io.Serializable;

/**
 * The account of a household (type 0) or a master (type 1). The logged-in one is kept in
 * GlobalState.account and saved, so the next start can log in with it.
 */
public class AccountBean implements Serializable {

    private String id;
    private String name;
    private String avatarUrl;
    /**
     * An int code whose values are not defined in this class.
     */
    private int sex;
    private String phoneNumber;
    private String provinceId;
    private String provinceName;
    private String cityId;
    private String cityName;
    private String districtId;
    private String districtName;
    /**
     * Longitude and latitude are held as strings as received and are not parsed here.
     */
    private String locationPrecise;
    private String longitude;
    private String latitude;
    /**
     * vipLevel and vipTime are stored as given; nothing here checks them against each other.
     */
    private int vipLevel;
    private String vipTime;
    private String registerTime;
    private int state;
    private String introduction;
    private String loginTime;
    /**
     * Both password fields are ordinary properties, so saveData writes them into storage with the
     * rest.
     */
    private String password;
    private String passwordOrigin;
    /**
     * buildChattingId in OpenIMHelper treats 1 as master and any other value as household when it
     * builds the chat id.
     */
    private int accountType;
    /**
     * A single string, not a list of ServerTypeBean; its format is not set here.
     */
    private String serverTypeStr;
    private String introductionUrls;
    /**
     * A count held as a string, so it is shown as received and not added up here.
     */
    private String demandFinishedCount;

    /**
     * The one storage key shared by saveData, readData and resetDate.
     */
    private static final String STORE_KEY = "account";

    /**
     * The account saved by saveData, or null when none is saved.
     */
    public static AccountBean readData() {
        // With no saved value the default null is returned, readData gives null, and the app start
        // leaves GlobalState.account null.
        String json = DataStore.getInstance().getString(STORE_KEY, null);
        // fastjson fills the fields through the setters; any property missing from the saved JSON
        // keeps its default, e.g. 0 for accountType.
        return json == null ? null : JSON.parseObject(json, AccountBean.class);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getLocationPrecise() {
        return locationPrecise;
    }

    public void setLocationPrecise(String locationPrecise) {
        this.locationPrecise = locationPrecise;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getVipTime() {
        return vipTime;
    }

    public void setVipTime(String vipTime) {
        this.vipTime = vipTime;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPasswordOrigin() {
        return passwordOrigin;
    }

    public void setPasswordOrigin(String passwordOrigin) {
        this.passwordOrigin = passwordOrigin;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getServerTypeStr() {
        return serverTypeStr;
    }

    public void setServerTypeStr(String serverTypeStr) {
        this.serverTypeStr = serverTypeStr;
    }

    public String getIntroductionUrls() {
        return introductionUrls;
    }

    public void setIntroductionUrls(String introductionUrls) {
        this.introductionUrls = introductionUrls;
    }

    public String getDemandFinishedCount() {
        return demandFinishedCount;
    }

    public void setDemandFinishedCount(String demandFinishedCount) {
        this.demandFinishedCount = demandFinishedCount;
    }

    public void saveData() {
        // Serialises every field that has a getter, so the stored JSON mirrors the bean; saving
        // again overwrites the account stored before.
        DataStore.getInstance().edit().putString(STORE_KEY, JSON.toJSONString(this)).commit();
    }

    /**
     * Signs the account out: it is forgotten here and in storage, so no automatic login follows.
     */
    public void resetDate() {
        // Only the stored copy and the global reference are cleared; this object itself keeps its
        // field values.
        DataStore.getInstance().edit().remove(STORE_KEY).commit();
        GlobalState.account = null;
    }
}
