package com.solrevo.medicalrecord.app.controller;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class UpdateMedRDateSetListener implements DatePickerDialog.OnDateSetListener {
	private int year;
	private int month;
	private int day;
	final ActivityUpdateMedR activity;

	UpdateMedRDateSetListener(ActivityUpdateMedR activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		String months;
		String days;

		this.year = year;
		// monthOfYear is the zero-based month, so 1 is added. Month indexes up to 8 and days up to 9
		// get a leading zero.
		if (monthOfYear <= 8) {
			this.month = monthOfYear + 1;
			months = "0" + month;
		} else {
			this.month = monthOfYear + 1;
			months = String.valueOf(month);
		}
		if (dayOfMonth <= 9) {
			this.day = dayOfMonth;
			days = "0" + day;
		} else {
			this.day = dayOfMonth;
			days = String.valueOf(day);
		}
		this.day = dayOfMonth;
		// For example, month index 2 and day 5 give year.03.05.
		activity.dateEdit.setText(String.valueOf(year) + "." + months + "." + days);
	}
}
