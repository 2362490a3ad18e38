/*
 * Measures the bytes held under the directories of the given file types and reports the sum to a
 * SizeCallback. calculate builds a two-step task chain. The first step, named getCacheSize, walks
 * each directory with sizeOf. The second step, given resultKey as its thread name, hands totalSize
 * to the listener. totalSize is package-visible, and CacheCleaner reads it when cleaning starts.
 */
package com.ixnevik.tool.file.cache;

import com.ixnevik.tool.file.FileType;
import com.ixnevik.tool.file.FileUtil;
import com.ixnevik.tool.thread.TaskChain;
import com.ixnevik.tool.thread.ThreadScheduler;

import java.io.File;

public class CacheSizeCalculator {

    private FileType[] fileTypes;
    private TaskChain calcTask;
    /**
     * -1 until a calculation has run; reset to 0 at the start of each one and summed into as
     * directories are walked.
     */
    protected long totalSize =-1;

    private String resultKey="appFileCacheSizeResult";

    private SizeCallback listener;


    protected CacheSizeCalculator(FileType... fileType){
        this.fileTypes=fileType;
    }

    protected void setListener(SizeCallback l){
        listener=l;
    }

    protected void setResultKey(String key){
        resultKey=key;
    }

    /**
     * With shouldCalculate false the first step does nothing, and the listener receives the
     * previous total, or -1 if there is none. The listener must be set beforehand, because the
     * result step calls it without a null check.
     */
    protected void calculate(final boolean shouldCalculate){
        calcTask= ThreadScheduler.getInstance().createChain(new Runnable() {
            @Override
            public void run() {
                if(shouldCalculate){
                    totalSize=0;
                    for(int i=0;i< fileTypes.length;i++){
                        String path= FileUtil.getDirPath("", fileTypes[i]);
                        long fileSize=sizeOf(new File(path));
                        totalSize+=fileSize;
                    }
                }

            }
        },"getCacheSize").createNext(new Runnable() {
            @Override
            public void run() {
                listener.onResult(totalSize);
            }
        },resultKey);
        calcTask.start();
    }

    protected void cancel(){
        if(calcTask!=null){
            calcTask.cancel();
        }
    }

    /**
     * Recursive byte count: a missing path gives 0, a file gives its length, and a directory gives
     * the sum of its entries. For example, files of 100 and 200 bytes plus a subfolder holding 50
     * give 350.
     */
    protected long sizeOf(File file){
        long size=0;
        if(file.exists()){
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                // listFiles() returns null when the directory cannot be read
                if(files!=null){
                    for(int i=0;i<files.length;i++){
                        size += sizeOf(files[i]);
                    }
                }
            }else{
                size += file.length();
            }
        }
        return size;
    }

}
