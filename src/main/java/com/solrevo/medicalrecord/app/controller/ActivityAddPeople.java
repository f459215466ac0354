/*
 * Lets the user type a new person's name and store it as a row in the user table. onCreate sets up
 * the layout, adds the screen to the application's list, finds the views and wires the listeners.
 * The finish button runs saveNewUser, which rejects an empty or repeated name, inserts the row,
 * reads back the new uid and opens MainActivity with it. Cancel and the back key just close the
 * screen.
 */
package com.solrevo.medicalrecord.app.controller;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.session.tracker.ActivityExitHelper;
import com.solrevo.medicalrecord.app.MedicalRecordApplication;
import com.solrevo.medicalrecord.app.R;
import com.solrevo.medicalrecord.app.database.DatabaseHelper;

import java.util.Timer;

public class ActivityAddPeople extends Activity implements View.OnClickListener {
	
	EditText nameEdit;
	private ImageView cancelButton;
	private ImageView finishButton;
	private DatabaseHelper dbManager;
	private Cursor cursor;
	private void initViews(){
		nameEdit=(EditText) findViewById(R.id.edit_name);
		cancelButton=(ImageView) findViewById(R.id.add_cancel);
		finishButton=(ImageView) findViewById(R.id.add_finish);		
	}
	
	private void initComponents(){
		dbManager = new DatabaseHelper(this);
		Timer timer = new Timer();
		cancelButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		// ShowKeyboardTask runs once, 100 ms after setup, on the Timer's own thread rather than
		// the UI thread.
		timer.schedule(new ShowKeyboardTask(this), 100);
		nameEdit.setOnEditorActionListener(new AddPeopleEditorActionListener(this));
	}
	
	protected void saveNewUser(){	
		// An empty name only shows a toast. Nothing is written to the database.
		if (nameEdit.getText().toString().equals("")
				|| nameEdit.getText().toString() == null)
			Toast.makeText(ActivityAddPeople.this.getApplicationContext(),
					"内容不能为空", Toast.LENGTH_SHORT).show();
		else {
			// Duplicate check: every user row is scanned and its name compared exactly, so "Ann"
			// and "ann" count as different names.
			cursor=dbManager.rawQuery("select * from user");
			boolean nameTaken=false;
			while(cursor.moveToNext()){
				String uname=cursor.getString(cursor.getColumnIndex("name"));
				if(nameEdit.getText().toString().equals(uname))
					nameTaken=true;
			}
			cursor.close();
			    if(nameTaken){
					Toast.makeText(ActivityAddPeople.this.getApplicationContext(),
						"名字不能重复", Toast.LENGTH_SHORT).show();
				    return;
			    }
			// Only the name column is filled. uid comes from AUTOINCREMENT, and the other columns
			// stay null.
			ContentValues cv=new ContentValues();
			cv.put("name", nameEdit.getText().toString());
			dbManager.insert("user", cv);
			// The uid is taken from the last row that select * returns, which is treated here as
			// the row just inserted.
			cursor=dbManager.rawQuery("select * from user");
			cursor.moveToLast();
			int uid=cursor.getInt(cursor.getColumnIndex("uid"));
			String uname=cursor.getString(cursor.getColumnIndex("name"));
			cursor.close();
			Intent intent = new Intent();
			intent.setClass(ActivityAddPeople.this, MainActivity.class);
			// MainActivity receives the new person under the extras "uid" and "uname".
			intent.putExtra("uid", uid);
			intent.putExtra("uname", uname);
			startActivity(intent);
			ActivityAddPeople.this.finish();
			ActivityExitHelper.release(ActivityAddPeople.this);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addpeople);
		MedicalRecordApplication.getInstance().addActivity(this);
		initViews();
		initComponents();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityAddPeople.this.finish();
			ActivityExitHelper.release(ActivityAddPeople.this);
		}
		// Returning false means the key is not reported as handled, even after the back key has
		// already finished the screen.
		return false;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		    case R.id.add_cancel:
			    this.finish();
			    ActivityExitHelper.release(ActivityAddPeople.this);
		    	break;
		    case R.id.add_finish:
		        saveNewUser();
		        break;
		    default:
		        break;
		}
	}
}
