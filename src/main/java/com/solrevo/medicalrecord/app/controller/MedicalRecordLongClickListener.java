/*
 * Consumes long presses in ActivityMedicalRecord by returning true, marking them handled, and
 * takes no other action.
 */
package com.solrevo.medicalrecord.app.controller;

import android.view.View;

class MedicalRecordLongClickListener implements View.OnLongClickListener {
	final ActivityMedicalRecord activity;

	MedicalRecordLongClickListener(ActivityMedicalRecord activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}
}
