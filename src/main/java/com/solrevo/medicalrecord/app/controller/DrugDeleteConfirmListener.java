package com.solrevo.medicalrecord.app.controller;

import android.content.DialogInterface;
import android.view.View;

class DrugDeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
	final DrugDeleteClickListener owner;
	private final View v;

	DrugDeleteConfirmListener(DrugDeleteClickListener owner, View v) {
		this.owner = owner;
		this.v = v;
	}

	public void onClick(DialogInterface dialog, int id) {
		// The row's date, name and picture views have the delete button's id 3000+n plus 17000,
		// 27000 and 7000; they leave their maps, so saving skips the row.
		if (owner.activity.dateEdits.get(v.getId() + 17000) != null) {
			owner.activity.dateEdits.remove(v.getId() + 17000);
		}
		if (owner.activity.nameEdits.get(v.getId() + 27000) != null) {
			owner.activity.nameEdits.remove(v.getId() + 27000);
		}
		if (owner.activity.picButtons.get(v.getId() + 7000) != null) {
			owner.activity.picButtons.remove(v.getId() + 7000);
		}
		if (owner.activity.picNames.get(v.getId()) != null) {
			owner.activity.picNames.remove(v.getId());
		}
		if (owner.activity.drugPicNames.get(v.getId()) != null) {
			owner.activity.drugPicNames.remove(v.getId());
		}

		// Only delete button ids from 3000 to 3999 remove views. For example, id 3005 removes
		// views 5 and 1005.
		for (int i = 3000; i < 4000; i++) {
			if (i == v.getId()) {
				// 删除按钮的id为行id+3000，对应的两个视图id分别为 id-3000 与 id-2000
				View drugRow = owner.activity.findViewById(i - 3000);
				View actionRow = owner.activity.findViewById(i - 2000);
				owner.activity.drugLayout.removeView(drugRow);
				owner.activity.drugLayout.removeView(actionRow);
			}
		}
	}
}
