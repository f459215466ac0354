/*
 * Closes the effect selector dialog held in activity.dialog without changing the drug's recorded
 * effectiveness.
 */
package com.solrevo.medicalrecord.app.controller;

import android.view.View;

class EffectCancelClickListener implements View.OnClickListener {
	final EffectSelectClickListener owner;

	EffectCancelClickListener(EffectSelectClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.activity.dialog.cancel();
	}
}
