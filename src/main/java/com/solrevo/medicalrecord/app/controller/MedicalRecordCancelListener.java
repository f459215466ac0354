/*
 * Negative button of an ActivityMedicalRecord dialog; it cancels the dialog and makes no other
 * change.
 */
package com.solrevo.medicalrecord.app.controller;

import android.content.DialogInterface;

class MedicalRecordCancelListener implements android.content.DialogInterface.OnClickListener {
	final ActivityMedicalRecord activity;

	MedicalRecordCancelListener(ActivityMedicalRecord activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
