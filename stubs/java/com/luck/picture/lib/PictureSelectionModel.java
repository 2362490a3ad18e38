/*
 * Stand-in for the PictureSelector photo picker, written for this project (the served versions need
 * androidx). Picking returns the images of the device's Pictures folder, by name: one in single
 * mode, up to the maximum otherwise.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The picker's options. Only the selection mode (1 single, 2 multiple) and the maximum change what
 * is picked; the rest are accepted as the callers give them.
 */
public class PictureSelectionModel {

    private final Activity activity;
    private int selectionMode = 2;
    private int maxSelectNum = 9;

    PictureSelectionModel(Activity activity) {
        this.activity = activity;
    }

    public PictureSelectionModel selectionMode(int mode) {
        selectionMode = mode;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int max) {
        maxSelectNum = max;
        return this;
    }

    public PictureSelectionModel imageSpanCount(int count) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean enable) {
        return this;
    }

    public PictureSelectionModel imageFormat(String suffix) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean enable) {
        return this;
    }

    public PictureSelectionModel setOutputCameraPath(String path) {
        return this;
    }

    /**
     * Ignored: picked images are never cropped here, while PictureSelector opens its crop screen
     * for each picked image when this is true.
     */
    public PictureSelectionModel enableCrop(boolean enable) {
        return this;
    }

    /**
     * Ignored: nothing is compressed here, so getCompressPath stays null, while PictureSelector
     * compresses the picks when this is true.
     */
    public PictureSelectionModel compress(boolean enable) {
        return this;
    }

    public PictureSelectionModel hideBottomControls(boolean hide) {
        return this;
    }

    public PictureSelectionModel isGif(boolean enable) {
        return this;
    }

    public PictureSelectionModel compressSavePath(String path) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean enable) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean enable) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean show) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean show) {
        return this;
    }

    public PictureSelectionModel selectionMedia(java.util.List<LocalMedia> selected) {
        return this;
    }

    public PictureSelectionModel previewEggs(boolean enable) {
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int kb) {
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean sync) {
        return this;
    }

    public PictureSelectionModel rotateEnabled(boolean enable) {
        return this;
    }

    public PictureSelectionModel scaleEnabled(boolean enable) {
        return this;
    }

    /**
     * Picks at once and hands the result to the activity's onActivityResult, on the main thread.
     */
    public void forResult(final int requestCode) {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        ArrayList<LocalMedia> picked = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                // Every plain file in the folder counts, whatever its type, unlike the library's
                // image gallery, which lists only images.
                if (file.isFile() && picked.size() < (selectionMode == 1 ? 1 : maxSelectNum)) {
                    LocalMedia media = new LocalMedia();
                    media.setPath(file.getAbsolutePath());
                    picked.add(media);
                }
            }
        }
        final Intent data = new Intent().putExtra(PictureSelector.EXTRA_RESULT, picked);
        final int resultCode = picked.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(activity, requestCode, resultCode, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
