/*
 * A Glide bitmap transformation that crops the centre square of an image into a circle, optionally
 * inside a solid ring of a given width and colour. Glide calls transform with its bitmap pool.
 * equals, hashCode and updateDiskCacheKey depend on the border width and colour, so transforms
 * with the same values share cached results.
 */
package com.ixnevik.tool.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class CircleTransform extends BitmapTransformation {

    private static final int STROKE_WIDTH = 1;

    private int borderWidth=0;
    private int borderColor=Color.WHITE;

    private static final String ID = "com.ixnevik.tool.glide.GlideCircleTransform";
    /**
     * Identity bytes in Glide's key charset, written first into every disk cache key to keep this
     * transform's keys apart from other transforms'.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    public CircleTransform(){

    }

    public CircleTransform(int borderWidth,int borderColor){
        this.borderWidth=borderWidth;
        this.borderColor=borderColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return circleCrop(pool, toTransform,borderWidth,borderColor);
    }

    private static Bitmap circleCrop(BitmapPool pool, Bitmap source,int borderWidth,int borderColor) {
        if (source == null) return null;

        // Centre-crop offsets: a 300x200 source gives size 200, x = 50 and y = 0.
        int size = Math.min(source.getWidth(), source.getHeight());

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        // Reuses a pooled bitmap of the right size and config when Glide has one; otherwise a new
        // one is created.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        float r = size / 2f;

        // The ring comes from drawing a full circle in the border colour first and the image
        // circle on top of it. For example, with size 200 and width 4, r is 100 and the image
        // covers radius 96, leaving a 4-pixel ring.
        if(borderWidth>0){
            Paint bor=new Paint();
            bor.setColor(borderColor);
            bor.setAntiAlias(true);
            canvas.drawCircle(r, r, r, bor);
        }

        // CLAMP repeats edge pixels beyond the square, but every circle drawn stays inside it, so
        // those pixels do not show.
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        if(borderWidth>0){
            canvas.drawCircle(r, r, r-borderWidth, paint);
        }else{
            canvas.drawCircle(r, r, r, paint);
        }

        return result;
    }

    @Override public boolean equals(Object o) {
        return o instanceof CircleTransform && ((CircleTransform) o).borderWidth == borderWidth
                && ((CircleTransform) o).borderColor == borderColor;
    }

    @Override public int hashCode() {
        return Util.hashCode(ID.hashCode(), Util.hashCode(borderWidth, Util.hashCode(borderColor)));
    }

    @Override public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Width, then colour, as two big-endian ints in 8 bytes, so a change to either gives a
        // different disk key.
        messageDigest.update(ByteBuffer.allocate(8).putInt(borderWidth).putInt(borderColor).array());
    }
}
