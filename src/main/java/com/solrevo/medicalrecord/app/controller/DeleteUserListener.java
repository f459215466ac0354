/*
 * Confirm action that deletes a member together with their diagnoses and drugs, clears
 * MainActivity's record views and reloads its member list from the database.
 */
package com.solrevo.medicalrecord.app.controller;

import android.content.DialogInterface;
import android.database.Cursor;

class DeleteUserListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	private final int userId;

	DeleteUserListener(MainActivity main, int uid) {
		activity = main;
		userId = uid;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		String[] dels = { String.valueOf(userId) };
		activity.dbHelper.delete("user", "uid=?", dels);

		// Drugs are found through the member's diagnoses, so this query has to run before those
		// diagnoses are deleted below.
		Cursor diagnosisCursor = activity.dbHelper
				.rawQuery("select * from diagnosis where uid=" + String.valueOf(userId));
		
		while (diagnosisCursor.moveToNext()) {
			String[] delt = { String
					.valueOf(diagnosisCursor.getInt(diagnosisCursor
							.getColumnIndex("dgid"))) };
			activity.dbHelper.delete("drug",
					"dgid=?",delt);
		}
		diagnosisCursor.close();
		
		activity.dbHelper.delete("diagnosis", "uid=?", dels);

		// The shown disease and date views are cleared and the title reset before userItems is
		// emptied and loadUsers fills it again.
		activity.diseaseLayout.removeAllViews();
		activity.dateLayout.removeAllViews();
		activity.actionName.setText("病历夹");
		
		activity.userItems.clear();
		activity.loadUsers();

	}

}
