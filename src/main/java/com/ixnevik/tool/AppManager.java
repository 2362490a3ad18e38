/*
 * Keeps a process-wide stack of weak references to activities, so the app can find, finish or
 * count them without keeping them alive. Callers push with addActivity and drop entries with
 * removeActivity or removeActivityOfClass, while the finish and exit methods act on whichever
 * referents are still alive. The state lives in static fields behind a lazily created singleton,
 * and release resets it so that the next getInstance starts empty.
 */
package com.ixnevik.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

public class AppManager {
    public static final String TAG = "AppManager";
    private static AppManager instance = null;
    /**
     * Entries are weak, so an activity can be collected while its entry stays; readers check get()
     * for null.
     */
    private static Stack<WeakReference<Activity>> activityStack;
    private static WeakReference<Activity> currentActivityRef = null;



    private AppManager(){
    }

    public static AppManager getInstance() {
        // The stack is created together with the instance.
        if(instance == null){
            instance = new AppManager();
            activityStack = new Stack<WeakReference<Activity>>();
        }
        return instance;
    }
    
    
    /**
     * These lifecycle hooks have empty bodies, so calling them has no effect.
     */
    public void onAppStart(Context context, String TAG){
    }
    
    public void onAppStop(Context context, String TAG){
    }
    
    public void onAppPause(Context context){
    }
    
    public void onAppResume(Context context){
    }

    /**
     * 重启应用：启动应用的启动Activity并清除其上方的Activity
     */
    public void restartApp(Context context){
        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /** 
     * 添加Activity到堆栈
     */ 
    public void addActivity(Activity activity){
        if(activityStack == null){
            activityStack = new Stack<>();
        }
        // The pushed activity is also recorded as current.
        currentActivityRef = new WeakReference<Activity>(activity);
        WeakReference<Activity> activityReference = currentActivityRef;
        activityStack.add(activityReference);
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    public Activity currentActivity(){
        Activity activity = null;
        // Returns null both for an empty stack and when the top referent has been collected.
        if(activityStack.size()>0){
            currentActivityRef = activityStack.lastElement();
            activity = currentActivityRef.get();
        }
        return activity;
    }

    public boolean hasActivity(Activity activity){
        // Matching is by class name, so any live instance of the same activity class counts, not
        // only this object.
        String activityName = activity.getComponentName().getClassName();
        if(activityStack.size() > 0){
            Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
            WeakReference<Activity> reference;
            while(iterator.hasNext()){
                reference = iterator.next();
                if(reference.get() != null){
                    String className = reference.get().getComponentName().getClassName();
                    if(className.equals(activityName)){
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    public void finishTopActivity(){
        // Finishes the top activity but leaves its entry on the stack.
        currentActivityRef = activityStack.lastElement();
        if(currentActivityRef.get() != null){
        	currentActivityRef.get().finish();
        }
    }

    /** 
     * 移除指定的Activity
     */
	public void removeActivity(Activity activity) {
		if (activity != null && !activityStack.isEmpty()) {
			Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
			WeakReference<Activity> reference;
			while(iterator.hasNext()){
				reference = iterator.next();
				if(reference.get() != null){
					// Removes the entry of this very instance; other open instances of its
					// class stay tracked.
					if (reference.get() == activity) {
						iterator.remove();
						//退出循环，返回方法调用处
						return;
					}
				}
			}
		}
	}
	
	/** 
     * 移除指定的Activity
     */
    public void removeActivityOfClass(Class<?> clz) {
        // Looks for the first live instance whose class equals clz exactly, so subclasses do not
        // match; because removeActivity changes the stack, the loop breaks right after that call.
        for (WeakReference<Activity> item : activityStack) {
            if(item.get() != null){
                if (item.get().getClass().equals(clz)) {
                    removeActivity(item.get());
                    break;
                }
            }
        }
    }

    /** 
     * 结束所有Activity
     */ 
    public void finishAllActivities(){
        Activity activity;
        int activitySize = activityStack.size();
        // Finishes live referents from the bottom of the stack upward, then clears every entry.
        for (int i = 0; i < activitySize; i++) {
            if (activityStack.get(i) != null) {
                currentActivityRef = activityStack.get(i);
                activity = currentActivityRef.get();
                if(activity != null){
                	currentActivityRef.get().finish();
                }
            }
        }
        activityStack.clear();
    }
    
    /**
     * 获取堆栈的大小
     */
    public int getActivityCount(){
    	// Returns -1 after release, when the stack is gone; the count includes entries whose
    	// activities have been collected.
    	return activityStack != null ? activityStack.size() : -1;
    }

    /**
     * 释放资源
     */
    public void release(){
        if(activityStack!=null){
            activityStack.clear();
            activityStack = null;
        }
        currentActivityRef = null;
        // Clearing instance makes the next getInstance build a fresh stack.
        instance = null;
    }

    /**
     * 退出应用程序
     */
    public void exitApp(Context context){
        finishAllActivities();
        // System.exit ends the process right after the finish calls are issued.
        System.exit(0);
    }
}
