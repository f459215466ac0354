/*
 * Dialog button handler for MainActivity that only cancels its dialog.
 */
package com.solrevo.medicalrecord.app.controller;

import android.content.DialogInterface;

class MainCancelDialogListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	MainCancelDialogListener(MainActivity main) {
		activity = main;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
