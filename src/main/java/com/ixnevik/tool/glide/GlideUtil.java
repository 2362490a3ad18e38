/*
 * Static entry points to the image helpers. display begins an ImageViewDisplay builder for an
 * activity, scale begins an ImageScale compression of a file, and init records the image directory
 * path.
 */
package com.ixnevik.tool.glide;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixnevik.tool.file.FileType;
import com.ixnevik.tool.file.FileUtil;

public class GlideUtil {

    private static String cachePath;

    public static void init(Context c){
        cachePath= FileUtil.getDirPath("",FileType.img);
    }

    public static ImageViewDisplay display(Activity activity,ImageView img){
        return new ImageViewDisplay(activity,img);
    }

    public static ImageViewDisplay display(Activity activity){
        return new ImageViewDisplay(activity);
    }

    public static ImageScale scale(Context c,String source){
        return new ImageScale(c,source);
    }

    /**
     * Clears Glide's in-memory cache; Glide requires this call on the main thread.
     */
    public static void clearMemory(Context c){
        Glide.get(c).clearMemory();
    }

}
