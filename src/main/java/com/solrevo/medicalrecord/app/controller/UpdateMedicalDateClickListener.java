/*
 * Picks the EditText of ActivityUpdateMedical that a chosen date should go to, stores it in the
 * activity's extraEdit, hides the keyboard for it and opens a date picker whose result goes to the
 * activity's dateSetListener.
 */
package com.solrevo.medicalrecord.app.controller;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

import com.solrevo.medicalrecord.app.R;

import java.util.Calendar;

class UpdateMedicalDateClickListener implements View.OnClickListener {
	final ActivityUpdateMedical activity;

	UpdateMedicalDateClickListener(ActivityUpdateMedical activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The med_date1 view writes into dateEdit; any other clicked view is itself the target
		// field.
		if (v.getId() != R.id.med_date1) {
			// The clicked view is looked up again by its own id, for example 20002 for an added
			// row's validity field, so it must be an EditText.
			activity.extraEdit = (EditText) activity.findViewById(v.getId());
		} else {
			activity.extraEdit = activity.dateEdit;
		}
		activity.hideKeyboard(activity.extraEdit);
		// The dialog always opens on the date held in activity.calendar, not on the text already
		// in the field.
		DatePickerDialog dateDialog = new DatePickerDialog(activity, activity.dateSetListener, activity.calendar.get(Calendar.YEAR),
				activity.calendar.get(Calendar.MONTH), activity.calendar.get(Calendar.DAY_OF_MONTH));
		dateDialog.show();
	}
}
