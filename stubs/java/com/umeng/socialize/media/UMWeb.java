/*
 * Stand-in for the share SDK, written for this project: the share clients are not here. A share
 * succeeds when the platform's client app is installed and fails when it is not.
 */
package com.umeng.socialize.media;

public class UMWeb {
    /** read by the share panel */
    public final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
