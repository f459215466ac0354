/*
 * Writes the date picked in ActivityMedical into whichever field currentDateEdit points to, as
 * year.MM.dd, and keeps year, month and day on the activity.
 */
package com.solrevo.medicalrecord.app.controller;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class MedicalDateSetListener implements DatePickerDialog.OnDateSetListener {
	final ActivityMedical activity;

	MedicalDateSetListener(ActivityMedical activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		activity.year = year;
		String months;
		String days;

		// monthOfYear is zero-based: index 8 becomes "09" and index 9 becomes "10", so only
		// indexes up to 8 need a leading zero.
		if (monthOfYear <= 8) {
			activity.month = monthOfYear + 1;
			months = "0" + activity.month;
		} else {
			activity.month = monthOfYear + 1;
			months = String.valueOf(activity.month);
		}
		// Days 1 to 9 get a leading zero; year Y with month index 2 and day 7 gives "Y.03.07".
		if (dayOfMonth <= 9) {
			activity.day = dayOfMonth;
			days = "0" + activity.day;
		} else {
			activity.day = dayOfMonth;
			days = String.valueOf(activity.day);
		}
		activity.day = dayOfMonth;
		activity.currentDateEdit.setText(String.valueOf(activity.year) + "." + months + "." + days);
	}
}
