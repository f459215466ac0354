/*
 * Called when a voice note finishes: it releases the player and puts the play button back to its
 * idle background. The button is found through videoBtId by the id of the view that
 * VoicePlayClickListener passed in.
 */
package com.solrevo.medicalrecord.app.controller;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;

import com.solrevo.medicalrecord.app.R;

class VoicePlayCompletionListener implements MediaPlayer.OnCompletionListener {
	final VoicePlayClickListener owner;
	private final View view;

	VoicePlayCompletionListener(VoicePlayClickListener owner, View view) {
		this.owner = owner;
		this.view = view;
	}

	public void onCompletion(MediaPlayer player) {
		// Once released, this player can't be used again; the next click creates a new one.
		player.release();
		final ImageButton button = (ImageButton) owner.activity.videoBtId.get(view.getId());
		button.setBackgroundResource(R.drawable.btn_video);
	}
}
