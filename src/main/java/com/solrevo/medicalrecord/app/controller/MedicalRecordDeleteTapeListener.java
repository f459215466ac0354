/*
 * Discards ActivityMedicalRecord's voice recording: recordPath is cleared and the tape row hidden
 * before the file itself is deleted.
 */
package com.solrevo.medicalrecord.app.controller;

import android.content.DialogInterface;
import android.view.View;

import java.io.File;

class MedicalRecordDeleteTapeListener implements android.content.DialogInterface.OnClickListener {
	final ActivityMedicalRecord activity;

	MedicalRecordDeleteTapeListener(ActivityMedicalRecord activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id) {
		String path = activity.recordPath;
		activity.recordPath = null;
		activity.tapeLayout.setVisibility(View.GONE);
		// recordPath can be null when no recording exists, and then only the view and field
		// change.
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}
}
