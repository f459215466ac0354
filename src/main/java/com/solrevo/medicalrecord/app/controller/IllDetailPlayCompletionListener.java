/*
 * When playback in ActivityIllDetail ends, puts the video button back to its idle image and
 * releases the player, which can't be used again afterwards.
 */
package com.solrevo.medicalrecord.app.controller;

import android.media.MediaPlayer;

import com.solrevo.medicalrecord.app.R;

class IllDetailPlayCompletionListener implements MediaPlayer.OnCompletionListener {
	final ActivityIllDetail activity;

	IllDetailPlayCompletionListener(ActivityIllDetail activity) {
		this.activity = activity;
	}

	public void onCompletion(MediaPlayer player) {
		activity.videoButton.setImageResource(R.drawable.btn_video);
		player.release();
	}
}
