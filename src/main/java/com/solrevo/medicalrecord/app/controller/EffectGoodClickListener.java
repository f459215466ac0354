/*
 * Marks a drug plan as effective: the option view shows the good icon, the matching drug row gets
 * status 1, and the selector dialog closes.
 */
package com.solrevo.medicalrecord.app.controller;

import android.content.ContentValues;
import android.view.View;
import android.widget.ImageView;

import com.solrevo.medicalrecord.app.R;

class EffectGoodClickListener implements View.OnClickListener {
	final EffectSelectClickListener owner;
	private final View v;

	EffectGoodClickListener(EffectSelectClickListener owner, View v) {
		this.owner = owner;
		this.v = v;
	}

	@Override
	public void onClick(View v) {
		((ImageView) owner.activity.optionViews.get(this.v.getId())).setImageResource(R.drawable.good);
		// 将药品计划有效性(1：有效；2：无效)写进数据库中
		ContentValues drugValue = new ContentValues();
		drugValue.put("drugValidityStatus", 1);
		// this.v, the option view that opened the dialog, keys drugIds; the onClick parameter is
		// the tapped icon and is not used.
		String drid = String.valueOf(owner.activity.drugIds.get(this.v.getId()));
		String[] drugWhere = { drid };
		owner.activity.dbManager.update("drug", drugValue, "drid=?", drugWhere);
		owner.activity.dialog.cancel();
	}
}
