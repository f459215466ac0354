/*
 * Click handler for a built drug row's photo button. It looks the tapped button up by its id,
 * makes it the activity's currentButton and starts takePicture for it.
 */
package com.solrevo.medicalrecord.app.controller;

import android.view.View;
import android.widget.ImageButton;

class PhotoButtonClickListener implements View.OnClickListener {

	final ActivityUpdateMedical activity;

	PhotoButtonClickListener(ActivityUpdateMedical updateMedical) {
		activity = updateMedical;
	}

	@Override
	public void onClick(View v) {
		activity.currentButton = (ImageButton) activity.findViewById(v.getId());
		activity.takePicture(activity.currentButton);
	}
}
