/*
 * Helpers shared by the test classes in this package. Database helpers open a new DatabaseHelper
 * on the Robolectric application and write rows the screens later read. start, next and book build
 * activities through Robolectric and follow the intents they send. camera and
 * cameraAfterRecreation answer photo requests by writing a PNG where the request asked. answer and
 * pick tap dialog buttons and then idle the main looper so posted work runs first. texts, all and
 * find walk view trees depth-first, and DeviceRecorder shadows MediaRecorder for tests that opt in
 * with @Config.
 */
package com.solrevo.medicalrecord.app.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solrevo.medicalrecord.app.R;
import com.solrevo.medicalrecord.app.database.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Test helpers: the app's own database, the screens it starts, and taps on their views. */
final class Screens {

	/**
	 * Each call makes a new helper on the same application, so rows inserted here are the ones the
	 * activities read.
	 */
	static DatabaseHelper db() {
		return new DatabaseHelper(RuntimeEnvironment.getApplication());
	}

	/**
	 * The id comes from getFirstIntByName, so the tests give each member a different name.
	 */
	static int member(String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		db().insert("user", values);
		return db().getFirstIntByName("user", name);
	}

	/** Stores a diagnosis and its drugs, given as name and expiry pairs; returns its dgid. */
	static int record(int uid, String time, String illness, String pic, String voice, String... drugs) {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("time", time);
		// The year comes from the first four characters, so time must start with a four-digit
		// year.
		values.put("year", Integer.valueOf(time.substring(0, 4)));
		values.put("diseaseName", illness);
		values.put("screenShotName", pic);
		values.put("voiceFile", voice);
		db().insert("diagnosis", values);
		// The largest dgid is the row just inserted as long as ids only grow.
		int dgid = Integer.parseInt(column("select max(dgid) from diagnosis"));
		// Drugs come as name and expiry pairs: "A", "X" adds one drug, while an odd count fails at
		// drugs[i + 1].
		for (int i = 0; i < drugs.length; i += 2) {
			ContentValues drug = new ContentValues();
			drug.put("name", drugs[i]);
			drug.put("validTime", drugs[i + 1]);
			drug.put("dgid", dgid);
			db().insert("drug", drug);
		}
		return dgid;
	}

	/** The first column of every row, joined with ",". */
	static String column(String sql) {
		// No rows give ""; a null value is appended as "null".
		Cursor cursor = db().rawQuery(sql);
		StringBuilder result = new StringBuilder();
		while (cursor.moveToNext()) {
			result.append(result.length() == 0 ? "" : ",").append(cursor.getString(0));
		}
		cursor.close();
		return result.toString();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup takes the activity through create, start and resume; a null intent is allowed.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The record book as ActivityAddPeople and ActivityMedical open it. */
	static MainActivity book(int uid, String name) {
		return start(MainActivity.class, new Intent().putExtra("uid", uid).putExtra("uname", name));
	}

	/** Starts the activity that the given one started last, with the intent it sent. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the intent, so a second call with no new start returns
		// null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** Taps, or long-presses, the side menu's entry with the given text. */
	static void menuEntry(MainActivity main, String name, boolean longPress) {
		ListView list = (ListView) main.findViewById(R.id.list_people);
		// populateItems lays out the rows so getChildAt returns them; a row matches if any text
		// inside it equals the name.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getCount(); i++) {
			if (find(list.getChildAt(i), name) != null) {
				if (longPress) {
					list.getChildAt(i).performLongClick();
				} else {
					list.performItemClick(list.getChildAt(i), i, i);
				}
				return;
			}
		}
		fail("no menu entry " + name);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static void camera(Activity activity) throws IOException {
		camera(activity, 4);
	}

	/** Answers the camera that the activity started: a photo of the given width in the file it asked for. */
	static void camera(Activity activity, int width) throws IOException {
		// The request is consumed here, so each camera call needs a fresh camera start from the
		// screen.
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
		photo(new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), width);
		// The data intent is empty because the photo already sits in the requested file.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
	}

	/** Answers the camera as camera does, but the system recreates the activity before the answer. */
	static <T extends Activity> T cameraAfterRecreation(ActivityController<T> screen, int width) throws IOException {
		// The request code is kept because the recreated instance never made the request; the
		// photo is written before recreation, as a camera would while the screen is away.
		ShadowActivity.IntentForResult request = shadowOf(screen.get()).getNextStartedActivityForResult();
		photo(new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), width);
		T recreated = screen.recreate().get();
		shadowOf(recreated).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent());
		return recreated;
	}

	static String photo(File file) throws IOException {
		return photo(file, 4);
	}

	static String photo(File file, int width) throws IOException {
		// Photos are always 4 pixels tall; the width is what tests decode to tell them apart.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	/** Each drug in drid order: its name, its photo's file name and, where the file is, the photo's width. */
	static String drugPhotos() {
		Cursor cursor = db().rawQuery("select name, imageName from drug order by drid");
		StringBuilder result = new StringBuilder();
		while (cursor.moveToNext()) {
			// String.valueOf turns a null imageName into "null", a file that does not exist,
			// giving entries like "C null,".
			File file = new File(String.valueOf(cursor.getString(1)));
			result.append(cursor.getString(0)).append(' ').append(file.getName());
			result.append(file.exists() ? " " + BitmapFactory.decodeFile(file.getPath()).getWidth() + "," : ",");
		}
		cursor.close();
		return result.toString();
	}

	/** A voice note file, one second long to Robolectric's media player. */
	static String voiceNote() throws IOException {
		File voice = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice.3gp");
		// An empty file is enough, since the shadow player takes its 1000 ms length from the
		// registered media info.
		new FileOutputStream(voice).close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		return voice.getPath();
	}

	/** Presses and lifts a finger on the view. */
	static void hold(View view) {
		// Both events carry time 0 and nothing idles between them, so under DeviceRecorder stop
		// throws.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Presses the view for the given time, then ends the touch with the given action. */
	static void hold(View view, Duration time, int end) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// idleFor advances the clock that SystemClock.uptimeMillis reads and runs what was posted
		// meanwhile.
		shadowOf(Looper.getMainLooper()).idleFor(time);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, end, 0, 0, 0));
	}

	/**
	 * The recorder as a device runs it: prepare opens the output file, and stop throws when the
	 * recorder is not recording or has recorded for under half a second, too short to hold sound.
	 */
	@Implements(MediaRecorder.class)
	public static class DeviceRecorder extends ShadowMediaRecorder {
		/**
		 * Uptime when recording started, compared in stop.
		 */
		private long started;

		@Implementation
		@Override
		protected void prepare() {
			try {
				// rw mode creates the file and fails when its folder is missing.
				new RandomAccessFile(getOutputPath(), "rw").close();
			} catch (IOException e) {
				DeviceRecorder.<RuntimeException>rethrow(e);
			}
			super.prepare();
		}

		@Implementation
		@Override
		protected void start() {
			started = SystemClock.uptimeMillis();
			super.start();
		}

		@Implementation
		@Override
		protected void stop() {
			// A 2-second hold gives 2000 ms and passes; hold without a duration gives 0 ms and
			// throws.
			if (getState() != STATE_RECORDING || SystemClock.uptimeMillis() - started < 500) {
				throw new IllegalStateException("stop failed");
			}
			super.stop();
		}

		/** Throws a checked exception, as MediaRecorder.prepare does, past the shadow's signature. */
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> void rethrow(Throwable e) throws T {
			// The cast to a type variable is erased, so the IOException is thrown unchanged.
			throw (T) e;
		}
	}

	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs what the button's handler posted before the test checks the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String question() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Picks a date in the picker that is showing; the month counts from 0. */
	static void pick(int year, int month, int day) {
		// The latest dialog must be the picker just opened, or the cast fails.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Parent text comes before children's; buttons and edit fields count, being TextViews.
	 */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Every view of the given type inside the given one, in layout order. */
	static <T extends View> List<T> all(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	/**
	 * Returns the first depth-first view whose text equals the given text exactly, or null.
	 */
	static TextView find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
