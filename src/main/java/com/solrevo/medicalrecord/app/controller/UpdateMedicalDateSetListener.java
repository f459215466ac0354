/*
 * Writes the date chosen in a picker into whichever EditText ActivityUpdateMedical currently holds
 * in extraEdit.
 */
package com.solrevo.medicalrecord.app.controller;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Locale;

class UpdateMedicalDateSetListener implements DatePickerDialog.OnDateSetListener {
	final ActivityUpdateMedical activity;

	UpdateMedicalDateSetListener(ActivityUpdateMedical activity) {
		this.activity = activity;
	}

	/**
	 * extraEdit must have been set by the click listener before the dialog opened. Locale.US keeps
	 * the digits ASCII whatever the device locale is.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// The month is zero-based: month index 2 and day 5 give year.03.05.
		activity.extraEdit.setText(String.format(Locale.US, "%d.%02d.%02d", year, month + 1, day));
	}
}
