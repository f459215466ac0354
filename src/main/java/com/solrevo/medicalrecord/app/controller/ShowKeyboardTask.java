/*
 * Timer task that asks the input method service to show the soft keyboard for ActivityAddPeople's
 * nameEdit; when scheduled on a Timer, it runs on the timer's thread.
 */
package com.solrevo.medicalrecord.app.controller;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowKeyboardTask extends TimerTask {

	final ActivityAddPeople activity;

	ShowKeyboardTask(ActivityAddPeople activity) {
		this.activity = activity;
	}

	@Override
	public void run() {

		InputMethodManager inputManager = (InputMethodManager) activity.nameEdit
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);

		inputManager.showSoftInput(activity.nameEdit, 0);
	}

}
