/*
 * Holds one demand as a flat Serializable bean: its text, images, location, price cap, service
 * type as a group and child pair, a time field per state, and both parties' contact data. state is
 * an int with the four values the class comment lists, and each of those states has its own time
 * field: toButtTime, buttedTime, toFinishTime and finishedTime. The bean only stores values; it
 * checks no order of states and ties no time to a state. OpenIMHelper reads a demand's id from
 * push messages to mark demands whose state changed.
 */
package com.ixnevik.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A demand a household posts; states 0 to butt, 1 butted, 2 to finish, 3 finished.
 */
public class DemandBean implements Serializable {

    /**
     * The key OpenIMHelper uses in GlobalState.demandNoticeIds to mark a changed demand until it
     * is read.
     */
    private String id;
    /**
     * Kept separately from id; neither is derived from the other here.
     */
    private String indexId;
    private String title;
    private String content;
    /**
     * Image paths or URLs, the same string form ImageAdapter displays; the setter keeps the
     * caller's list itself, so later changes to it show here.
     */
    private List<String> imgList;
    /**
     * Location is held as text plus longitude and latitude strings, none of them parsed here.
     */
    private String locationPrecise;
    private String longitude;
    private String latitude;
    /**
     * The values 0 to 3 in the class comment; push messages of types 0 to 3 carry a demand in the
     * matching state.
     */
    private int state;
    /**
     * A long, so large amounts fit; the unit is not fixed here.
     */
    private long priceMax;
    /**
     * Group and child are both ServerTypeBean, the same pair ServerTypeAdapter shows as group and
     * child rows.
     */
    private ServerTypeBean stGroup;
    private ServerTypeBean stChild;
    /**
     * Province, city and district each keep an id and a name side by side.
     */
    private String provinceId;
    private String provinceName;
    private String cityId;
    private String cityName;
    private String districtId;
    private String districtName;
    private String releaseTime;
    private String refreshTime;
    /**
     * A count held as a string, shown as received.
     */
    private String checkCount;
    /**
     * One time per state, in the order 0 to 3 of the state field.
     */
    private String toButtTime;
    private String buttedTime;
    private String toFinishTime;
    private String finishedTime;
    /**
     * Master and household each have id, name, avatar and phone fields, so one bean carries both
     * parties.
     */
    private String masterId;
    private String masterName;
    private String masterAvatarUrl;
    private String masterPhoneNumber;
    private String houseHoldId;
    private String houseHoldName;
    private String houseHoldAvatarUrl;
    private String houseHoldPhoneNumber;
    /**
     * sex, loginTime and introduction carry no party prefix; which party they describe is not set
     * in this class.
     */
    private int sex;
    private String loginTime;
    private String introduction;
    /**
     * A flag set from outside; nothing here derives it from the ids.
     */
    private boolean belong;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIndexId() {
        return indexId;
    }

    public void setIndexId(String indexId) {
        this.indexId = indexId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getPriceMax() {
        return priceMax;
    }

    public void setPriceMax(long priceMax) {
        this.priceMax = priceMax;
    }

    public ServerTypeBean getStGroup() {
        return stGroup;
    }

    public void setStGroup(ServerTypeBean stGroup) {
        this.stGroup = stGroup;
    }

    public ServerTypeBean getStChild() {
        return stChild;
    }

    public void setStChild(ServerTypeBean stChild) {
        this.stChild = stChild;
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

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(String refreshTime) {
        this.refreshTime = refreshTime;
    }

    public String getCheckCount() {
        return checkCount;
    }

    public void setCheckCount(String checkCount) {
        this.checkCount = checkCount;
    }

    public String getToButtTime() {
        return toButtTime;
    }

    public void setToButtTime(String toButtTime) {
        this.toButtTime = toButtTime;
    }

    public String getButtedTime() {
        return buttedTime;
    }

    public void setButtedTime(String buttedTime) {
        this.buttedTime = buttedTime;
    }

    public String getToFinishTime() {
        return toFinishTime;
    }

    public void setToFinishTime(String toFinishTime) {
        this.toFinishTime = toFinishTime;
    }

    public String getFinishedTime() {
        return finishedTime;
    }

    public void setFinishedTime(String finishedTime) {
        this.finishedTime = finishedTime;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public String getMasterName() {
        return masterName;
    }

    public void setMasterName(String masterName) {
        this.masterName = masterName;
    }

    public String getMasterAvatarUrl() {
        return masterAvatarUrl;
    }

    public void setMasterAvatarUrl(String masterAvatarUrl) {
        this.masterAvatarUrl = masterAvatarUrl;
    }

    public String getMasterPhoneNumber() {
        return masterPhoneNumber;
    }

    public void setMasterPhoneNumber(String masterPhoneNumber) {
        this.masterPhoneNumber = masterPhoneNumber;
    }

    public String getHouseHoldId() {
        return houseHoldId;
    }

    public void setHouseHoldId(String houseHoldId) {
        this.houseHoldId = houseHoldId;
    }

    public String getHouseHoldName() {
        return houseHoldName;
    }

    public void setHouseHoldName(String houseHoldName) {
        this.houseHoldName = houseHoldName;
    }

    public String getHouseHoldAvatarUrl() {
        return houseHoldAvatarUrl;
    }

    public void setHouseHoldAvatarUrl(String houseHoldAvatarUrl) {
        this.houseHoldAvatarUrl = houseHoldAvatarUrl;
    }

    public String getHouseHoldPhoneNumber() {
        return houseHoldPhoneNumber;
    }

    public void setHouseHoldPhoneNumber(String houseHoldPhoneNumber) {
        this.houseHoldPhoneNumber = houseHoldPhoneNumber;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public boolean isBelong() {
        return belong;
    }

    public void setBelong(boolean belong) {
        this.belong = belong;
    }


}
