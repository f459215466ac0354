/*
 * Removes the voice note in ActivityUpdateMedR: it hides the tape row, empties the duration label,
 * deletes the file at recordPath if it exists, and resets recordPath and duration.
 */
package com.solrevo.medicalrecord.app.controller;

import android.content.DialogInterface;
import android.view.View;

import java.io.File;

class UpdateMedRDeleteTapeListener implements android.content.DialogInterface.OnClickListener {
	final ActivityUpdateMedR activity;

	UpdateMedRDeleteTapeListener(ActivityUpdateMedR activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id) {
		activity.tapeLayout.setVisibility(View.GONE);
		activity.durationText.setText("");
		File file = new File(activity.recordPath);
		if (file.exists()) {
			file.delete();
		}
		activity.recordPath = "";
		// duration goes back to "0", matching the emptied label.
		activity.duration = "0";
	}
}
