/*
 * Holds image directory paths. Both are empty until init sets them to the same folder, ImageView
 * under the img file type.
 */
package com.ixnevik.tool.glide;

import android.content.Context;

import com.ixnevik.tool.file.FileType;
import com.ixnevik.tool.file.FileUtil;

public class ImagePaths {

    public static String imageCacheDir="";
    public static String imageThumbDir="";

    public static void init(Context c){
        imageCacheDir= FileUtil.getDirPath("ImageView", FileType.img);
        imageThumbDir= FileUtil.getDirPath("ImageView", FileType.img);

    }

}
