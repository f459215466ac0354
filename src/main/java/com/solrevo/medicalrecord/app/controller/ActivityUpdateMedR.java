/*
 * Fills the date, illness, photo and voice-note views from the Diagnosis extra, then lets the user
 * change them with a date picker, the camera, a press-to-record button and a delete dialog. The
 * edited state lives in picPath, recordPath and duration, which the camera result and the helper
 * listeners change. Playback uses one MediaPlayer that exists only while a note plays. next checks
 * the two text fields, copies everything back onto the same Diagnosis object and starts
 * ActivityUpdateMedical with it.
 */
package com.solrevo.medicalrecord.app.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.session.tracker.ActivityExitHelper;
import com.solrevo.medicalrecord.app.MedicalRecordApplication;
import com.solrevo.medicalrecord.app.R;
import com.solrevo.medicalrecord.app.database.Diagnosis;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

/**
 * First step of editing a record, as ActivityMedicalRecord is of a new one. It shows the
 * "Diagnosis" extra, takes the edits of date, illness, photo and voice note, and hands the
 * Diagnosis on to ActivityUpdateMedical as "Diagnosis2", which writes it.
 */
public class ActivityUpdateMedR extends Activity implements
		MediaPlayer.OnCompletionListener, View.OnClickListener {

	/**
	 * Package-visible fields like this one are read and changed directly by the helper listeners
	 * and by EditRecordTest, which for example points medicalDir elsewhere.
	 */
	EditText dateEdit;
	private EditText illnessEdit;
	private ImageButton takePicButton;
	ImageButton takeVideoButton;
	private ImageView playImage;
	LinearLayout tapeLayout;
	TextView durationText;

	/**
	 * "" means there is no recording.
	 */
	String recordPath = "";
	/**
	 * Whole seconds kept as a string; next parses it with Integer.valueOf, so it must always hold
	 * digits.
	 */
	String duration = "0";
	String medicalDir;
	RecordIdGenerator idGenerator;

	private Diagnosis diagnosis;
	private String picPath;
	private MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicalrecord);
		MedicalRecordApplication.getInstance().addActivity(this);
		// Every later step reads from diagnosis without a null check, so the screen needs this
		// extra to start.
		diagnosis = (Diagnosis) getIntent().getSerializableExtra("Diagnosis");
		medicalDir = ActivityMedicalRecord.sdCardPath + "/medical/";
		// Makes sure the directory for the camera output and recordings exists; when it already
		// exists mkdirs returns false, and that result is ignored.
		new File(medicalDir).mkdirs();
		idGenerator = new RecordIdGenerator(this);

		dateEdit = (EditText) findViewById(R.id.mr_date);
		illnessEdit = (EditText) findViewById(R.id.mr_illness);
		takePicButton = (ImageButton) findViewById(R.id.mr_takepic);
		takeVideoButton = (ImageButton) findViewById(R.id.mr_takevideo);
		playImage = (ImageView) findViewById(R.id.mr_pause);
		tapeLayout = (LinearLayout) findViewById(R.id.tapeLine);
		durationText = (TextView) findViewById(R.id.medicalrecord_secvideo);
		int[] clickable = { R.id.mr_cancel, R.id.mr_next, R.id.mr_pause, R.id.mr_delete,
				R.id.mr_takepic, R.id.mr_date };
		for (int id : clickable) {
			findViewById(id).setOnClickListener(this);
		}
		// Recording follows the press and release of the finger, so this button gets a touch
		// listener instead of joining the click list above.
		takeVideoButton.setOnTouchListener(new UpdateMedRTapeTouchListener(this));

		dateEdit.setText(diagnosis.getTime());
		illnessEdit.setText(diagnosis.getDiseaseName());
		picPath = diagnosis.getScreenShotName();
		// A null name means no photo. A name whose file can't be decoded gives a null bitmap,
		// which leaves the button without an image.
		if (picPath != null) {
			showPicture();
		}
		// Both null and "" count as no note; recordPath then stays "" and duration "0", so next
		// writes those values back.
		if (diagnosis.getVoiceFile() != null && !diagnosis.getVoiceFile().equals("")) {
			recordPath = diagnosis.getVoiceFile();
			duration = String.valueOf(diagnosis.getRecordDuration());
			durationText.setText(duration + "秒录音");
			tapeLayout.setVisibility(View.VISIBLE);
		}
	}

	private void showPicture() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes at half width and half height, for example 2000x1500 pixels to 1000x750, which
		// is a quarter of the memory.
		opts.inSampleSize = 2;
		takePicButton.setImageBitmap(BitmapFactory.decodeFile(picPath, opts));
	}

	// The photo keeps the name ActivityMedicalRecord gave it, so a retake overwrites it.
	private String pictureName() {
		// With dgid 1 this gives MedicalReCordPic1.jpg, the name EditRecordTest expects after a
		// retake.
		return "MedicalReCordPic" + diagnosis.getDgid() + ".jpg";
	}

	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Only with a mounted card does the camera write the full image to a file. Otherwise it
		// returns just a thumbnail in the "data" extra, which onActivityResult reads.
		if (ActivityMedicalRecord.isSdCardMounted()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(medicalDir, pictureName())));
		}
		// Request code 12 is the one onActivityResult checks for.
		startActivityForResult(intent, 12);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 12) {
			if (ActivityMedicalRecord.isSdCardMounted()) {
				// picPath changes only after a successful capture, so a cancelled camera keeps the
				// earlier photo.
				picPath = medicalDir + pictureName();
				showPicture();
			} else {
				// Without a card the camera returns only a thumbnail, and the stored photo stays.
				takePicButton.setImageBitmap((Bitmap) data.getExtras().get("data"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void togglePlayback() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			try {
				// If recordPath is "" or names no file, the IOException is only logged. The player
				// stays set and the icon still turns to stop, so the next tap goes to onCompletion
				// and releases it.
				mediaPlayer.setDataSource(recordPath);
				mediaPlayer.prepare();
				mediaPlayer.start();
				mediaPlayer.setOnCompletionListener(this);
			} catch (IOException e) {
				Log.e("i", "prepare() failed");
			}
			playImage.setImageResource(R.drawable.btn_stop);
		} else {
			// A second tap while the note plays stops it early, using the same release and icon
			// reset as natural completion.
			onCompletion(mediaPlayer);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Releasing and then clearing the field makes the next togglePlayback build a fresh
		// player.
		mp.release();
		mediaPlayer = null;
		playImage.setImageResource(R.drawable.btn_play);
	}

	private void next() {
		String date = dateEdit.getText().toString();
		// The date is checked before the illness, so when both are empty only the date toast
		// appears.
		if (date.equals("")) {
			Toast.makeText(getApplicationContext(), "日期不能为空", Toast.LENGTH_SHORT).show();
		} else if (illnessEdit.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "疾病不能为空", Toast.LENGTH_SHORT).show();
		} else {
			diagnosis.setTime(date);
			// The year comes from the first four characters, for example 2025 from "2025.04.01". A
			// date shorter than four characters or not starting with digits throws instead of
			// being stored.
			diagnosis.setYear(Integer.valueOf(date.substring(0, 4)));
			diagnosis.setDiseaseName(illnessEdit.getText().toString());
			// picPath may still be null when the record never had a photo, and then null is
			// written.
			diagnosis.setScreenShotName(picPath);
			// After the note is deleted this is "" and duration is 0, as
			// theEditScreensNextChecksItsFieldsAndTheNoteCanBeDeleted asserts.
			diagnosis.setVoiceFile(recordPath);
			diagnosis.setRecordDuration(Integer.valueOf(duration));
			Intent intent = new Intent(this, ActivityUpdateMedical.class);
			intent.putExtra("Diagnosis2", diagnosis);
			// This screen is not finished here, so it stays on the back stack under
			// ActivityUpdateMedical.
			startActivity(intent);
		}
	}

	private void leave() {
		finish();
		ActivityExitHelper.release(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mr_cancel:
			leave();
			break;
		case R.id.mr_next:
			next();
			break;
		case R.id.mr_date:
			Calendar calendar = Calendar.getInstance();
			new DatePickerDialog(this, new UpdateMedRDateSetListener(this), calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.mr_takepic:
			takePicture();
			break;
		case R.id.mr_pause:
			togglePlayback();
			break;
		case R.id.mr_delete:
			// The note is removed only from the positive button. Because the dialog is not
			// cancelable, only one of its two buttons closes it.
			new AlertDialog.Builder(this).setMessage("确定要删除录音文件吗？").setCancelable(false)
					.setPositiveButton("确定", new UpdateMedRDeleteTapeListener(this))
					.setNegativeButton("取消", new UpdateMedRCancelListener(this)).create().show();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key leaves the same way as the cancel button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			leave();
		}
		return false;
	}
}
