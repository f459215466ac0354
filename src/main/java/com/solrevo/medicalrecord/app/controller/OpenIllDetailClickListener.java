package com.solrevo.medicalrecord.app.controller;

import android.content.Intent;
import android.view.View;

import java.io.Serializable;

//listener for main activity to open ill detail activity
class OpenIllDetailClickListener implements View.OnClickListener {

	final MainActivity activity;

	OpenIllDetailClickListener(MainActivity main) {
		activity = main;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		intent.setClass(activity,
				ActivityIllDetail.class);
		// Passes the dgidMap value stored under the tapped view's id as "dateId". The cast
		// requires that value to be Serializable.
		intent.putExtra("dateId",
				(Serializable) activity.dgidMap.get(view.getId()));
		activity.startActivity(intent);
	}

}
