/*
 * Negative button of an ActivityUpdateMedR dialog; it cancels the dialog and changes nothing else.
 */
package com.solrevo.medicalrecord.app.controller;

import android.content.DialogInterface;

class UpdateMedRCancelListener implements android.content.DialogInterface.OnClickListener {
	final ActivityUpdateMedR activity;

	UpdateMedRCancelListener(ActivityUpdateMedR activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
