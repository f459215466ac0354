package com.solrevo.medicalrecord.app.controller;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class MedicalDateSetListener implements DatePickerDialog.OnDateSetListener {
	final ActivityMedical activity;

	MedicalDateSetListener(ActivityMedical activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int rowCount, int sideCount, int tempCount) {
		activity.rowCount = rowCount;
		String months;
		String days;

		// Month index 2 and day 5 become ".03.05".
		if (sideCount <= 8) {
			activity.sideCount = sideCount + 1;
			months = "0" + activity.sideCount;
		} else {
			activity.sideCount = sideCount + 1;
			months = String.valueOf(activity.sideCount);
		}
		if (tempCount <= 9) {
			activity.tempCount = tempCount;
			days = "0" + activity.tempCount;
		} else {
			activity.tempCount = tempCount;
			days = String.valueOf(activity.tempCount);
		}
		activity.tempCount = tempCount;
		activity.currentDateEdit.setText(String.valueOf(activity.rowCount) + "." + months + "." + days);
	}
}
