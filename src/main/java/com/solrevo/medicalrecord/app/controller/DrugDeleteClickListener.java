/*
 * Asks before a drug row is removed from ActivityMedical; the confirm button hands the clicked
 * delete button to DrugDeleteConfirmListener.
 */
package com.solrevo.medicalrecord.app.controller;

import android.app.AlertDialog;
import android.view.View;

class DrugDeleteClickListener implements View.OnClickListener {
	final ActivityMedical activity;

	DrugDeleteClickListener(ActivityMedical activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// setCancelable(false) stops back presses and outside taps from closing the dialog, so one
		// of the two buttons must be chosen.
		builder.setMessage("确定要删除此药品吗？").setCancelable(false).setPositiveButton("确定", new DrugDeleteConfirmListener(this, v))
				.setNegativeButton("取消", new DrugDeleteCancelListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}
}
