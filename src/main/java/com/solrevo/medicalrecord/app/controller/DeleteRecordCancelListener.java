/*
 * Negative button of the record-deletion dialog built by RecordLongClickListener; it only cancels
 * the dialog, so no record is deleted.
 */
package com.solrevo.medicalrecord.app.controller;

import android.content.DialogInterface;

class DeleteRecordCancelListener implements android.content.DialogInterface.OnClickListener {
	final RecordLongClickListener owner;

	DeleteRecordCancelListener(RecordLongClickListener owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
