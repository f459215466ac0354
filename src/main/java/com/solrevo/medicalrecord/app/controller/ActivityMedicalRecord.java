/*
 * Collects a diagnosis, with its date, illness name, an optional photo and an optional voice
 * recording, and hands it on without writing to the database. saveRecord checks the fields, builds
 * a Diagnosis and passes it as a serializable extra to ActivityMedical, which does the insert. The
 * photo file is numbered with nextDiagnosisId, taken in onCreate from the last stored dgid, and
 * onRestart re-reads it to tell whether the next screen saved a record. Playback alternates
 * between creating a MediaPlayer and releasing it, with readyToPlay marking which step comes next.
 */
package com.solrevo.medicalrecord.app.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.session.tracker.ActivityExitHelper;
import com.solrevo.medicalrecord.app.MedicalRecordApplication;
import com.solrevo.medicalrecord.app.R;
import com.solrevo.medicalrecord.app.database.DatabaseHelper;
import com.solrevo.medicalrecord.app.database.Diagnosis;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class ActivityMedicalRecord extends Activity implements
		OnCompletionListener, OnClickListener {

	/**
	 * One more than the last stored dgid, or 1 for an empty table; names the photo file and is
	 * refreshed in onRestart.
	 */
	int nextDiagnosisId;
	private Cursor diagnosisCursor;

	private int diagnosisId;
	String medicalDir;

	private EditText illnessEdit;
	private ImageButton takePicButton;

	private DatabaseHelper database;
	private Diagnosis diagnosis;

	private DatePickerDialog datePickerDialog;

	private MediaPlayer mediaPlayer;

	private int userId;

	/**
	 * True while no player is held; togglePlayback and onCompletion flip it.
	 */
	private boolean readyToPlay = true;

	private ImageView cancelImage;

	private ImageView playImage;

	private TextView nextText;

	private ImageView deleteImage;

	public static final String sdCardPath = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	private Bitmap bitmap;

	EditText dateEdit;

	int month;

	/**
	 * Closes the keyboard of the view's window; without a window token nothing happens, and any
	 * exception is swallowed.
	 */
	private void hideKeyboard(View dateEdit) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = dateEdit.getWindowToken();
			if (windowToken != null) {
				imm.hideSoftInputFromWindow(windowToken, 0);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The first decode only measures the file and returns null; the second decodes it with each
	 * side halved.
	 */
	private void loadPhoto(String imgpath) {
		Options opts = new Options();
		opts.inSampleSize = 2;
		opts.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(imgpath, opts);
		opts.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(imgpath, opts);
		takePicButton.setImageBitmap(bitmap);
		takePicButton.setVisibility(View.VISIBLE);
	}

	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private void bindListeners() {
		cancelImage.setOnClickListener(this);
		nextText.setOnClickListener(this);
		playImage.setOnClickListener(this);
		deleteImage.setOnClickListener(this);
		takePicButton.setOnClickListener(this);
		dateEdit.setOnClickListener(this);
		takeVideoButton.setOnLongClickListener(new MedicalRecordLongClickListener(this));
		takeVideoButton.setOnTouchListener(new MedicalRecordTapeTouchListener(this));
	}

	/**
	 * Path of the recording; an empty string means none, which saveRecord and togglePlayback both
	 * check.
	 */
	String recordPath = "";

	Dialog dialog;

	/**
	 * Set only when the camera wrote a file under medicalDir; stays null after a thumbnail-only
	 * result.
	 */
	private String picPath;

	private void bindViews() {
		cancelImage = (ImageView) findViewById(R.id.mr_cancel);
		nextText = (TextView) findViewById(R.id.mr_next);
		playImage = (ImageView) findViewById(R.id.mr_pause);
		deleteImage = (ImageView) findViewById(R.id.mr_delete);
		dateEdit = (EditText) findViewById(R.id.mr_date);
		illnessEdit = (EditText) findViewById(R.id.mr_illness);
		takePicButton = (ImageButton) findViewById(R.id.mr_takepic);
		takeVideoButton = (ImageButton) findViewById(R.id.mr_takevideo);
		secVideoText = (TextView) findViewById(R.id.medicalrecord_secvideo);
		tapeLayout = (LinearLayout) findViewById(R.id.tapeLine);
	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new MedicalRecordDateSetListener(this);

	LinearLayout tapeLayout;

	long recordStart;

	long recordEnd;

	String durationText;

	/**
	 * Opens the picker on today's date; the chosen date goes to dateSetListener.
	 */
	private void showDatePicker() {
		Calendar calendar = Calendar.getInstance();
		datePickerDialog = new DatePickerDialog(ActivityMedicalRecord.this,
				dateSetListener, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}

	private void saveRecord() {
		// Date is checked before illness, so only the first missing field is reported.
		if (dateEdit.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "日期不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (illnessEdit.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "疾病不能为空",
					Toast.LENGTH_SHORT).show();
		} else {

			diagnosis = new Diagnosis();
			diagnosis.setDiseaseName(illnessEdit.getText().toString());
			diagnosis.setTime(dateEdit.getText().toString());
			if (picPath != null) {
				diagnosis.setScreenShotName(picPath);
			}
			if (recordPath != null && !recordPath.equals("")) {
				diagnosis.setVoiceFile(recordPath);

				if (durationText != null) {
					// durationText must hold an integer, or Integer.valueOf throws
					// NumberFormatException.
					diagnosis.setRecordDuration(Integer.valueOf(durationText));
				}
			}
			// The year is the first four characters of the date text; a shorter or non-numeric
			// start makes this throw.
			diagnosis.setYear(Integer.valueOf(dateEdit.getText().toString()
					.substring(0, 4)));
			diagnosis.setUid(userId);
			Intent intent = new Intent();
			intent.setClass(ActivityMedicalRecord.this, ActivityMedical.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("Diagnosis", diagnosis);
			intent.putExtras(bundle);
			// This screen isn't finished, so returning to it goes through onRestart.
			startActivity(intent);
		}
	}

	/**
	 * Each start creates a new MediaPlayer, and each stop, or the end of playback, releases it. If
	 * prepare fails the state still flips, so the next tap releases that player.
	 */
	private void togglePlayback() {
		if (recordPath == null || recordPath.equals("")) {
			Toast.makeText(getApplicationContext(), "您没有录音", Toast.LENGTH_LONG)
					.show();
		} else {
			if (readyToPlay) {
				mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.setDataSource(recordPath);
					mediaPlayer.prepare();
					mediaPlayer.start();
					mediaPlayer.setOnCompletionListener(this);
				} catch (IOException e) {
					Log.e("i", "prepare() failed");
				}
				playImage.setImageResource(R.drawable.btn_stop);
				readyToPlay = false;
			} else {
				// readyToPlay false means a player was created, so mediaPlayer is set here.
				mediaPlayer.release();
				mediaPlayer = null;
				playImage.setImageResource(R.drawable.btn_play);
				readyToPlay = true;
			}
		}
	}

	private String imageName;
	ImageView videoImage;
	ImageButton takeVideoButton;

	TextView secVideoText;

	private void takePicture() {
		// The name depends only on nextDiagnosisId, so a retake before saving overwrites the same
		// file.
		imageName = "MedicalReCordPic" + nextDiagnosisId + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(medicalDir, imageName);
		if (!file.exists()) {
			// Only the last directory level is created; medicalDir itself is made in onCreate.
			file.getParentFile().mkdir();
		}
		Uri uri = Uri.fromFile(file);
		// Without mounted storage no output path goes to the camera, which then returns only a
		// thumbnail.
		if (isSdCardMounted()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}
		startActivityForResult(intent, 12);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			if (requestCode == 12) {
				if (isSdCardMounted()) {
					// Rebuilt by the same rule as takePicture; medicalDir ends with a slash, so
					// concatenation matches new File(medicalDir, imageName).
					picPath = medicalDir + "MedicalReCordPic"
							+ nextDiagnosisId + ".jpg";
					loadPhoto(picPath);
				} else {
					// Without a card the camera returns only a thumbnail in the "data" extra, and
					// picPath stays unset.
					bitmap = (Bitmap) data.getExtras().get("data");
					takePicButton.setImageBitmap(bitmap);
					takePicButton.setVisibility(View.VISIBLE);
				}

			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mr_cancel:
			finish();
			ActivityExitHelper.release(ActivityMedicalRecord.this);
			break;
		case R.id.mr_next:
			saveRecord();
			break;
		case R.id.mr_date:
			showDatePicker();
			// The keyboard is hidden after the picker opens, so the date field shows no soft
			// keyboard.
			hideKeyboard(dateEdit);
			break;
		case R.id.mr_takepic:
			takePicture();
			break;
		case R.id.mr_pause:
			togglePlayback();
			break;
		case R.id.mr_delete:
			AlertDialog.Builder deletedialog = new AlertDialog.Builder(
					ActivityMedicalRecord.this);
			// setCancelable(false) means back and outside taps don't close it; one of the two
			// buttons must be chosen.
			deletedialog
					.setMessage("确定要删除录音文件吗？")
					.setCancelable(false)
					.setPositiveButton("确定", new MedicalRecordDeleteTapeListener(this))
					.setNegativeButton("取消", new MedicalRecordCancelListener(this));
			AlertDialog deleteAlertDialog = deletedialog.create();
			deleteAlertDialog.show();
			break;

		default:
			break;
		}
	}

	final int defaultFlag = 1;

	int year;

	int day;

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Runs when playback ends by itself, releasing the player and resetting the button as a
		// stop tap would.
		mp.release();
		mediaPlayer = null;
		playImage.setImageResource(R.drawable.btn_play);
		readyToPlay = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicalrecord);
		MedicalRecordApplication.getInstance().addActivity(ActivityMedicalRecord.this);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The uid goes into the Diagnosis, where ActivityMedical uses it to find the user's
			// name.
			userId = extras.getInt("uid");
		}
		database = new DatabaseHelper(ActivityMedicalRecord.this);
		diagnosisCursor = database.rawQuery("select * from "
				+ "diagnosis");
		// Only the last row is read, its dgid taken as the highest so far.
		if (diagnosisCursor.moveToLast()) {
			diagnosisId = diagnosisCursor.getInt(diagnosisCursor
					.getColumnIndex("dgid"));
			nextDiagnosisId = diagnosisId + 1;
		} else {
			nextDiagnosisId = 1;
		}
		diagnosisCursor.close();
		medicalDir = sdCardPath + "/medical/";
		File file = new File(medicalDir);
		if (!file.exists()) {
			file.mkdir();
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		bindViews();
		bindListeners();
	}

	/**
	 * Back from a saved record, its dgid is taken, so the next photo and recording are numbered
	 * after the last stored record again. Its photo and recording now belong to that record, so
	 * this screen lets them go rather than share or delete them.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		int lastId = nextDiagnosisId;
		diagnosisCursor = database.rawQuery("select * from diagnosis");
		if (diagnosisCursor.moveToLast()) {
			nextDiagnosisId = diagnosisCursor.getInt(diagnosisCursor.getColumnIndex("dgid")) + 1;
		}
		diagnosisCursor.close();
		if (nextDiagnosisId != lastId) {
			picPath = null;
			takePicButton.setImageBitmap(null);
			recordPath = "";
			tapeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and tells ActivityExitHelper; every key is reported as
		// unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ActivityExitHelper.release(ActivityMedicalRecord.this);

		}
		return false;
	}
}
