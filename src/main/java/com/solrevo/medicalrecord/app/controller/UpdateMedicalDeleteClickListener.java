/*
 * Builds a non-cancelable confirm dialog: its positive button gets a DeleteDrugListener made from
 * this listener and the clicked view, its negative button a CancelDialogListener.
 */
package com.solrevo.medicalrecord.app.controller;

import android.app.AlertDialog;
import android.view.View;

/**
 * Asks before removing a drug row of ActivityUpdateMedical; the delete button's view goes to the
 * confirm listener.
 */
class UpdateMedicalDeleteClickListener implements View.OnClickListener {
	final ActivityUpdateMedical activity;

	UpdateMedicalDeleteClickListener(ActivityUpdateMedical activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("确定要删除此药品吗？").setCancelable(false).setPositiveButton("确定", new DeleteDrugListener(this, v))
				.setNegativeButton("取消", new CancelDialogListener(this));
		// Nothing is removed here; removal waits until the user presses the positive button.
		builder.create().show();
	}
}
