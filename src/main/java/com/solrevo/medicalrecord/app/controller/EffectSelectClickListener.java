/*
 * Opens a selector dialog at the bottom of ActivityIllDetail for rating a drug's effect. The
 * clicked option view goes to the good and bad listeners, which use its id to change the icon and
 * write the status. All three buttons close the dialog through activity.dialog, which each click
 * replaces.
 */
package com.solrevo.medicalrecord.app.controller;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;

import com.solrevo.medicalrecord.app.R;

class EffectSelectClickListener implements View.OnClickListener {
	final ActivityIllDetail activity;

	EffectSelectClickListener(ActivityIllDetail activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.effect, null);

		ImageView good = (ImageView) view.findViewById(R.id.haveE);
		ImageView bad = (ImageView) view.findViewById(R.id.noneE);
		Button cancel = (Button) view.findViewById(R.id.cancelE);
		// Each listener gets this listener as owner, which is how they reach the activity and its
		// dialog field.
		cancel.setOnClickListener(new EffectCancelClickListener(this));
		good.setOnClickListener(new EffectGoodClickListener(this, v));
		bad.setOnClickListener(new EffectBadClickListener(this, v));

		activity.dialog = new Dialog(activity, R.style.selectorDialog);
		activity.dialog.setContentView(view);
		activity.dialog.getWindow().setGravity(Gravity.BOTTOM);
		activity.dialog.show();
		// The window size is set after show(): full screen width, with height fitting the content.
		activity.dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
}
