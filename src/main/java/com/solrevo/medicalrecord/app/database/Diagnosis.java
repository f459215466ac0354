/*
 * Holds one diagnosis row as a Serializable value so it can travel in an Intent bundle, as the
 * detail screen does when it opens the edit screen. Fields are public and also have getters and
 * setters.
 */
package com.solrevo.medicalrecord.app.database;

import java.io.Serializable;

//存放诊断信息
public class Diagnosis implements Serializable{
	/**
	 * dgid is the row's key in the diagnosis table. uid holds the owning user's uid.
	 */
	public int dgid;
	public String diseaseName;
	public int recordDuration;
	public String screenShotName;
	/**
	 * Kept apart from time. The detail screen fills it from the first four characters of time.
	 */
	public int year;
	public String time;
	public String voiceFile;
	public int uid;
	
	public int getDgid() {
		return dgid;
	}
	public void setDgid(int dgid) {
		this.dgid = dgid;
	}
	public void setDiseaseName(String diseaseName){
		this.diseaseName = diseaseName;
	}
	
	public String getDiseaseName(){
		return this.diseaseName;
	}
	
	public void setRecordDuration(int recordDuration){
		this.recordDuration = recordDuration;
	}
	
	public int getRecordDuration(){
		return this.recordDuration;
	}
	
	public void setScreenShotName(String screenShotName){
		this.screenShotName = screenShotName;
	}
	
	public String getScreenShotName(){
		return this.screenShotName;
	}
	
	public void setYear(int year){
		this.year = year;
	}
	public int getYear(){
		return this.year;
	}
	
	public void setTime(String time){
		this.time = time;
	}
	
	public String getTime(){
		return this.time;
	}
	public void setVoiceFile(String voiceFile){
		this.voiceFile = voiceFile;
	}
	
	public String getVoiceFile(){
		return this.voiceFile;
	}
	public void setUid(int uid){
		this.uid = uid;
	}
	
	public int getUid(){
		return this.uid;
	}
}
