/*
 * Collects the drugs for one diagnosis and stores them. The screen starts with a fixed first drug
 * row from the layout, and addDrugRow appends further rows whose views are kept in maps keyed by
 * generated ids. Each photo button starts the camera through takePicture, and onActivityResult
 * records that button's file path and shows the picture. On finish, saveRecord inserts the
 * Diagnosis passed in the intent, then one drug row per entry linked by its dgid, and opens
 * MainActivity for the record's user. Photo names and the restored currentButton rely on
 * nextDrugId and the id counters, which are set once or only increase.
 */
package com.solrevo.medicalrecord.app.controller;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.session.tracker.ActivityExitHelper;
import com.solrevo.medicalrecord.app.MedicalRecordApplication;
import com.solrevo.medicalrecord.app.R;
import com.solrevo.medicalrecord.app.database.DatabaseHelper;
import com.solrevo.medicalrecord.app.database.Diagnosis;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ActivityMedical extends Activity implements OnClickListener {
	/**
	 * Root of external storage, read once when the class loads; drugDir is built under it.
	 */
	public static final String sdCardPath = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	private DatabaseHelper db;

	DatePickerDialog.OnDateSetListener dateSetListener = new MedicalDateSetListener(this);

	private Diagnosis diagnosis;

	/**
	 * Converts dp to pixels, adding 1 before truncation: at density 2.0, 15 dp gives 31 px; at
	 * density 1.5, 7 dp gives 11.5 and so 11 px.
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) (context.getResources().getDisplayMetrics().density * dp + 1.0F);
	}

	/**
	 * Closes the soft keyboard of the view's window; a view without a window token is skipped and
	 * any exception is swallowed.
	 */
	private void hideKeyboard(View view) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = view.getWindowToken();
			if (windowToken != null) {
				imm.hideSoftInputFromWindow(windowToken, 0);
			}
		} catch (Exception e) {
		}
	}
	private ImageButton takePicButton1;
	private EditText drugNameEdit;
	private ImageView sysImage;
	private ImageView deleteImage;
	private ImageView finishImage;
	private ImageView addImage;
	private TextView cancelText;
	/**
	 * Set in onCreate with a trailing slash, so new File(drugDir, name) and plain string
	 * concatenation give the same path.
	 */
	private String drugDir;

	Calendar calendar;

	// Takes the system's current date into calendar and hides the keyboard from the date field.
	void getSystemDate(EditText edit) {
		calendar = Calendar.getInstance();
		hideKeyboard(edit);
	}

	/**
	 * Chooses the file the camera writes and remembers it per button in picNames. With nextDrugId
	 * 5, the fixed first button uses MedicalPic5.jpg and each added row its own name from
	 * rowPicName: MedicalPic05.jpg, MedicalPic005.jpg, and so on, so all drugs of one save share
	 * the number.
	 */
	void takePicture(ImageButton button) {
		currentButton = button;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (button.getId() == R.id.med_takepic1) {
			picFileName = "MedicalPic" + nextDrugId + ".jpg";
		} else if (picNames.get(currentButton.getId()) == null) {
			// onActivityResult repeats the same rule for drugPicNames.
			picFileName = rowPicName(currentButton.getId(), nextDrugId);
			// Remembering the name means a retake from the same button overwrites the same file
			// instead of creating another.
			picNames.put(currentButton.getId(), picFileName);
		} else {

			picFileName = (String) picNames.get(currentButton.getId());
		}
		File file = new File(drugDir, picFileName);
		// Only the parent directory is created here; the camera app writes the file itself.
		if (!file.exists()) {
			file.getParentFile().mkdirs();
		}
		Uri uri = Uri.fromFile(file);
		// Without mounted storage no output path is passed, and the camera returns only a
		// thumbnail in the result intent.
		if (isSdCardMounted()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}
		// Request code 12 is the only one onActivityResult handles.
		startActivityForResult(intent, 12);
	}

	/**
	 * The photo file of the added row whose button id is 10000+k: k+1 zeros after "Pic", then the
	 * number, as in MedicalPic05.jpg for the first added row. Each row has its own name, whatever
	 * order the rows are photographed in.
	 */
	static String rowPicName(int buttonId, int number) {
		// new char[n] holds n '\0' characters, which replace turns into zeros: button 10002 gives
		// three zeros, so with number 7 the name is MedicalPic0007.jpg.
		return "MedicalPic" + new String(new char[buttonId - 9999]).replace('\0', '0') + number
				+ ".jpg";
	}

	private Bitmap bitmap;

	/**
	 * Used only to derive nextDrugId in onCreate.
	 */
	private int lastDrugId;

	/**
	 * Number shared by every photo name of this screen; set once in onCreate to the last stored
	 * drid plus one, or 1 when the drug table is empty.
	 */
	private int nextDrugId;

	private void loadPhoto(String imgpath) {
		Options opts = new Options();
		// Each side is halved, so the bitmap needs about a quarter of the full image's memory.
		opts.inSampleSize = 2;
		// With inJustDecodeBounds set, this first decode only reads the size and returns null; the
		// second pass does the real decode with the same sample size.
		opts.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(imgpath, opts);
		opts.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(imgpath, opts);
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		// The layout's first button is reached through takePicButton1, added rows through
		// currentButton.
		if (currentButton.getId() == R.id.med_takepic1) {
			takePicButton1.setBackground(bd);
			takePicButton1.setVisibility(View.VISIBLE);
		} else {
			currentButton.setBackground(bd);
			currentButton.setVisibility(View.VISIBLE);
		}
	}

	private Cursor drugCursor;

	private Cursor diagnosisCursor;

	/**
	 * dgid of the diagnosis inserted by saveRecord; it stays 0 when no Diagnosis came with the
	 * intent, and every drug row then carries dgid 0.
	 */
	private int diagnosisId;

	private String picFileName;

	private String currentImageName;

	// The first drug's own photo; currentImageName is set by every photo result.
	private String firstImageName;

	/**
	 * Photo button whose camera result is pending; restored from its saved id in onCreate.
	 */
	ImageButton currentButton;

	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private void bindListeners() {
		takePicButton1.setOnClickListener(this);
		sysImage.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		finishImage.setOnClickListener(this);
		deleteImage.setOnClickListener(this);
		addImage.setOnClickListener(this);

		calendar = Calendar.getInstance();
		validDateEdit.setOnClickListener(new MedicalDateClickListener(this));
		// TYPE_NULL keeps the keyboard closed, so taps go to MedicalDateClickListener instead of
		// typing.
		validDateEdit.setInputType(InputType.TYPE_NULL);
	}

	private void bindViews() {
		takePicButton1 = (ImageButton) findViewById(R.id.med_takepic1);
		drugNameEdit = (EditText) findViewById(R.id.med_name1);
		validDateEdit = (EditText) findViewById(R.id.med_date1);
		sysImage = (ImageView) findViewById(R.id.med_sys1);
		cancelText = (TextView) findViewById(R.id.med_cancel);
		finishImage = (ImageView) findViewById(R.id.med_finish);
		deleteImage = (ImageView) findViewById(R.id.med_delete1);
		drugLayout = (LinearLayout) findViewById(R.id.med_ll);
		addImage = (ImageView) findViewById(R.id.med_add_medical);
	}

	/**
	 * The diagnosis is inserted first because every drug row needs its dgid; then the first drug
	 * and the added rows are inserted, the user's name is looked up by uid, and MainActivity is
	 * opened for that user.
	 */
	private void saveRecord() {
		if (diagnosis != null) {
			ContentValues values = new ContentValues();
			values.put("diseaseName", diagnosis.getDiseaseName());
			if (diagnosis.getScreenShotName() != null) {
				values.put("screenShotName",
						diagnosis.getScreenShotName());
			}
			values.put("time", diagnosis.getTime());
			if (diagnosis.getVoiceFile() != null) {
				values.put("voiceFile", diagnosis.getVoiceFile());
				values.put("recordDuration",
						diagnosis.getRecordDuration());
			}
			values.put("year", diagnosis.getYear());
			values.put("uid", diagnosis.uid);
			db.insert("diagnosis", values);
			// The new dgid is read back as the last row of an unfiltered query, which takes the
			// insert to be the table's last row.
			diagnosisCursor = db.rawQuery("select * from "
					+ "diagnosis");
			diagnosisCursor.moveToLast();
			diagnosisId = diagnosisCursor
					.getInt(diagnosisCursor
							.getColumnIndex("dgid"));
			diagnosisCursor.close();
		}

		// Only the first drug is checked here; onClick checks the added rows before calling this.
		if (validDateEdit.getText().toString().equals("")
				|| drugNameEdit.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "数据不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			ContentValues values = new ContentValues();
			// Set only by a photo result with storage mounted; otherwise this drug row has no
			// imageName.
			if (firstImageName != null) {
				values.put("imageName", firstImageName);
			}
			values.put("name", drugNameEdit.getText()
					.toString());
			values.put("validTime", validDateEdit.getText()
					.toString());
			values.put("dgid", diagnosisId);
			db.insert("drug", values);

			// If any added row is incomplete, only the first drug is stored.
			if (!hasEmptyField()) {
				// HashMap order is unspecified, so added drugs may be inserted in any order.
				for (Integer key : (Set<Integer>) nameEdits.keySet()) {
					ContentValues _values = new ContentValues();
					// name ids minus 20000 give the row's picture button id
					if (drugPicNames.get(key - 20000) != null) {
						_values.put("imageName",
								(String) drugPicNames.get(key - 20000));
					}

					_values.put(
							"name",
							((EditText) nameEdits.get(key))
									.getText().toString());
					// Name id minus 10000 is the same row's date field, as in 30001 to 20001.
					_values.put(
							"validTime",
							((EditText) dateEdits.get(key - 10000))
									.getText().toString());
					_values.put("dgid", diagnosisId);
					db.insert("drug", _values);
				}
			}

			// The user's name is fetched by the diagnosis uid so MainActivity receives both uid
			// and uname.
			Cursor cursor = db.rawQuery("select * from user"
					+ " where uid="
					+ String.valueOf(diagnosis.getUid()));
			cursor.moveToFirst();
			String uname = cursor.getString(cursor
					.getColumnIndex("name"));
			cursor.close();
			Intent intent = new Intent();
			intent.setClass(ActivityMedical.this, MainActivity.class);
			intent.putExtra("uid", diagnosis.getUid());
			intent.putExtra("uname", uname);
			startActivity(intent);
			finish();
			ActivityExitHelper.release(ActivityMedical.this);
		}
	}

	// Views of added drug rows, keyed by their generated ids
	Map picButtons = new HashMap();

	/**
	 * Date fields of added rows, keyed by ids 20000+k.
	 */
	Map dateEdits = new HashMap();

	/**
	 * Name fields of added rows, keyed by ids 30000+k; saveRecord and hasEmptyField walk this map
	 * and reach the other views of each row by id arithmetic.
	 */
	Map nameEdits = new HashMap();

	LinearLayout drugLayout;

	// Id counters for the views of added drug rows
	private int nextLayoutId = 0;

	private int nextRowId = 1000;

	private int nextDeleteId = 3000;

	/**
	 * Picture, date and name counters each advance once per row, so the k-th added row, counted
	 * from 0, gets 10000+k, 20000+k and 30000+k; the arithmetic in saveRecord and hasEmptyField
	 * depends on this.
	 */
	private int nextPicId = 10000;

	private int nextDateId = 20000;

	private int nextNameId = 30000;

	/**
	 * Appends one drug row as two children of drugLayout: a line with the photo button beside a
	 * column of name and date fields, and a second line with a hidden scan icon and label plus the
	 * row's delete icon. The button and both fields enter their maps before the views are
	 * attached.
	 */
	private void addDrugRow() {
		final LinearLayout ll = new LinearLayout(ActivityMedical.this);
		LayoutParams lp1 = new LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.setMargins(dpToPx(ActivityMedical.this, 15), dpToPx(ActivityMedical.this, 15),
				dpToPx(ActivityMedical.this, 15), 0);
		ll.setId(nextLayoutId++);
		ll.setLayoutParams(lp1);

		final LinearLayout drugDetailll = new LinearLayout(
				ActivityMedical.this);
		LayoutParams lp2 = new LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp2.setMargins(dpToPx(ActivityMedical.this, 10), 0, 0, 0);
		drugDetailll.setOrientation(LinearLayout.VERTICAL);
		drugDetailll.setLayoutParams(lp2);

		ImageButton picButton = new ImageButton(ActivityMedical.this);
		LayoutParams lp = new LayoutParams(dpToPx(ActivityMedical.this, 110),
				dpToPx(ActivityMedical.this, 110));
		picButton.setId(nextPicId++);
		picButton.setLayoutParams(lp);
		picButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
		picButton.setBackgroundResource(R.drawable.btn_takepic2);
		picButton.setOnClickListener(new MedicalImageClickListener(
				ActivityMedical.this));
		// nextPicId has already been advanced, so minus 1 is the id just given to the button.
		picButtons.put(nextPicId - 1, picButton);

		final EditText drugNameEdit = new EditText(ActivityMedical.this);
		final EditText drugValidDateEdit = new EditText(
				ActivityMedical.this);

		LayoutParams llp = new LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		llp.setMargins(0, 0, 0, dpToPx(ActivityMedical.this, 7));
		drugNameEdit.setPadding(dpToPx(ActivityMedical.this, 7), 0,
				dpToPx(ActivityMedical.this, 7), 0);
		drugNameEdit.setBackgroundColor(Color.rgb(242, 185, 176));
		drugNameEdit.setTextColor(Color.rgb(196, 93, 75));
		drugNameEdit.setHintTextColor(Color.WHITE);
		drugNameEdit.setSingleLine();
		drugNameEdit.setHint("药品名称");
		drugNameEdit.setId(nextNameId++);
		drugNameEdit.setLayoutParams(llp);
		nameEdits.put(nextNameId - 1, drugNameEdit);

		LayoutParams llp2 = new LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		llp2.setMargins(0, dpToPx(ActivityMedical.this, 7), 0, 0);
		drugValidDateEdit.setId(nextDateId++);
		// As with the first date field, typing is disabled and taps go to
		// MedicalDateClickListener.
		drugValidDateEdit.setInputType(InputType.TYPE_NULL);
		drugValidDateEdit.setOnClickListener(new MedicalDateClickListener(
				ActivityMedical.this));
		drugValidDateEdit.setPadding(dpToPx(ActivityMedical.this, 7), 0,
				dpToPx(ActivityMedical.this, 7), 0);
		drugValidDateEdit.setLayoutParams(llp2);
		drugValidDateEdit.setSingleLine();
		drugValidDateEdit.setHintTextColor(Color.WHITE);
		drugValidDateEdit.setHint("有效期");
		drugValidDateEdit.setBackgroundColor(Color.rgb(242, 185, 176));
		drugValidDateEdit.setTextColor(Color.rgb(196, 93, 75));
		dateEdits.put(nextDateId - 1, drugValidDateEdit);

		final LinearLayout lr = new LinearLayout(ActivityMedical.this);

		LayoutParams lp3 = new LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp3.setMargins(0, dpToPx(ActivityMedical.this, 5), 0, 0);
		lr.setId(nextRowId);
		lr.setId(nextRowId++);
		lr.setLayoutParams(lp3);

		ImageView qrImage = new ImageView(ActivityMedical.this);
		LayoutParams qrlp = new LayoutParams(
				dpToPx(ActivityMedical.this, 27),
				dpToPx(ActivityMedical.this, 27));
		qrlp.setMargins(dpToPx(ActivityMedical.this, 35), 0, 0, 0);
		qrImage.setImageResource(R.drawable.btn_qr);
		qrImage.setLayoutParams(qrlp);
		// The scan icon and its label are created hidden.
		qrImage.setVisibility(View.GONE);
		lr.addView(qrImage);

		TextView qrText = new TextView(ActivityMedical.this);
		LayoutParams qrtextlp = new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		qrtextlp.gravity = Gravity.CENTER_VERTICAL;
		qrtextlp.setMargins(dpToPx(ActivityMedical.this, 5), 0, 0, 0);
		qrText.setTextColor(Color.WHITE);
		qrText.setVisibility(View.GONE);
		qrText.setText("扫一扫");
		qrText.setLayoutParams(qrtextlp);
		lr.addView(qrText);

		LinearLayout drugRowDeleteLl = new LinearLayout(ActivityMedical.this);
		LayoutParams lp4 = new LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lp4.setMargins(0, 0, dpToPx(ActivityMedical.this, 20), 0);
		lp4.gravity = Gravity.RIGHT;
		drugRowDeleteLl.setGravity(Gravity.RIGHT);
		drugRowDeleteLl.setLayoutParams(lp4);

		ImageView ivDeleteDrug = new ImageView(ActivityMedical.this);
		LayoutParams lp6 = new LayoutParams(
				dpToPx(ActivityMedical.this, 27),
				dpToPx(ActivityMedical.this, 27));
		lp6.setMargins(dpToPx(ActivityMedical.this, 230),
				0, 0, 0);
		ivDeleteDrug.setImageResource(R.drawable.btn_delete);
		// Delete ids come from their own counter starting at 3000.
		ivDeleteDrug.setId(nextDeleteId++);
		ivDeleteDrug.setOnClickListener(new DrugDeleteClickListener(
				ActivityMedical.this));
		ivDeleteDrug.setLayoutParams(lp6);
		drugRowDeleteLl.addView(ivDeleteDrug);

		lr.addView(drugRowDeleteLl);

		drugDetailll.addView(drugNameEdit);
		drugDetailll.addView(drugValidDateEdit);

		ll.addView(picButton);
		ll.addView(drugDetailll);

		// Both lines are appended in order, so each added row takes two consecutive children of
		// drugLayout.
		drugLayout.addView(ll);
		drugLayout.addView(lr);
	}

	Map picNames = new HashMap();
	Map drugPicNames = new HashMap();

	int year;

	int month;

	int day;

	/**
	 * Returns true as soon as any added row has an empty name or date; with no added rows it
	 * returns false.
	 */
	public boolean hasEmptyField() {
		boolean b = false;
		for (Integer key : (Set<Integer>) nameEdits.keySet()) {
			if (((EditText) nameEdits.get(key)).getText()
					.toString().equals("")
					|| ((EditText) nameEdits.get(key)).getText()
							.toString().equals(null)
					|| ((EditText) dateEdits.get(key - 10000))
							.getText().toString().equals("")
					|| ((EditText) dateEdits.get(key - 10000))
							.getText().toString().equals(null)) {
				b = true;
				break;
			}
		}
		return b;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only successful results of request 12 are handled, so a cancelled capture leaves the
		// button unchanged. An added row's button is gone when the screen was recreated meanwhile.
		if (resultCode == RESULT_OK && currentButton != null) {
			if (requestCode == 12) {
				// Each path below repeats the name takePicture gave the camera, now with the
				// drugDir prefix, so the photo is read back from where it was written.
				if (isSdCardMounted()) {
					if (currentButton.getId() == R.id.med_takepic1) {

						// Only the first button sets firstImageName, which saveRecord stores for
						// the first drug.
						currentImageName = firstImageName = drugDir + "MedicalPic"
								+ nextDrugId + ".jpg";

					} else if (drugPicNames.get(currentButton.getId()) == null) {
						currentImageName = drugDir
								+ rowPicName(currentButton.getId(), nextDrugId);
						drugPicNames.put(currentButton.getId(),
								currentImageName);
					} else {

						currentImageName = (String) drugPicNames
								.get(currentButton.getId());
					}

					// loadPhoto reads currentButton, so that field must still point at the button
					// that started the capture.
					loadPhoto(currentImageName);
				} else {
					// No path is recorded here, so saveRecord stores no image for this drug.
					bitmap = (Bitmap) data.getExtras().get("data");
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					if (currentButton.getId() == R.id.med_takepic1) {
						takePicButton1.setBackground(bd);
						takePicButton1.setVisibility(View.VISIBLE);
					} else {
						currentButton.setBackground(bd);
						currentButton.setVisibility(View.VISIBLE);
					}
				}

			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// The camera can outlive this screen; the recreated screen finds the button again by its id.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// View.NO_ID is written when no capture was started.
		outState.putInt("currentButton", currentButton == null ? View.NO_ID : currentButton.getId());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.med_takepic1:
			takePicture(takePicButton1);
			break;
		case R.id.med_cancel:
			finish();
			ActivityExitHelper.release(ActivityMedical.this);
			break;
		case R.id.med_finish:
			// Added rows and the first drug are all checked before saveRecord runs.
			if (hasEmptyField() || drugNameEdit.getText().toString().equals("")
					|| validDateEdit.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "数据不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				saveRecord();
			}
			break;

		case R.id.med_delete1:
			// The layout's first drug row can't be removed; only a toast is shown.
			Toast.makeText(getApplicationContext(), "第一个药品不能删除",
					Toast.LENGTH_SHORT).show();

			break;
		case R.id.med_add_medical:
			addDrugRow();
			break;
		default:
			break;
		}
	}

	EditText validDateEdit;

	EditText currentDateEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical);
		MedicalRecordApplication.getInstance().addActivity(ActivityMedical.this);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras diagnosis stays null and saveRecord inserts no diagnosis.
			diagnosis = (Diagnosis) extras.getSerializable("Diagnosis");
		}
		db = new DatabaseHelper(ActivityMedical.this);
		// Only the last row is read, its drid taken as the highest so far.
		drugCursor = db.rawQuery("select * from drug");
		if (drugCursor.moveToLast()) {
			lastDrugId = drugCursor.getInt(drugCursor
					.getColumnIndex("drid"));
			nextDrugId = lastDrugId + 1;
		} else {
			nextDrugId = 1;
		}
		drugCursor.close();
		drugDir = sdCardPath + "/medical/drug/";
		File file = new File(drugDir);
		if (!file.exists()) {
			// mkdir creates only the last level; takePicture calls mkdirs on the parent before
			// each capture.
			file.mkdir();
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		bindViews();
		bindListeners();
		if (savedInstanceState != null) {
			// Runs after bindViews, so the layout's first button can be found; for NO_ID no view
			// matches and currentButton stays null.
			currentButton = (ImageButton) findViewById(savedInstanceState.getInt("currentButton"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and tells ActivityExitHelper; every key is reported as
		// unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ActivityExitHelper.release(ActivityMedical.this);
		}
		return false;
	}

}
