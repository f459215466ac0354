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
	public void onDateSet(DatePicker view, int rowCount, int sideCount, int tempCount) {
		String months;
		String days;

		this.year = rowCount;
		// sideCount is the zero-based month, so 1 is added. Month indexes up to 8 and days up to 9
		// get a leading zero.
		if (sideCount <= 8) {
			this.month = sideCount + 1;
			months = "0" + month;
		} else {
			this.month = sideCount + 1;
			months = String.valueOf(month);
		}
		if (tempCount <= 9) {
			this.day = tempCount;
			days = "0" + day;
		} else {
			this.day = tempCount;
			days = String.valueOf(day);
		}
		this.day = tempCount;
		// For example, month index 2 and day 5 give year.03.05.
		activity.dateEdit.setText(String.valueOf(year) + "." + months + "." + days);
	}
}
