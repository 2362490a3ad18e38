/*
 * Holds a master's request to offer one service type, named by a group and a child ServerTypeBean,
 * together with the master's text, images and the review outcome. The state follows the values in
 * the class comment and has one stateTime, not a separate time per state as DemandBean has. It is
 * a Serializable bean filled and read by property name.
 */
package com.ixnevik.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A master's application for a service type; states 2 submitted, 3 under review, 4 passed, 5 refused.
 */
public class ServerTypeApplyBean implements Serializable {

    private String id;
    private String masterId;
    private ServerTypeBean stGroup;
    private ServerTypeBean stChild;
    /**
     * Extends MasterApplyBean's 3 to 5 scale with 2.
     */
    private int state;
    /**
     * One time for the state as stored, held as a string as received.
     */
    private String stateTime;
    private String content;
    private String contentResult;
    /**
     * Images in the same string form ImageAdapter displays; the setter keeps the caller's list
     * itself.
     */
    private List<String> imgList;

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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getStateTime() {
        return stateTime;
    }

    public void setStateTime(String stateTime) {
        this.stateTime = stateTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentResult() {
        return contentResult;
    }

    public void setContentResult(String contentResult) {
        this.contentResult = contentResult;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }


}
