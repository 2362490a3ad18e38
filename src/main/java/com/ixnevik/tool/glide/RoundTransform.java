/*
 * A Glide bitmap transformation that redraws an image at its own size with corners rounded by
 * radius. It does this by painting the image through a shader into a rounded rectangle. Glide uses
 * equals, hashCode and updateDiskCacheKey to decide when cached results can be shared, and all
 * three depend on radius alone.
 */
package com.ixnevik.tool.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RoundTransform extends BitmapTransformation {

    private int width=0;
    private int height=-1;

    /**
     * Each transform keeps its own radius.
     */
    private int radius = 0; // 圆角半径
    private static final String ID = "com.ixnevik.tool.glide.GlideRoundTransform";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    /**
     * Constructors that take no radius leave it at 0, which draws plain square corners.
     */
    protected RoundTransform(int radius) {
        super();
        this.radius = radius;
    }

    protected RoundTransform(int radius,int width,int height){
        this.radius = radius;
        this.width=width;
        this.height=height;
    }

    protected RoundTransform() {
        super();
    }

    protected RoundTransform(int width,int height){
        this.width=width;
        this.height=height;
    }

    /**
     * outWidth and outHeight are not used; the result always has the source's own size.
     */
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap,
                       int outWidth, int outHeight) {
        return roundCorners(pool, bitmap);
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // Reuses a pooled bitmap of the source's size when Glide has one; otherwise a new one is
        // created.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader paints source pixels at their own positions, so the rounded rectangle shows
        // the source unscaled, clipped only at the corners.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // Both corner radii are radius, giving circular corners. For example, radius 16 on a
        // 200x100 image trims a 16-pixel arc from each corner.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }


    @Override
    public boolean equals(Object o) {
        if (o instanceof RoundTransform) {
            RoundTransform other = (RoundTransform) o;
            // Only radius decides equality, so transforms built with a different width or height
            // still count as the same.
            return radius == other.radius ;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(ID.hashCode(), Util.hashCode(radius));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // After the ID bytes, radius is written as one big-endian 4-byte int, so each radius gets
        // its own disk key.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }

}
