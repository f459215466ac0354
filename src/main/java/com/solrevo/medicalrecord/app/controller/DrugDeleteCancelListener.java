/*
 * Negative button of the drug-deletion dialog from DrugDeleteClickListener; it only cancels the
 * dialog and leaves the drug row in place.
 */
package com.solrevo.medicalrecord.app.controller;

import android.content.DialogInterface;

class DrugDeleteCancelListener implements android.content.DialogInterface.OnClickListener {
	final DrugDeleteClickListener owner;

	DrugDeleteCancelListener(DrugDeleteClickListener owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
