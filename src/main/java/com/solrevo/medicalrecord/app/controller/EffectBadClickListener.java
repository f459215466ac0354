/*
 * Marks a drug plan as not effective from the selector dialog opened by EffectSelectClickListener:
 * the option view shows the bad icon and the drug row gets status 2.
 */
package com.solrevo.medicalrecord.app.controller;

import android.content.ContentValues;
import android.view.View;
import android.widget.ImageView;

import com.solrevo.medicalrecord.app.R;

class EffectBadClickListener implements View.OnClickListener {
	final EffectSelectClickListener owner;
	private final View v;

	EffectBadClickListener(EffectSelectClickListener owner, View v) {
		this.owner = owner;
		this.v = v;
	}

	@Override
	public void onClick(View v) {
		((ImageView) owner.activity.optionViews.get(this.v.getId())).setImageResource(R.drawable.bad);
		ContentValues drugValue = new ContentValues();
		drugValue.put("drugValidityStatus", 2);
		// The option view's id maps to the drug's drid, so the update touches only that drug row.
		String drid = String.valueOf(owner.activity.drugIds.get(this.v.getId()));
		String[] drugWhere = { drid };
		owner.activity.dbManager.update("drug", drugValue, "drid=?", drugWhere);
		owner.activity.dialog.cancel();
	}
}
