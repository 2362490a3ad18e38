/*
 * Names one service type by id and name, with an icon URL and a colour string; the same class
 * serves as both a group and a child, and ServerTypeAdapter uses a group's id as the key to its
 * children.
 */
package com.ixnevik.bean;

import java.io.Serializable;

/**
 * A service type: a group, or a child of a group.
 */
public class ServerTypeBean implements Serializable {

    private String id;
    private String name;
    private String iconUrl;
    /**
     * A colour string that ServerTypeAdapter passes to Color.parseColor, falling back to dark grey
     * when it does not parse.
     */
    private String color;

    /**
     * The no-argument constructor lets JSON libraries such as fastjson build the bean and then
     * fill it through the setters.
     */
    public ServerTypeBean() {
    }

    /**
     * Leaves iconUrl and color null.
     */
    public ServerTypeBean(String id, String name) {
        this.id = id;
        this.name = name;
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

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }


}
