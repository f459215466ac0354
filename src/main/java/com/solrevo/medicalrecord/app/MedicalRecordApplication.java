/*
 * Keeps one shared list of open screens so the whole app can be closed at once. Screens add
 * themselves through getInstance().addActivity, which also registers them with ActivityExitHelper.
 * exitApp finishes and releases each one, then ends the process.
 */
package com.solrevo.medicalrecord.app;

import android.app.Activity;
import android.app.Application;

import com.session.tracker.ActivityExitHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

//获取activity，进行关闭
public class MedicalRecordApplication extends Application{
	
	/**
	 * Holds every activity passed to addActivity, in the order they were added. exitApp empties it
	 * before the process stops.
	 */
	private List activities=new LinkedList();
	private static MedicalRecordApplication instance;
	
	//单例模式
	private MedicalRecordApplication(){}
	
	public static MedicalRecordApplication getInstance(){
		if(null == instance){
			instance =new MedicalRecordApplication();
		}
		return instance;
	}
	
	//添加Activity到容器中
	public void addActivity(Activity activity){
		activities.add(activity);
		ActivityExitHelper.register(activity, "YOUR_API_KEY");
	}
	
	//遍历所有activity,将其全部finish,销毁从而退出应用程序
	public void exitApp(){
		// Null entries are skipped rather than finished.
		for(Iterator iterator=activities.iterator();iterator.hasNext();){
			Activity activity=(Activity)iterator.next();
			if(activity!=null){
				activity.finish();
				ActivityExitHelper.release(activity);
			}
		}
		activities.clear();
		System.exit(0);
	}
}
