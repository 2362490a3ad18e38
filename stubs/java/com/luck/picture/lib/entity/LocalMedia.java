/*
 * Stand-in for the PictureSelector photo picker, written for this project (the served versions need
 * androidx). Picking returns the images of the device's Pictures folder, by name: one in single
 * mode, up to the maximum otherwise.
 */
package com.luck.picture.lib.entity;

import java.io.Serializable;

/** A picked image. This picker neither crops nor compresses, so only the path is set. */
public class LocalMedia implements Serializable {
    private String path;
    private String compressPath;
    private String cutPath;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isCompressed() {
        return compressPath != null;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public boolean isCut() {
        return cutPath != null;
    }

    public String getCutPath() {
        return cutPath;
    }
}
