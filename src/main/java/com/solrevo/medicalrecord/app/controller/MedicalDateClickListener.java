/*
 * Opens a date picker for the tapped date field in ActivityMedical and records that field in
 * currentDateEdit, so the date-set listener writes the chosen date back there.
 */
package com.solrevo.medicalrecord.app.controller;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

import com.solrevo.medicalrecord.app.R;

import java.util.Calendar;

class MedicalDateClickListener implements View.OnClickListener {
	final ActivityMedical activity;

	MedicalDateClickListener(ActivityMedical activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The med_date1 view is not looked up by id; it maps to validDateEdit instead.
		if (v.getId() != R.id.med_date1) {
			activity.currentDateEdit = (EditText) activity.findViewById(v.getId());
		} else {
			activity.currentDateEdit = activity.validDateEdit;
		}

		// getSystemDate gets the field first, and the dialog then opens on activity.calendar's
		// year, month and day.
		activity.getSystemDate(activity.currentDateEdit);
		DatePickerDialog dateDialog = new DatePickerDialog(activity, activity.dateSetListener, activity.calendar.get(Calendar.YEAR),
				activity.calendar.get(Calendar.MONTH), activity.calendar.get(Calendar.DAY_OF_MONTH));
		dateDialog.show();
	}
}
