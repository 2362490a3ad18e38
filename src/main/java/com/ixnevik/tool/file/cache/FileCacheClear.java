/*
 * Deletes the contents of the cache folders for the given file types. It does this as a three-step
 * task chain on one named thread: notify start, clean every folder, notify finish. A single
 * CleanCounter spans all folders, so each progress event carries the running total cleaned so far,
 * not one folder's amount.
 */
package com.ixnevik.tool.file.cache;

import com.ixnevik.tool.file.FileType;
import com.ixnevik.tool.file.FileUtil;
import com.ixnevik.tool.thread.TaskChain;
import com.ixnevik.tool.thread.ThreadScheduler;

/**
 * 负责清除app缓存的类。调用FileCacheClear.setClearEvent()方法后，调用FileCacheClear.start()方法开始清除工作。
 */
public class FileCacheClear {

    /**
     * Kept so that cancel and the final step can stop the chain; replaced on each start.
     */
    private TaskChain clearTask;
    private String threadName="new_thread";
    private FileType[] fileTypes;
    private ClearEvent clearEvent;

    /**
     * 负责清除app缓存的类的构造函数
     * @param fileType 对应的缓存文件夹，可选多个。
     */
    protected FileCacheClear(FileType... fileType){
        this.fileTypes=fileType;
    }

    /**
     * 执行清除工作。系统执行清除工作，会依次进行初始化和开始清除工作的回调ClearEvent.onStart,然后是清除进度回调ClearEvent.onProgress,
     * 最后是清除工作完成的回调ClearEvent.onFinished
     */
    protected void start(){
        // threadName is read here, so setThreadName after start does not move a chain that is
        // already built.
        clearTask=ThreadScheduler.getInstance().createChain(new Runnable() {
            @Override
            public void run() {
                if(clearEvent!=null){
                    clearEvent.onStart();
                }
            }
        },threadName).createNext(new Runnable() {
            @Override
            public void run() {
                // The folders are cleaned whether or not anyone listens.
                if(fileTypes!=null){
                    // For example, if clean reports 100 bytes for the first folder and 50 for the
                    // second, onProgress receives 100 and then 150.
                    CleanCounter counter=new CleanCounter();
                    for(int i=0;i<fileTypes.length;i++){
                        FileUtil.clean(fileTypes[i],counter);
                    }
                }

            }
        },threadName).createNext(new Runnable() {
            @Override
            public void run() {
                if(clearEvent!=null){
                    clearEvent.onFinished();
                }
                // The chain cancels itself once its last step has notified the listener.
                clearTask.cancel();
            }
        },threadName);
        clearTask.start();;
    }

    /**
     * 设置Task所运行的线程名称，默认名称为new_thread
     * @param threadName 线程名称
     */
    protected void setThreadName(String threadName){
        this.threadName=threadName;
    }

    /**
     * 取消清除工作
     */
    protected void cancel(){
        if(clearTask!=null){
            clearTask.cancel();
        }
    }

    /**
     * 设置清除回调
     */
    protected void setClearEvent(ClearEvent e){
        clearEvent=e;
    }

    /**
     * Adds every amount FileUtil.clean reports through addCleanSize and forwards the new running
     * total to clearEvent straight away.
     */
    private class CleanCounter implements FileUtil.OnCleanResult{

        long cleanedSize =0;

        @Override
        public void addCleanSize(long addSize) {
            cleanedSize +=addSize;
            if(clearEvent!=null){
                clearEvent.onProgress(cleanedSize);
            }
        }
    }

    /**
     * Hooks called from the chain's steps in the order onStart, onProgress any number of times,
     * onFinished; CacheCleaner implements them.
     */
    protected interface ClearEvent{
        void onStart();
        void onProgress(long cleanedSize);
        void onFinished();
    }

}
