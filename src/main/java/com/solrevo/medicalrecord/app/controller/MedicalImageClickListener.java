package com.solrevo.medicalrecord.app.controller;

import android.view.View;
import android.widget.ImageButton;

class MedicalImageClickListener implements View.OnClickListener {
	final ActivityMedical activity;

	MedicalImageClickListener(ActivityMedical activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Keeps the tapped image button on the activity, then passes it to takePicture.
		activity.currentButton = (ImageButton) activity.findViewById(v.getId());
		activity.takePicture(activity.currentButton);
	}
}
