package com.solrevo.medicalrecord.app.controller;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class MedicalRecordDateSetListener implements DatePickerDialog.OnDateSetListener {
	final ActivityMedicalRecord activity;

	MedicalRecordDateSetListener(ActivityMedicalRecord activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int rowCount, int sideCount, int tempCount) {
		activity.recordCount = rowCount;
		String months;
		String days;

		// Month index 2 becomes "03", day 5 becomes "05", and day 12 stays "12".
		if (sideCount <= 8) {
			activity.tapeCount = sideCount + 1;
			months = "0" + activity.tapeCount;
		} else {
			activity.tapeCount = sideCount + 1;
			months = String.valueOf(activity.tapeCount);
		}
		if (tempCount <= 9) {
			activity.elapsedCount = tempCount;
			days = "0" + activity.elapsedCount;
		} else {
			activity.elapsedCount = tempCount;
			days = String.valueOf(activity.elapsedCount);
		}
		activity.elapsedCount = tempCount;
		activity.dateEdit.setText(String.valueOf(activity.recordCount) + "." + months + "." + days);
	}
}
