package com.solrevo.medicalrecord.app.controller;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;

/**
 * Confirm action of the drug delete dialog. It drops the row's fields from the maps, removes the
 * row's views, then deletes the stored drug.
 */
class DeleteDrugListener implements DialogInterface.OnClickListener {

	final UpdateMedicalDeleteClickListener drugDeleteClickListener;

	private final View deleteView;

	DeleteDrugListener(UpdateMedicalDeleteClickListener listener,
			View view) {

		drugDeleteClickListener = listener;
		deleteView = view;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// The row's date, name and photo views have the delete button's id 3000+n plus 17000,
		// 27000 and 7000; they leave their maps, so saving skips the row.
		if (drugDeleteClickListener.activity.dateEdits.get(deleteView.getId() + 17000) != null) {
			drugDeleteClickListener.activity.dateEdits
					.remove(deleteView.getId() + 17000);
		}

		if (drugDeleteClickListener.activity.nameEdits.get(deleteView.getId() + 27000) != null) {
			drugDeleteClickListener.activity.nameEdits
					.remove(deleteView.getId() + 27000);
		}

		if (drugDeleteClickListener.activity.photoButtons.get(deleteView
				.getId() + 7000) != null) {
			drugDeleteClickListener.activity.photoButtons.remove(deleteView
					.getId() + 7000);
		}

		if (drugDeleteClickListener.activity.picPaths.get(deleteView.getId() + 7000) != null) {
			drugDeleteClickListener.activity.picPaths.remove(deleteView
					.getId() + 7000);
		}

		if (drugDeleteClickListener.activity.savedPicPaths.get(deleteView
				.getId() + 7000) != null) {
			drugDeleteClickListener.activity.savedPicPaths
					.remove(deleteView.getId() + 7000);
		}

		// The drug row and its action row are found from the delete button id
		View actionRow;
		// Delete id 3000+n maps to drug row n and action row 1000+n, e.g. 3002 gives 2 and 1002.
		for (int j = 3000; j < 4000; j++) {
			if (j == deleteView.getId()) {
				View drugRow = drugDeleteClickListener.activity
						.findViewById(j - 3000);
				actionRow = drugDeleteClickListener.activity
						.findViewById(j - 3000 + 1000);
				drugDeleteClickListener.activity.container
						.removeView(drugRow);
				drugDeleteClickListener.activity.container
						.removeView(actionRow);
			}
		}

		// The drid comes from drugIdMap, which has entries only for stored drugs: those loaded
		// from the database and those an earlier Finish inserted.
		Cursor drugCursor = drugDeleteClickListener.activity.dbManager
				.rawQuery("select * from drug where drid="

				+ String.valueOf(drugDeleteClickListener.activity.drugIdMap
						.get(deleteView.getId())));
		while (drugCursor.moveToNext()) {
			String[] args = { String
					.valueOf(drugDeleteClickListener.activity.drugIdMap
							.get(deleteView.getId())) };
			drugDeleteClickListener.activity.dbManager.delete("drug",
					"drid=?", args);
			// drugIdMap.get returns an Object, so this removes the id by value and saveDrugs no
			// longer updates it.
			drugDeleteClickListener.activity.drugIds
					.remove(drugDeleteClickListener.activity.drugIdMap
							.get(deleteView.getId()));

		}
		drugCursor.close();

	}
}
