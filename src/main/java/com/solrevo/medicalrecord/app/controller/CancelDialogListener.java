/*
 * Dialog button handler, built with an UpdateMedicalDeleteClickListener, that only cancels the
 * dialog and leaves the drug and its row untouched.
 */
package com.solrevo.medicalrecord.app.controller;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

	final UpdateMedicalDeleteClickListener drugDeleteClickListener;

	CancelDialogListener(
			UpdateMedicalDeleteClickListener listener) {
		drugDeleteClickListener = listener;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
