/*
 * Holds one master's ID verification request: who applied, the ID card number and photo URLs, the
 * review state with its result text, and the times of registering, applying and acting on it. It
 * is a Serializable bean whose fields are filled and read by property name, e.g. by fastjson.
 * State uses the values 3 to 5 that ServerTypeApplyBean also uses for review.
 */
package com.ixnevik.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A master's ID verification; states 3 under review, 4 passed, 5 refused.
 */
public class MasterApplyBean implements Serializable {

    private String id;
    private String accountId;
    private String name;
    private String avatarUrl;
    /**
     * 3, 4 or 5 as in the class comment, the same scale ServerTypeApplyBean uses for review.
     */
    private int state;
    private String phoneNumber;
    /**
     * Photo URLs as strings; the setter keeps the caller's list itself.
     */
    private List<String> idCardUrlsList;
    /**
     * Times are strings as received; nothing here parses them.
     */
    private String registerTime;
    private String applyTime;
    private String contentResult;
    /**
     * An int code like AccountBean's sex.
     */
    private int sex;
    private String operateTime;
    /**
     * Held as a string, so any letters and leading zeros stay as entered.
     */
    private String idCardNumber;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public List<String> getIdCardUrlsList() {
        return idCardUrlsList;
    }

    public void setIdCardUrlsList(List<String> idCardUrlsList) {
        this.idCardUrlsList = idCardUrlsList;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getContentResult() {
        return contentResult;
    }

    public void setContentResult(String contentResult) {
        this.contentResult = contentResult;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setOperateTime(String operateTime) {
        this.operateTime = operateTime;
    }

    public String getIdCardNumber() {
        return idCardNumber;
    }

    public void setIdCardNumber(String idCardNumber) {
        this.idCardNumber = idCardNumber;
    }


}
