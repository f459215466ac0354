/*
 * Records a voice note while the tape button in ActivityUpdateMedR is held. A press takes a fresh
 * id from idGenerator for the file name, starts the recorder and shows an animated dialog. Release
 * or cancel stops it, shows the tape row and stores the length in whole seconds in
 * activity.duration. A press that can't prepare, or a release too short for stop(), restores the
 * earlier recordPath, so the previous recording stays in use.
 */
package com.solrevo.medicalrecord.app.controller;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.solrevo.medicalrecord.app.R;

import java.io.File;
import java.io.IOException;

class UpdateMedRTapeTouchListener implements View.OnTouchListener {
	/**
	 * Non-null only between a prepared press and its release or failure.
	 */
	private MediaRecorder recorder;
	/**
	 * Whole seconds since the epoch, taken once recording has started.
	 */
	private long startTime;
	private long stopTime;
	private Dialog dialog;
	private boolean recording;
	private ImageView icon;
	private AnimationDrawable animation;
	// The recording before this press, which stays when the press records nothing.
	private String lastPath;
	final ActivityUpdateMedR activity;

	UpdateMedRTapeTouchListener(ActivityUpdateMedR activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastPath = activity.recordPath;
			// A fresh id on each press means each attempt writes a new file and never overwrites
			// the previous recording.
			activity.recordPath = activity.medicalDir + "MedicalRecordTape" + activity.idGenerator.nextId() + ".wav";
			recording = true;
			recorder = new MediaRecorder();
			// Source and output format go before the output file and encoder, and all of them
			// before prepare().
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setOutputFile(activity.recordPath);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

			try {
				recorder.prepare();
			} catch (IOException e) {
				Log.e("i", "prepare() failed");
				// Nothing can record: the recorder is dropped, and no dialog shows.
				recorder.release();
				recorder = null;
				activity.recordPath = lastPath;
				break;
			}

			// Only prepare() is wrapped; a failure in start() is not caught here.
			recorder.start();

			// Truncated seconds: a press at 50.8 s and a release at 54.1 s give a duration of 54 -
			// 50 = 4.
			startTime = System.currentTimeMillis() / 1000;
			LayoutInflater inflater = activity.getLayoutInflater();
			View view = inflater.inflate(R.layout.videodialog, null);
			icon = (ImageView) view.findViewById(R.id.dialog_iv);
			icon.setBackgroundResource(R.anim.tape);
			animation = (AnimationDrawable) icon.getBackground();

			dialog = new Dialog(activity, R.style.selectorDialog);
			dialog.setContentView(view);
			dialog.show();

			animation.start();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A press that started no recorder has nothing to stop.
			if (recorder == null) {
				break;
			}
			// stop() throws a RuntimeException when the recorder captured no valid data.
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// Too short to hold any sound: the file is dropped and the earlier recording stays.
				new File(activity.recordPath).delete();
				activity.recordPath = lastPath;
				// This path releases the recorder and closes the dialog but leaves the tape row,
				// duration and label as they were.
				recorder.release();
				recorder = null;
				dialog.dismiss();
				animation.stop();
				break;
			}
			// Shown only after a good stop, so a failed press never reveals the row.
			activity.tapeLayout.setVisibility(View.VISIBLE);
			recorder.release();
			recorder = null;
			activity.takeVideoButton.setImageResource(R.drawable.btn_takevideo);
			stopTime = System.currentTimeMillis() / 1000;
			// Stored as text on the activity; the label shows the same number of seconds.
			activity.duration = String.valueOf(stopTime - startTime);
			activity.durationText.setText(activity.duration + "秒录音");
			dialog.dismiss();
			animation.stop();
			break;
		}
		// Returning false leaves the event unconsumed for the view's other touch handling.
		return false;
	}
}
