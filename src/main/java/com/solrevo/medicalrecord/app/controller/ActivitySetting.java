/*
 * Shows the settings layout, registers itself with the application object and leaves by either the
 * back button in the layout or the hardware back key. Both ways call finish and then
 * ActivityExitHelper.release with this activity.
 */
package com.solrevo.medicalrecord.app.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.session.tracker.ActivityExitHelper;
import com.solrevo.medicalrecord.app.MedicalRecordApplication;
import com.solrevo.medicalrecord.app.R;

/**
 * Settings screen. No code reads a setting yet, so it only shows its title and goes back.
 */
public class ActivitySetting extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		MedicalRecordApplication.getInstance().addActivity(this);
		findViewById(R.id.setting_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
		ActivityExitHelper.release(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ActivityExitHelper.release(this);
		}
		// Returns false for every key code, the handled back key included, so no key is reported
		// as consumed here.
		return false;
	}
}
