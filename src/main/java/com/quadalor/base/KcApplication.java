/*
 * Application subclass that keeps static handles to itself and its application context. It
 * installs CrashHandler with a BRAND:MODEL device label and tracks added activities so that exit
 * can finish them.
 */
package com.quadalor.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.util.LinkedList;
import java.util.List;

public class KcApplication extends Application{
	private 	 static KcApplication instance;
	public static Context mContext;
    private List<Activity> activityList=null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance=this;
		mContext=getApplicationContext();
        // Registering in onCreate puts the crash handler in place before any activity of the app
        // runs.
        CrashHandler crashHandler = CrashHandler.getInstance();  
        //  注册crashHandler   
        crashHandler.init(this,Build.BRAND+":"+Build.MODEL);  
	}
   
	    public static KcApplication getInstance() {
	        if (instance ==null)
	        	instance = new  KcApplication();
	        return instance;
	    }
	    public static Context getContext() {
	    	return mContext;
	    } 
	    public void addActivity(Activity activity) {
	        if (activityList==null)
	        	activityList=new LinkedList<Activity>();
	        activityList.add(activity);
	    }
	    public int getActivitySize() {
	    	return activityList==null?0:activityList.size();
	    }
		/**
		 * Finishes each activity added through addActivity in insertion order, then drops the
		 * list, so getActivitySize returns 0 and the next add starts a new list.
		 */
		public void exit() {
			if (activityList != null) {
				for(Activity activity:activityList) {
					activity.finish();
				}
			}
        activityList=null;
    }
}
