/*
 * Shows a tapped photo full screen in MainActivity: picPaths maps the clicked view's id to an
 * image file path, which is decoded into a new ImageView inside a fullscreen dialog.
 */
package com.solrevo.medicalrecord.app.controller;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrevo.medicalrecord.app.R;

class PhotoPreviewClickListener implements View.OnClickListener {
	final MainActivity activity;

	PhotoPreviewClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		ImageView view = new ImageView(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		String picName = (String) activity.picPaths.get(v.getId());
		// The whole file is decoded at full size; decodeFile returns null for a file it can't
		// decode, which leaves the view empty.
		Bitmap photo = BitmapFactory.decodeFile(picName);
		view.setImageBitmap(photo);

		Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
		dialog.setContentView(view);
		dialog.show();
	}
}
