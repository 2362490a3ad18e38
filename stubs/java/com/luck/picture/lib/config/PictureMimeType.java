/*
 * Stand-in for the PictureSelector photo picker, written for this project (the served versions need
 * androidx). Picking returns the images of the device's Pictures folder, by name: one in single
 * mode, up to the maximum otherwise.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() {
        return 1;
    }
}
