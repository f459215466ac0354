/*
 * Robolectric tests that drive the new-record flow from start to finish. The record screen takes a
 * date, an illness, a photo and a voice note. The drug screen adds, deletes and photographs drug
 * rows, and finishing returns to the record book. Each test opens screens through the Screens
 * helpers, taps views by id, and answers date pickers, the camera and confirm dialogs. It then
 * reads the app's own diagnosis and drug tables back with column or drugPhotos. For drug rows
 * added at run time, the tests use 30000 plus the row index for the name field, 20000 plus it for
 * the expiry button and 10000 plus it for the photo button.
 */
package com.solrevo.medicalrecord.app.controller;

import static com.solrevo.medicalrecord.app.controller.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.solrevo.medicalrecord.app.R;
import com.solrevo.medicalrecord.app.database.Diagnosis;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NewRecordTest {

	/**
	 * Runs before every test so any code that reads the external storage state finds it mounted.
	 */
	@Before
	public void mountCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static ActivityMedical drugsScreen(int uid) {
		return start(ActivityMedical.class, drugsIntent(uid));
	}

	/**
	 * The drug screen reads this Diagnosis from the "Diagnosis" extra; the time string and the
	 * year are set separately, so they are kept in step by hand.
	 */
	private static Intent drugsIntent(int uid) {
		Diagnosis diagnosis = new Diagnosis();
		diagnosis.setUid(uid);
		diagnosis.setDiseaseName("Cold");
		diagnosis.setTime("2026.03.05");
		diagnosis.setYear(2026);
		return new Intent().putExtra("Diagnosis", diagnosis);
	}

	@Test
	public void aNewRecordIsSavedWithItsDrugsAndShownInTheBook() throws Exception {
		int uid = member("Anna");
		MainActivity main = book(uid, "Anna");
		// With a member open in the book, the new-record button starts the record screen; next
		// then starts it with the intent the book sent.
		click(main, R.id.rl_new);
		ActivityMedicalRecord record = next(main, ActivityMedicalRecord.class);
		click(record, R.id.mr_date);
		// The picker counts months from 0, so month 2 is saved as 03 in the time string asserted
		// below.
		pick(2026, 2, 5);
		((EditText) record.findViewById(R.id.mr_illness)).setText("Cold");
		click(record, R.id.mr_takepic);
		// camera writes a photo 4 pixels wide to the path the screen asked for and hands back
		// RESULT_OK.
		camera(record);
		hold(record.takeVideoButton);
		// The duration label ends in a fixed suffix; stripping it leaves the seconds that must
		// match recordDuration in the saved row.
		String seconds = record.secVideoText.getText().toString().replace("秒录音", "");
		click(record, R.id.mr_next);

		ActivityMedical drugs = next(record, ActivityMedical.class);
		((EditText) drugs.findViewById(R.id.med_name1)).setText("Aspirin");
		click(drugs, R.id.med_date1);
		pick(2027, 0, 1);
		click(drugs, R.id.med_takepic1);
		camera(drugs);
		click(drugs, R.id.med_add_medical);
		((EditText) drugs.findViewById(30000)).setText("Ibuprofen");
		drugs.findViewById(20000).performClick();
		pick(2027, 9, 12);
		click(drugs, 10000);
		camera(drugs);
		click(drugs, R.id.med_finish);

		// The SQL joins the columns with spaces; the photo and voice files of this first record
		// are both numbered 1 under the medical folder.
		String medical = ActivityMedicalRecord.sdCardPath + "/medical/";
		assertEquals("Cold 2026.03.05 2026 " + medical + "MedicalReCordPic1.jpg " + medical + "MedicalRecordTape1.3gp " + Integer.parseInt(seconds) + " " + uid,
				column("select diseaseName||' '||time||' '||year||' '||screenShotName||' '||voiceFile||' '||recordDuration||' '||uid from diagnosis"));
		String drug = ActivityMedical.sdCardPath + "/medical/drug/";
		// Both drugs carry dgid 1, the only diagnosis in a fresh database; the fixed row's photo
		// is MedicalPic1.jpg and the first added row's MedicalPic01.jpg, so the two files differ.
		assertEquals("Aspirin 2027.01.01 1 " + drug + "MedicalPic1.jpg,Ibuprofen 2027.10.12 1 " + drug + "MedicalPic01.jpg",
				column("select name||' '||validTime||' '||dgid||' '||imageName from drug"));
		// Finishing is expected to reopen the book on the same member, whose name leads the title.
		MainActivity shown = next(drugs, MainActivity.class);
		assertEquals("Anna的病历夹", shown.actionName.getText().toString());
		assertNotNull(find(shown.diseaseLayout, "2026.03.05"));
	}

	@Test
	public void aSecondRecordFromTheSameScreenLeavesTheFirstRecordsPhotoAndNote() throws Exception {
		int uid = member("Anna");
		// A kept controller lets the test pause, stop and later restart this very instance.
		ActivityController<ActivityMedicalRecord> screen = Robolectric.buildActivity(ActivityMedicalRecord.class,
				new Intent().putExtra("uid", uid)).setup();
		ActivityMedicalRecord record = screen.get();
		record.dateEdit.setText("2026.03.05");
		((EditText) record.findViewById(R.id.mr_illness)).setText("Cold");
		click(record, R.id.mr_takepic);
		camera(record, 2);
		hold(record.takeVideoButton);
		click(record, R.id.mr_next);
		// Pausing and stopping mirrors the record screen going to the back while the drug screen
		// is in front.
		screen.pause().stop();
		ActivityMedical drugs = next(record, ActivityMedical.class);
		((EditText) drugs.findViewById(R.id.med_name1)).setText("A");
		drugs.validDateEdit.setText("2027.01.01");
		click(drugs, R.id.med_finish);
		// The same instance comes back, as after the drug screen finishes, and its voice-note
		// panel is expected to be hidden again.
		screen.restart().resume();
		assertEquals(View.GONE, record.tapeLayout.getVisibility());
		click(record, R.id.mr_takepic);
		camera(record, 5);

		// The only diagnosis row still points to a 2-pixel photo, so the width-5 photo went to
		// another file.
		assertEquals(2, BitmapFactory.decodeFile(column("select screenShotName from diagnosis")).getWidth());
	}

	/**
	 * Started without a uid extra, the book has no member, so the button only shows a toast and
	 * starts nothing.
	 */
	@Test
	public void aNewRecordNeedsAMember() {
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.rl_new);
		assertEquals("请先选择或创建用户", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * The date is checked first; the illness toast appears only once the date is filled in.
	 */
	@Test
	public void nextNeedsADateAndAnIllness() {
		ActivityMedicalRecord record = start(ActivityMedicalRecord.class, new Intent().putExtra("uid", 1));
		click(record, R.id.mr_next);
		assertEquals("日期不能为空", ShadowToast.getTextOfLatestToast());
		record.dateEdit.setText("2026.03.05");
		click(record, R.id.mr_next);
		assertEquals("疾病不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(record).getNextStartedActivity());
	}

	@Test
	public void theVoiceNotePlaysStopsAndIsDeleted() {
		ActivityMedicalRecord record = start(ActivityMedicalRecord.class, new Intent().putExtra("uid", 1));
		click(record, R.id.mr_pause);
		assertEquals("您没有录音", ShadowToast.getTextOfLatestToast());
		hold(record.takeVideoButton);
		assertEquals(View.VISIBLE, record.tapeLayout.getVisibility());
		// Robolectric's media player needs media info registered for a data source before it plays
		// it; here the recorded path gets a 5-second length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.recordPath), new ShadowMediaPlayer.MediaInfo(5000, 0));
		ImageView play = (ImageView) record.findViewById(R.id.mr_pause);
		play.performClick();
		assertEquals(R.drawable.btn_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
		play.performClick();
		assertEquals(R.drawable.btn_play, shadowOf(play.getDrawable()).getCreatedFromResId());

		click(record, R.id.mr_delete);
		assertEquals("确定要删除录音文件吗？", question());
		assertEquals("取消", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.GONE, record.tapeLayout.getVisibility());
		record.dateEdit.setText("2026.03.05");
		((EditText) record.findViewById(R.id.mr_illness)).setText("Cold");
		click(record, R.id.mr_next);
		// The diagnosis handed to the drug screen carries a null voice file once the note was
		// deleted.
		Diagnosis diagnosis = (Diagnosis) shadowOf(record).getNextStartedActivity().getSerializableExtra("Diagnosis");
		assertNull(diagnosis.getVoiceFile());
	}

	@Test
	@Config(shadows = DeviceRecorder.class)
	public void aCancelledPressKeepsItsRecordingAndAPressThatRecordsNothingLeavesNone() {
		ActivityMedicalRecord record = start(ActivityMedicalRecord.class, new Intent().putExtra("uid", 1));
		// Two seconds pass before ACTION_CANCEL, so stop succeeds and the file is kept.
		hold(record.takeVideoButton, Duration.ofSeconds(2), MotionEvent.ACTION_CANCEL);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, record.tapeLayout.getVisibility());
		File tape = new File(record.recordPath);
		assertTrue(tape.exists());

		// hold lets no time pass, so stop throws; the panel is expected hidden, the path cleared
		// and the file at the first path gone.
		hold(record.takeVideoButton);
		assertEquals(View.GONE, record.tapeLayout.getVisibility());
		assertEquals("", record.recordPath);
		assertFalse(tape.exists());

		// The extra folder is never created, so prepare cannot open the output file there.
		record.medicalDir += "missing/";
		hold(record.takeVideoButton, Duration.ofSeconds(2), MotionEvent.ACTION_UP);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, record.tapeLayout.getVisibility());
		assertEquals("", record.recordPath);
	}

	@Test
	public void aDeletedDrugRowIsNotSavedAndTheFirstStays() {
		int uid = member("Anna");
		ActivityMedical drugs = drugsScreen(uid);
		click(drugs, R.id.med_delete1);
		assertEquals("第一个药品不能删除", ShadowToast.getTextOfLatestToast());
		((EditText) drugs.findViewById(R.id.med_name1)).setText("Aspirin");
		drugs.validDateEdit.setText("2027.01.01");
		click(drugs, R.id.med_add_medical);
		click(drugs, R.id.med_add_medical);
		((EditText) drugs.findViewById(30001)).setText("Ibuprofen");
		((EditText) drugs.findViewById(20001)).setText("2027.02.02");
		// 3000 opens the delete question for added row 0, whose name field 30000 is then gone.
		click(drugs, 3000);
		assertEquals("确定要删除此药品吗？", question());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertNull(drugs.findViewById(30000));

		click(drugs, R.id.med_finish);
		// Only the fixed row and the filled row 1 are saved; the unfilled row that was deleted
		// does not stop finishing.
		assertEquals("Aspirin,Ibuprofen", column("select name from drug"));
	}

	@Test
	public void drugPhotosTakenInAnyOrderStayWithTheirDrugs() throws Exception {
		ActivityMedical drugs = drugsScreen(member("Anna"));
		((EditText) drugs.findViewById(R.id.med_name1)).setText("A");
		drugs.validDateEdit.setText("2027.01.01");
		for (int row = 0; row < 3; row++) {
			click(drugs, R.id.med_add_medical);
			((EditText) drugs.findViewById(30000 + row)).setText("BCD".substring(row, row + 1));
			((EditText) drugs.findViewById(20000 + row)).setText("2027.01.01");
		}
		click(drugs, 10002);
		camera(drugs, 4);
		click(drugs, 10000);
		camera(drugs, 2);
		click(drugs, R.id.med_takepic1);
		camera(drugs, 1);
		click(drugs, 10002);
		camera(drugs, 5);
		click(drugs, R.id.med_finish);

		// Row 1 got no photo, so its imageName prints as "null"; row 2 keeps the width-5 photo
		// that replaced its width-4 one.
		assertEquals("A MedicalPic1.jpg 1,B MedicalPic01.jpg 2,C null,D MedicalPic0001.jpg 5,", drugPhotos());
	}

	@Test
	public void aPhotoReturnedToARecreatedScreenStaysWithItsDrug() throws Exception {
		ActivityController<ActivityMedical> screen = Robolectric.buildActivity(ActivityMedical.class, drugsIntent(member("Anna"))).setup();
		click(screen.get(), R.id.med_add_medical);
		click(screen.get(), 10000);
		cameraAfterRecreation(screen, 2);
		click(screen.get(), R.id.med_takepic1);
		ActivityMedical drugs = cameraAfterRecreation(screen, 3);
		((EditText) drugs.findViewById(R.id.med_name1)).setText("A");
		drugs.validDateEdit.setText("2027.01.01");
		click(drugs, R.id.med_finish);

		// Only the fixed row is saved, with the width-3 photo taken for it, so the width-2 answer
		// for the added row did not land on it.
		assertEquals("A MedicalPic1.jpg 3,", drugPhotos());
	}

	@Test
	public void finishWithAnEmptyFieldSavesNothing() {
		int uid = member("Anna");
		ActivityMedical drugs = drugsScreen(uid);
		((EditText) drugs.findViewById(R.id.med_name1)).setText("Aspirin");
		drugs.validDateEdit.setText("2027.01.01");
		click(drugs, R.id.med_add_medical);
		((EditText) drugs.findViewById(30000)).setText("Ibuprofen");
		click(drugs, R.id.med_finish);

		assertEquals("数据不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("", column("select dgid from diagnosis"));
		assertEquals("", column("select drid from drug"));
		assertNull(shadowOf(drugs).getNextStartedActivity());
	}
}
