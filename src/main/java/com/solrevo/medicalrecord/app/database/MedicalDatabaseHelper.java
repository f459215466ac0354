/*
 * Creates and versions the medical.db SQLite file with three tables. user holds people; diagnosis
 * rows point to a user through uid; drug rows point to a diagnosis through dgid. SQLiteOpenHelper
 * calls onCreate the first time the file is opened, and onUpgrade when the version passed to super
 * is higher than the stored one.
 */
package com.solrevo.medicalrecord.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MedicalDatabaseHelper extends SQLiteOpenHelper { 
 
 public MedicalDatabaseHelper(Context context) {
   // Version 1. Raising it makes onUpgrade run on existing databases, which drops every table
   // along with its data.
   super(context, "medical.db", null, 1);
 }
    @Override
    public void onCreate(SQLiteDatabase db) {
   
   // Each table is created in its own try block, so a failure on one still lets the others be
   // created. IF NOT EXISTS leaves an existing table untouched.
   try { 
    db.execSQL("CREATE TABLE IF NOT EXISTS" + " " + "user"  + " " +
                         "(uid INTEGER PRIMARY KEY AUTOINCREMENT," +  
                         "name TEXT," + 
               "syncStatusType INTEGER," + 
                         "userId INTEGER" + 
                         ");");
     Log.v("cola", "Create Table user ok");
   }catch(Exception e){
    Log.v("cola", "Create Table user err,table exists.");
      }
   try {
    db.execSQL("CREATE TABLE IF NOT EXISTS" + " " + "diagnosis"  + "(" +
                         "dgid INTEGER PRIMARY KEY AUTOINCREMENT," +  
                         "diseaseName TEXT," + 
                         "recordDuration INTEGER," + 
                         "recoveryDays INTEGER," + 
                         "screenShotName TEXT," + 
                         "syncStatusType INTEGER," + 
                         "time VARCHAR(50)," + 
                         "voiceFile VARCHAR(200)," + 
                         "year INTEGER," +
                         "uid INTEGER" + 
               ");");
     Log.v("cola", "Create Table diagnosis ok");
   }catch(Exception e){
    Log.v("cola", "Create Table diagnosis err,table exists.");
      }
   try {
    // validTime is declared DATE but is read back as a string, with year, month and day at fixed
    // positions, by the detail screen.
    db.execSQL("CREATE TABLE IF NOT EXISTS" + " " + "drug"  + "(" +
                         " drid INTEGER PRIMARY KEY AUTOINCREMENT," +  
               "drugValidityStatus INTEGER," +   
                         "imageName VARCHAR(200)," + 
               " name TEXT," +
               "syncStatusType INTEGER," +
                         " validTime DATE," + 
               "dgid INTEGER" +
                         ");");
     Log.v("cola", "Create Table drug ok");
   }catch(Exception e){
    Log.v("cola", "Create Table drug err,table exists.");
   }
    }
 @Override
 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  // Drops all three tables and rebuilds them through onCreate, so an upgrade loses every stored
  // user, diagnosis and drug.
  db.execSQL("DROP TABLE IF EXISTS"+" "+"user" );
        db.execSQL("DROP TABLE IF EXISTS" +" "+"diagnosis");
        db.execSQL("DROP TABLE IF EXISTS" +" "+ "drug");
        onCreate(db);
 }
 
}
