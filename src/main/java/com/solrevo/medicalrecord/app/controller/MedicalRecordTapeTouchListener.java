/*
 * Records a voice note while the tape button in ActivityMedicalRecord is held. A press starts a
 * MediaRecorder writing a 3gp file named after nextDiagnosisId and shows an animated dialog.
 * Release or cancel stops it, shows the tape row and writes the length in whole seconds. The
 * recorder and animation stay in fields between the two events, and a null recorder marks a press
 * that did not start. MedicalRecordDeleteTapeListener clears the same recordPath and deletes its
 * file.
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

class MedicalRecordTapeTouchListener implements View.OnTouchListener {
	/**
	 * Non-null only between a press that started recording and its release.
	 */
	private MediaRecorder recorder;
	private AnimationDrawable animation;
	final ActivityMedicalRecord activity;

	MedicalRecordTapeTouchListener(ActivityMedicalRecord activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			recorder = new MediaRecorder();
			// Kept so that a press that can't start restores the recording that was there before.
			String lastPath = activity.recordPath;
			// The name depends only on nextDiagnosisId, so each new press for the same diagnosis
			// writes to the same file.
			activity.recordPath = activity.medicalDir + "MedicalRecordTape" + activity.nextDiagnosisId
					+ ".3gp";
			// MediaRecorder needs the source and output format before the output file and encoder,
			// and all of them before prepare().
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setOutputFile(activity.recordPath);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			try {
				recorder.prepare();
				recorder.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				// A recorder that failed to prepare or start is released and nulled, which the
				// null check below relies on.
				recorder.release();
				recorder = null;
			} catch (IOException e) {
				Log.e("i", "prepare() failed");
				recorder.release();
				recorder = null;
			}
			if (recorder == null) {
				// Nothing records: the earlier recording stays, and no dialog shows.
				activity.recordPath = lastPath;
				break;
			}
			// Seconds are truncated, so a start at 100.9 s and a stop at 103.2 s give 103 - 100 =
			// 3 seconds.
			activity.recordStart = System.currentTimeMillis() / 1000;
			LayoutInflater inflater = activity.getLayoutInflater();
			View view = inflater.inflate(R.layout.videodialog, null);
			activity.videoImage = (ImageView) view.findViewById(R.id.dialog_iv);

			activity.videoImage.setBackgroundResource(R.anim.tape);
			animation = (AnimationDrawable) activity.videoImage.getBackground();
			activity.dialog = new Dialog(activity, R.style.selectorDialog);
			activity.dialog.setContentView(view);
			activity.dialog.show();

			// The tape animation starts only after the dialog is shown.
			animation.start();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A press that started no recorder has nothing to stop.
			if (recorder == null) {
				break;
			}
			// The tape row is shown before stop(); the catch block hides it again if stop fails.
			activity.tapeLayout.setVisibility(View.VISIBLE);
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// Too short to hold any sound. The file, which replaced any earlier recording of
				// this path, is dropped, and there is no recording.
				new File(activity.recordPath).delete();
				activity.recordPath = "";
				activity.tapeLayout.setVisibility(View.GONE);
			}
			// Both a good and a failed stop reach this point, so the recorder is freed and the
			// field cleared for the next press.
			recorder.reset();
			recorder.release();
			recorder = null;
			activity.takeVideoButton.setImageResource(R.drawable.btn_takevideo);
			activity.recordEnd = System.currentTimeMillis() / 1000;
			// The length is written even when stop failed, from the same truncated timestamps.
			activity.durationText = String.valueOf(activity.recordEnd - activity.recordStart);
			activity.secVideoText.setText(activity.durationText + "秒录音");
			// activity.dialog and animation are the ones set by the matching press, because a
			// press that started nothing left recorder null and exits above.
			activity.dialog.dismiss();
			animation.stop();
			break;
		}
		// Returning false leaves the event unconsumed, so the view's other touch handling still
		// runs.
		return false;
	}
}
