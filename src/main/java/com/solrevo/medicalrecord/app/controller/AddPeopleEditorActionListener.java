/*
 * Saves a new user through ActivityAddPeople.saveNewUser when the keyboard's Done action fires in
 * the text field this listener is attached to.
 */
package com.solrevo.medicalrecord.app.controller;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class AddPeopleEditorActionListener implements TextView.OnEditorActionListener {
	final ActivityAddPeople activity;

	AddPeopleEditorActionListener(ActivityAddPeople activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			activity.saveNewUser();
		}
		// Returning false leaves the action unhandled, so the text view still applies its default
		// handling for Done.
		return false;
	}
}
