/*
 * Formats the date picked in ActivityMedicalRecord as year.MM.dd into dateEdit and keeps year,
 * month and day on the activity.
 */
package com.solrevo.medicalrecord.app.controller;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class MedicalRecordDateSetListener implements DatePickerDialog.OnDateSetListener {
	final ActivityMedicalRecord activity;

	MedicalRecordDateSetListener(ActivityMedicalRecord activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		activity.year = year;
		String months;
		String days;

		// monthOfYear is zero-based, so index 8 prints "09" and index 9 prints "10".
		if (monthOfYear <= 8) {
			activity.month = monthOfYear + 1;
			months = "0" + activity.month;
		} else {
			activity.month = monthOfYear + 1;
			months = String.valueOf(activity.month);
		}
		// Days 1 to 9 get a leading zero, so day 4 prints "04".
		if (dayOfMonth <= 9) {
			activity.day = dayOfMonth;
			days = "0" + activity.day;
		} else {
			activity.day = dayOfMonth;
			days = String.valueOf(activity.day);
		}
		activity.day = dayOfMonth;
		activity.dateEdit.setText(String.valueOf(activity.year) + "." + months + "." + days);
	}
}
