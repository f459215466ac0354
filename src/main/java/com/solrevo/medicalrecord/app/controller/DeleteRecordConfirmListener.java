/*
 * Deletes a medical record once the user confirms in the dialog opened by RecordLongClickListener,
 * then rebuilds MainActivity's record list for the current user.
 */
package com.solrevo.medicalrecord.app.controller;

import android.content.DialogInterface;
import android.view.View;

class DeleteRecordConfirmListener implements android.content.DialogInterface.OnClickListener {
	final RecordLongClickListener owner;
	private final View view;

	DeleteRecordConfirmListener(RecordLongClickListener owner, View view) {
		this.owner = owner;
		this.view = view;
	}

	public void onClick(DialogInterface dialog, int id) {
		// The long-pressed view's id keys dgidMap, which yields the record's dgid used as the
		// delete argument.
		String dgId = String.valueOf(owner.activity.dgidMap.get(view.getId()));
		String[] whereArgs = { dgId };
		// Rows with that dgid go from both the diagnosis and the drug table, so the record's drugs
		// are removed with it.
		owner.activity.dbHelper.delete("diagnosis", "dgid=?", whereArgs);
		owner.activity.dbHelper.delete("drug", "dgid=?", whereArgs);

		// Both layouts and userItems are emptied before loadUsers, so the rebuilt list holds no
		// leftover rows.
		owner.activity.diseaseLayout.removeAllViews();
		owner.activity.dateLayout.removeAllViews();
		owner.activity.userItems.clear();
		owner.activity.loadUsers();
		owner.activity.buildRecordLayouts();
	}
}
