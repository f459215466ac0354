/*
 * A long press on a record in MainActivity opens a non-cancelable confirmation dialog; confirm
 * passes the pressed view to DeleteRecordConfirmListener, which deletes by its id.
 */
package com.solrevo.medicalrecord.app.controller;

import android.app.AlertDialog;
import android.view.View;

class RecordLongClickListener implements View.OnLongClickListener {
	final MainActivity activity;

	RecordLongClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(final View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("确定要删除病历吗？").setCancelable(false)
				.setPositiveButton("确定", new DeleteRecordConfirmListener(this, v))
				.setNegativeButton("取消", new DeleteRecordCancelListener(this));
		AlertDialog alert = builder.create();
		alert.show();
		// Returning false does not consume the long press, so a click can still be handled when
		// the finger lifts.
		return false;
	}
}
