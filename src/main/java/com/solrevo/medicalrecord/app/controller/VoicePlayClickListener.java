/*
 * Plays the voice note behind a tapped button in MainActivity. The clicked view's id keys
 * videoPaths for the file path and videoBtId for the button to update. A missing file hides that
 * button and shows a toast instead. The player sits in activity.mediaPlayer, where
 * VoicePlayCompletionListener is attached to it.
 */
package com.solrevo.medicalrecord.app.controller;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.solrevo.medicalrecord.app.R;

import java.io.File;
import java.io.IOException;

class VoicePlayClickListener implements View.OnClickListener {
	final MainActivity activity;

	VoicePlayClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		// A new player is created on every click; the completion listener, or the next click,
		// releases it.
		if (activity.mediaPlayer != null) {
			activity.mediaPlayer.release();
		}
		activity.mediaPlayer = new MediaPlayer();

		// The button whose look changes comes from videoBtId, not from the clicked view itself.
		final ImageButton button = (ImageButton) activity.videoBtId.get(v.getId());
		activity.voicePath = (String) activity.videoPaths.get(v.getId());
		File newFile = new File(activity.voicePath);
		if (newFile.exists()) {
			try {
				activity.mediaPlayer.setDataSource(activity.voicePath);
				// prepare() is synchronous and returns only once the file is ready to play.
				activity.mediaPlayer.prepare();
				activity.mediaPlayer.start();
				// The playing image is set only if setDataSource, prepare and start all returned
				// normally.
				button.setBackgroundResource(R.drawable.btn_video2);

			} catch (IllegalArgumentException e) {
				// Failures are only logged; the button keeps its idle image and the completion
				// listener is still attached below.
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The listener gets v so that, on completion, it can find the same button through
			// videoBtId.
			activity.mediaPlayer.setOnCompletionListener(new VoicePlayCompletionListener(this, v));
		} else {
			// A missing file hides its play button for good, so later taps on it are not possible.
			button.setVisibility(View.GONE);
			Toast.makeText(activity.getApplicationContext(), "声音文件不存在", Toast.LENGTH_SHORT).show();
		}
	}
}
