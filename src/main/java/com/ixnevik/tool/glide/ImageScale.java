/*
 * Builder that compresses an image file toward a size limit in the background and reports the
 * resulting path or an error. Setters configure the job. start then picks the output path, checks
 * the source and runs BitmapCompressor on threadName. Every result or error is posted to
 * callbackThread through callback, which must be set before start because it is called without a
 * null check.
 */
package com.ixnevik.tool.glide;

import android.content.Context;

import com.ixnevik.tool.file.FileType;
import com.ixnevik.tool.file.FileUtil;
import com.ixnevik.tool.thread.ThreadScheduler;

import java.io.File;

public class ImageScale {

    private String sourcePath=null;
    private Context context;

    /**
     * Limit passed to compressFileToSize; -1 unless setMaxSize was called.
     */
    private int maxSize=-1;

    private float scale=-1;

    private String threadName="new_thread";
    private String callbackThread;

    private ScaleReturn callback;

    /**
     * When set, the output path is the source path itself rather than a new file in the img
     * folder.
     */
    private boolean keepName=false;

    protected ImageScale(Context c, String sourcePath){
        this.context=c;
        this.sourcePath=sourcePath;
    }


    public ImageScale setMaxSize(int size){
        maxSize=size;
        return this;
    }

    public ImageScale setScale(float s){
        scale=s;
        return this;
    }

    public ImageScale setThreadName(String name){
        threadName=name;
        return this;
    }

    public ImageScale setCallbackThreadName(String name){
        callbackThread=name;
        return this;
    }

    public ImageScale setCallback(ScaleReturn c){
        callback=c;
        return this;
    }

    public ImageScale keepOriginalName(){
        keepName=true;
        return this;
    }

    public void start(){
        File sfile=new File(sourcePath);
        String outputPath=sourcePath;
        if(!keepName){
            //确定压缩后图片的名称
            String imgName=sfile.getName();
            // For example, photo.jpg becomes photo, then the current milliseconds, then .jpg, so
            // repeated runs get distinct names. The name must contain a dot: without one,
            // lastIndexOf returns -1 and substring throws.
            int dotPos = imgName.lastIndexOf(".");
            imgName = imgName.substring(0, dotPos) + System.currentTimeMillis() + imgName.substring(dotPos);
            outputPath = FileUtil.getFilePath(imgName, FileType.img);
        }
        // A missing source is reported as sourceFileErr without starting any background work.
        if(!sfile.exists()){
            deliverError(ScaleErr.sourceFileErr);
        }else{
            // Copied into a final local so the background Runnable can use it.
            final String op=outputPath;
            ThreadScheduler.getInstance().runOnThread(new Runnable() {
                @Override
                public void run() {
                    // Empty paths and GIFs, matched regardless of case, skip compression and
                    // report the source path unchanged.
                    if(sourcePath==null||"".equals(sourcePath)||sourcePath.toLowerCase().endsWith(".gif")){
                        deliverResult(sourcePath);
                    }else {
                        BitmapCompressor com=new BitmapCompressor();
                        com.compressFileToSize(sourcePath,op,maxSize);
                        // Nothing written means the source was no image.
                        if (new File(op).exists()) {
                            deliverResult(op);
                        } else {
                            deliverError(ScaleErr.sourceFileErr);
                        }
                    }
                }
            },threadName);

        }
    }

    /**
     * Posts to callbackThread rather than calling callback on the worker thread; deliverError does
     * the same for errors.
     */
    private void deliverResult(final String cpath){
        ThreadScheduler.getInstance().runOnThread(new Runnable() {
            @Override
            public void run() {
                callback.onScaleOK(cpath);
            }
        },callbackThread);
    }

    private void deliverError(final ScaleErr err){
        ThreadScheduler.getInstance().runOnThread(new Runnable() {
            @Override
            public void run() {
                callback.onScaleErr(err);
            }
        },callbackThread);
    }

    public enum ScaleErr{
        sourceFileErr,
    }

    public interface ScaleReturn{

        void onScaleErr(ScaleErr errType);
        void onScaleOK(String compressed);

    }

}
