/*
 * Wraps MedicalDatabaseHelper with small insert, update, delete, count and query calls. Each write
 * opens the writable database, runs in a transaction, then closes it; it returns 1 on success and
 * 0 when the call throws. Each read opens the readable database and leaves it open. rawQuery hands
 * its cursor to the caller, who must close it. The database field holds whichever handle the last
 * call opened.
 */
package com.solrevo.medicalrecord.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

// 封装了基本的SQLITE数据库操作
public class DatabaseHelper {

 private MedicalDatabaseHelper helper;
    private SQLiteDatabase database;

    public DatabaseHelper(Context context){
           helper = new MedicalDatabaseHelper(context);
    }
    
    /**
     * The row id that SQLiteDatabase.insert returns is dropped. Callers get 1 unless an exception
     * is thrown.
     */
    public int insert(String table,ContentValues values){
    
     database = helper.getWritableDatabase();
     database.beginTransaction();//开始事务
     try {
      database.insert(table, null, values);
   database.setTransactionSuccessful();
     }
     catch(Exception e){
      // Returning from catch still runs finally. Ending a transaction that was not marked
      // successful rolls it back.
      return 0;
      }
     finally {
      database.endTransaction();//结束事务
     }
     database.close();
     return 1;
    }
    
    public int update(String table,ContentValues values,String whereClause, String[] whereArgs){
     database = helper.getWritableDatabase();
     database.beginTransaction();//开始事务
     try {
      database.update(table, values,whereClause ,whereArgs);
      database.setTransactionSuccessful();//调用此方法会在执行到endTransaction() 时提交当前事务，如果不调用此方法会回滚事务
     }
     catch(Exception e){
      return 0;
     }
     finally {
      database.endTransaction();//结束事务
     }
     database.close();
     return 1;
    }
    
    /**
     * Returns column 0 of the first row whose name equals the argument; for the user table that
     * column is uid. At least one row must match, or getInt on the unpositioned cursor throws.
     */
    public int getFirstIntByName(String table,String name) {
     database = helper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from " + table+" where name = ?", new String[]{String.valueOf(name)});
        cursor.moveToFirst();
        int id = cursor.getInt(0);
        cursor.close();
        return id;
    }
    /**
     * Only the value is bound as an argument; the table and column names are written into the SQL
     * text. Example: countWhere("drug","dgid","5") runs select count(*) from drug where dgid= ?
     * with 5 bound.
     */
    public int countWhere(String table,String key,String comparator) {
     database = helper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select count(*) from " + table+" where "+key +"= ?", new String[]{String.valueOf(comparator)});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
    /**
     * Same as countWhere, but both column conditions must hold, joined by and.
     */
    public int countWhereTwo(String table,String key1,String key2,String comparator1,String comparator2) {
     database = helper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select count(*) from " + table+" where "+key1 +"= ?" +
     	" and "+key2 +"= ?", new String[]{String.valueOf(comparator1), String.valueOf(comparator2)});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
    public int delete(String table,String whereClause, String[] whereArgs){
     database = helper.getWritableDatabase();
     database.beginTransaction();//开始事务
     try {
      database.delete(table, whereClause ,whereArgs);
      database.setTransactionSuccessful();//调用此方法会在执行到endTransaction() 时提交当前事务，如果不调用此方法会回滚事务
     }
     catch(Exception e){
      return 0;
     }
     finally {
      database.endTransaction();//结束事务
     }
     database.close();
     return 1;
    }
    
    /**
     * Null args means the SQL must contain no ? marks.
     */
    public Cursor rawQuery(String sql){
     return rawQuery(sql, null);
    }

    // The same, with the values of the SQL's ? marks.
    public Cursor rawQuery(String sql, String[] args){
     database = helper.getReadableDatabase();
     return database.rawQuery(sql, args);
    }
}
