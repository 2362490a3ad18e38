/*
 * Decodes, shrinks, re-encodes and writes Android bitmaps to files, keeping no state between
 * calls. decodeBitmap and decodeScaled read a file at reduced size. compressBitmapScaled
 * round-trips a bitmap through in-memory JPEG bytes so it can be decoded again with a sample size.
 * compressFileToSize and compressBitmapToFile cut dimensions or encode quality against a limit in
 * KB. saveScaledBitmap, scaleFileToPath and compressFile chain these steps with a writer, and the
 * last two can delete the source file afterwards.
 */
package com.ixnevik.tool.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.ixnevik.tool.log.Logger;
import com.ixnevik.tool.file.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩辅助
 */
public class BitmapCompressor {

    /**
     * Always samples by 2 in RGB_565 (two bytes per pixel), so a 4000x3000 file decodes to
     * 2000x1500; BitmapFactory returns null when the file can't be decoded.
     */
    public Bitmap decodeBitmap(String filePath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = 2;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Overwrites savePath at JPEG quality 100; a failure on close is printed, not thrown, and a
     * null bitmap makes the compress call throw after the file has been opened.
     */
    public void saveAsJpeg(Bitmap bitmap, String savePath) throws FileNotFoundException {
        FileOutputStream fos = new FileOutputStream(savePath);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the bounds first, then samples by the longer side: 4000x3000 with width 1000 gives
     * 4000/1000 = 4, so 1000x750. BitmapFactory rounds a sample size down to a power of two, so a
     * quotient of 3 decodes at half size. A square image matches neither branch and keeps size 1.
     */
    public Bitmap decodeScaled(String filePath, float width, float height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decode bitmap dimensions without loading whole image to memory
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // With inJustDecodeBounds set this decode returns no bitmap and only fills outWidth and
        // outHeight; for an unreadable file both are -1, neither branch matches, and the second
        // decode returns null.
        BitmapFactory.decodeFile(filePath, options);

        // Set the decode configuration values
        options.inJustDecodeBounds = false;
        int scaleSize = 1;
        if ((options.outWidth > options.outHeight) && (options.outWidth > width)) {// 如果宽度大的话根据宽度固定大小缩放
            scaleSize = (int) (options.outWidth / width);
        } else if ((options.outWidth < options.outHeight) && (options.outHeight > height)) {// 如果高度高的话根据高度固定大小缩放
            scaleSize = (int) (options.outHeight / height);
        }
        // A negative width or height gives a negative quotient, which is reset here to 1.
        if (scaleSize <= 0) {
            scaleSize = 1;
        }
        options.inSampleSize = scaleSize;

        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Always re-encodes as JPEG, so alpha is lost and the result comes back in RGB_565, sampled
     * down by the longer side as in decodeScaled.
     */
    public Bitmap compressBitmapScaled(Bitmap bitmap, float width, float height) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Integer division means the quality-50 pass starts only at 1025 * 1024 = 1,049,600 bytes
        // or more.
        if ((baos.toByteArray().length / 1024) > 1024) {// 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
            baos.reset();// 重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里压缩50%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        // This bounds-only pass reads the stream to its end, which is why a fresh stream over the
        // same bytes is built before the real decode.
        BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        int scaleSize = 1;
        if ((w > h) && (w > width)) {// 如果宽度大的话根据宽度固定大小缩放
            scaleSize = (int) (newOpts.outWidth / width);
        } else if ((w < h) && (h > height)) {// 如果高度高的话根据高度固定大小缩放
            scaleSize = (int) (newOpts.outHeight / height);
        }
        if (scaleSize <= 0) {
            scaleSize = 1;
        }
        newOpts.inSampleSize = scaleSize;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

        return bitmap;
    }

    /**
     * maxSize is in KB. The area ratio is square-rooted to get a per-side factor. Example: a 400
     * KB source with maxSize 100 gives ratio 0.25, so each side is scaled by 0.5. This applies on
     * top of the halving already done in decodeBitmap. Write errors are printed, not thrown; a
     * source that is no image writes nothing.
     */
    public void compressFileToSize(String sourFile, String destFile, int maxSize) {
        File file = new File(destFile);

        File sour = new File(sourFile);
        double fileSize = FileUtil.getFileSize(sour) / 1024.0;
        Logger.log("lhe", "compressBitmapToFile size== " + fileSize);
        // The ratio is capped at 1 so a file already under maxSize is not enlarged; a file size of
        // 0 makes the quotient infinite, which the cap also turns into 1.
        double ratio = Double.compare(maxSize / fileSize, 1f) >= 0 ? 1f : maxSize / fileSize;
        ratio = Math.sqrt(ratio);
        Bitmap bitmap = decodeBitmap(sourFile);
        if (bitmap == null) {
            return; // not an image: nothing is written
        }
        // The new size is the halved decode times the square-root ratio; if a side truncates to 0
        // (a tiny ratio on a small image), createBitmap throws.
        Bitmap destBitmap = Bitmap.createBitmap((int) (bitmap.getWidth() * ratio), (int) (bitmap.getHeight() * ratio),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(destBitmap);
        // A null source rect draws the whole decoded bitmap, stretched into the smaller
        // destination rect.
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, (int) (bitmap.getWidth() * ratio), (int) (bitmap.getHeight() * ratio)), null);

        ByteArrayOutputStream boas = new ByteArrayOutputStream();
        // The output is PNG whatever destFile's extension is; PNG ignores the quality argument,
        // and the written size is not checked against maxSize.
        destBitmap.compress(Bitmap.CompressFormat.PNG, 100, boas);
        try {
            FileOutputStream output = new FileOutputStream(file);
            output.write(boas.toByteArray());
            output.flush();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the format from the extension, encodes at quality 100, and if that exceeds maxSize KB
     * re-encodes once at 100 / sqrt(size / maxSize): 400 KB against 100 gives ratio 4 and quality
     * 50. The second result is not rechecked. A null bitmap writes nothing, and filePath is
     * returned either way.
     */
    public String compressBitmapToFile(Bitmap bitmap, String filePath, int maxSize) throws IOException {
        String extPath = filePath;
        if (bitmap != null) {
            ByteArrayOutputStream boas = new ByteArrayOutputStream();

            // format follows the file extension, JPEG by default
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            if (extPath.toLowerCase().endsWith(".png")) {
                format = Bitmap.CompressFormat.PNG;
            } else if (extPath.toLowerCase().endsWith(".webp")) {
                format = Bitmap.CompressFormat.WEBP;
            }
            bitmap.compress(format, 100, boas);
            double size = boas.toByteArray().length / 1024.0;
            double ratio = size / maxSize;

            if (Double.compare(ratio, 1f) > 0) {
                // Let's compress to target ratio

                int quality = (int) (100f / Math.sqrt(ratio));

                boas.reset();
                bitmap.compress(format, quality, boas);
            }
            FileOutputStream output = new FileOutputStream(extPath);
            output.write(boas.toByteArray());
            output.flush();
            output.close();

            return extPath;
        }

        return extPath;
    }

    /*
     * Compresses the image file and optionally deletes the original.
     */
    public void compressFile(String uri, String compressedPath, int maxSize, boolean delOriginal) throws IOException {
        // The original is deleted only after compressBitmapToFile returns, and only when it could
        // be decoded and written. An IOException there leaves the original in place.
        Bitmap bitmap = decodeBitmap(uri);
        compressBitmapToFile(bitmap, compressedPath, maxSize);
        if (delOriginal && bitmap != null) {
            File fil = new File(uri);
            if (fil.exists()) {// 存在那么就删除
                fil.delete();
            }
        }
    }

    /**
     * The bitmap is first round-tripped and sampled by compressBitmapScaled, then written as JPEG
     * at quality 100.
     */
    public void saveScaledBitmap(Bitmap bitmap, String savePath, float width, float height) throws FileNotFoundException {

        Bitmap bitmap1 = compressBitmapScaled(bitmap, width, height);

        saveAsJpeg(bitmap1, savePath);
    }

    /**
     * The original is deleted only after saveAsJpeg returns. If decoding fails, saveAsJpeg throws
     * on the null bitmap and the original stays. If savePath equals filePath, delOriginal removes
     * the file just written.
     */
    public void scaleFileToPath(String filePath, String savePath, float width, float height, boolean delOriginal) throws FileNotFoundException {

        Bitmap bitmap1 = decodeScaled(filePath, width, height);

        saveAsJpeg(bitmap1, savePath);
        if (delOriginal) {
            File fil = new File(filePath);
            if (fil.exists()) {// 存在那么就删除
                fil.delete();
            }
        }


    }

}
