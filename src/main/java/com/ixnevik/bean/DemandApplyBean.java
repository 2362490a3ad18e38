/*
 * Carries one master's application for a demand: the application's and the master's ids, the
 * master's name, avatar, phone, sex and introduction, and the times of login, applying and
 * butting. It is a plain Serializable bean with a getter and setter per field and no logic, so
 * fastjson or Java serialization can fill and write it by property name.
 */
package com.ixnevik.bean;

import java.io.Serializable;

/**
 * A master who applied for a demand.
 */
public class DemandApplyBean implements Serializable {

    private String id;
    /**
     * masterId is held apart from id; neither is derived from the other here.
     */
    private String masterId;
    private String masterName;
    private String avatarUrl;
    private String phoneNumber;
    /**
     * Called accountSex here where AccountBean uses sex, so JSON mapped by property name has to
     * use this key.
     */
    private int accountSex;
    private String introduction;
    /**
     * All times are strings as received; nothing here parses or orders them.
     */
    private String loginTime;
    private String applyTime;
    /**
     * One string, not a list of ServerTypeBean; its format is not set here.
     */
    private String serverTypeStr;
    /**
     * Named like DemandBean's buttedTime; the two are separate fields on separate beans.
     */
    private String buttedTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getAccountSex() {
        return accountSex;
    }

    public void setAccountSex(int accountSex) {
        this.accountSex = accountSex;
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

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getServerTypeStr() {
        return serverTypeStr;
    }

    public void setServerTypeStr(String serverTypeStr) {
        this.serverTypeStr = serverTypeStr;
    }

    public String getButtedTime() {
        return buttedTime;
    }

    public void setButtedTime(String buttedTime) {
        this.buttedTime = buttedTime;
    }


}
