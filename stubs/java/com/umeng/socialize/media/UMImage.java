/*
 * Stand-in for the share SDK, written for this project: the share clients are not here. A share
 * succeeds when the platform's client app is installed and fails when it is not.
 */
package com.umeng.socialize.media;

import android.content.Context;

/** A thumbnail from a drawable; no client is here to show it. */
public class UMImage {
    public UMImage(Context context, int resId) {
    }
}
