/*
 * Drives editing a record from the detail screen through ActivityUpdateMedR and
 * ActivityUpdateMedical, and checks the diagnosis and drug tables afterwards. Drug rows after the
 * fixed first row are numbered from 0. Their views carry the ids 30000+row for the name, 20000+row
 * for the validity date, 10000+row for the photo button and 3000+row for the delete button. The
 * photo tests give each camera result a distinct width, so drugPhotos shows which capture ended in
 * which file.
 */
package com.solrevo.medicalrecord.app.controller;

import static com.solrevo.medicalrecord.app.controller.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrevo.medicalrecord.app.R;
import com.solrevo.medicalrecord.app.database.Diagnosis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditRecordTest {

	/**
	 * Joins three columns with spaces so one string comparison checks them all.
	 */
	private static final String STORED = "select diseaseName||' '||time||' '||year from diagnosis";
	/**
	 * Ordered by drid, so rows appear in insertion order.
	 */
	private static final String DRUGS = "select name||' '||validTime from drug order by drid";

	@Test
	public void editingARecordUpdatesItAndItsDrugs() throws Exception {
		// A mounted card makes both screens write photos to real file paths under sdCardPath.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int uid = member("Anna");
		// The two nulls leave the record without a photo or voice note; the remaining arguments
		// are pairs of drug name and validity date.
		record(uid, "2026.03.05", "Cold", null, null, "A", "2027.01.01", "B", "2027.02.02", "C", "2027.03.03");
		MainActivity main = book(uid, "Anna");
		find(main.diseaseLayout, "2026.03.05").performClick();
		ActivityIllDetail detail = next(main, ActivityIllDetail.class);
		click(detail, R.id.ill_edit);
		ActivityUpdateMedR edit = next(detail, ActivityUpdateMedR.class);
		assertEquals("2026.03.05", edit.dateEdit.getText().toString());
		click(edit, R.id.mr_date);
		// The month is zero-based, so 3 here becomes 2025.04.01 in the asserted row.
		pick(2025, 3, 1);
		((EditText) edit.findViewById(R.id.mr_illness)).setText("Flu");
		click(edit, R.id.mr_takepic);
		// A successful camera result stores the retake under the record's existing name,
		// MedicalReCordPic1.jpg for dgid 1.
		camera(edit);
		// The asserted voiceFile, MedicalRecordTape1.wav, is the file this press records.
		hold(edit.takeVideoButton);
		click(edit, R.id.mr_next);

		ActivityUpdateMedical drugs = next(edit, ActivityUpdateMedical.class);
		assertEquals("修改药品信息", ((TextView) drugs.findViewById(R.id.medical_title)).getText().toString());
		StringBuilder filled = new StringBuilder();
		// Lists the fields in view order, name and validity for each of the three rows.
		for (EditText field : all(drugs.getWindow().getDecorView(), EditText.class)) {
			filled.append(field.getText()).append(' ');
		}
		assertEquals("A 2027.01.01 B 2027.02.02 C 2027.03.03 ", filled.toString());
		((EditText) drugs.findViewById(R.id.med_name1)).setText("A2");
		// 3000 is the delete button of extra row 0, which holds B; after confirmation B is gone
		// from the table before finish is pressed.
		click(drugs, 3000);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("A 2027.01.01,C 2027.03.03", column(DRUGS));
		click(drugs, R.id.med_add_medical);
		((EditText) drugs.findViewById(30002)).setText("D");
		drugs.findViewById(20002).performClick();
		pick(2028, 0, 1);
		// With B removed, C is extra row 1 and the added D is row 2. The asserted names show that
		// the first row uses MedicalPic1 and extra row i uses i+1 zeros before the 1: row 1 gives
		// MedicalPic001 and row 2 gives MedicalPic0001.
		click(drugs, R.id.med_takepic1);
		camera(drugs);
		click(drugs, 10001);
		camera(drugs);
		click(drugs, 10002);
		camera(drugs);
		click(drugs, R.id.med_finish);

		String medical = ActivityMedicalRecord.sdCardPath + "/medical/";
		assertEquals("Flu 2025.04.01 2025 " + medical + "MedicalReCordPic1.jpg " + medical + "MedicalRecordTape1.wav",
				column("select diseaseName||' '||time||' '||year||' '||screenShotName||' '||voiceFile from diagnosis"));
		assertEquals("A2 2027.01.01,C 2027.03.03,D 2028.01.01", column(DRUGS));
		String drug = ActivityUpdateMedical.sdCardPath + "/medical/drug/";
		assertEquals(drug + "MedicalPic1.jpg," + drug + "MedicalPic001.jpg," + drug + "MedicalPic0001.jpg",
				column("select imageName from drug order by drid"));
		MainActivity book = next(drugs, MainActivity.class);
		assertEquals("Anna的病历夹", book.actionName.getText().toString());
		assertNotNull(find(book.diseaseLayout, "2025.04.01"));
	}

	@Test
	public void drugPhotosInAnEditStayWithTheirDrugs() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int uid = member("Anna");
		int dgid = record(uid, "2026.03.05", "Cold", null, null, "A", "2027.01.01", "B", "2027.01.01", "C", "2027.01.01");
		// The last argument is the stored image's width, which drugPhotos reports, so each file
		// can be traced to its capture.
		storedPhoto("A", "MedicalPic1.jpg", 1);
		// B was photographed on the third row of its new record.
		storedPhoto("B", "MedicalPic0001.jpg", 2);
		Diagnosis diagnosis = new Diagnosis();
		diagnosis.setDgid(dgid);
		diagnosis.setUid(uid);
		diagnosis.setDiseaseName("Cold");
		diagnosis.setTime("2026.03.05");
		diagnosis.setYear(2026);
		ActivityUpdateMedical drugs = start(ActivityUpdateMedical.class, new Intent().putExtra("Diagnosis2", diagnosis));
		// Adds D, E and F as extra rows 2, 3 and 4 after B and C; E gets no photo and is expected
		// to stay null.
		for (int row = 2; row < 5; row++) {
			click(drugs, R.id.med_add_medical);
			((EditText) drugs.findViewById(30000 + row)).setText("DEF".substring(row - 2, row - 1));
			((EditText) drugs.findViewById(20000 + row)).setText("2027.01.01");
		}
		// The captures are taken out of row order, so name choice can't just follow click order.
		click(drugs, 10004);
		camera(drugs, 5);
		click(drugs, 10002);
		camera(drugs, 4);
		click(drugs, 10000);
		camera(drugs, 7);
		click(drugs, 10001);
		camera(drugs, 6);
		click(drugs, R.id.med_finish);

		// B already owns MedicalPic0001.jpg, the name row 2 would get. D's photo therefore goes to
		// MedicalPic00001.jpg, while B's retake, width 7, replaces B's own file instead of taking
		// a new name.
		assertEquals("A MedicalPic1.jpg 1,B MedicalPic0001.jpg 7,C MedicalPic001.jpg 6,D MedicalPic00001.jpg 4,E null,"
				+ "F MedicalPic000001.jpg 5,", drugPhotos());
	}

	@Test
	public void aPhotoReturnedToARecreatedScreenStaysWithItsDrug() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int uid = member("Anna");
		Diagnosis diagnosis = new Diagnosis();
		diagnosis.setDgid(record(uid, "2026.03.05", "Cold", null, null, "A", "2027.01.01", "B", "2027.01.01"));
		diagnosis.setUid(uid);
		ActivityController<ActivityUpdateMedical> screen = Robolectric.buildActivity(ActivityUpdateMedical.class,
				new Intent().putExtra("Diagnosis2", diagnosis)).setup();
		click(screen.get(), R.id.med_add_medical);
		click(screen.get(), 10001);
		// The screen is recreated before the result arrives, for the added row's capture of width
		// 2 and again for B's capture of width 5.
		cameraAfterRecreation(screen, 2);
		click(screen.get(), 10000);
		click(cameraAfterRecreation(screen, 5), R.id.med_finish);

		// Only the stored drugs A and B remain. B holds the width-5 capture under its row-0 name,
		// and the width-2 capture lands on no stored drug.
		assertEquals("A null,B MedicalPic01.jpg 5,", drugPhotos());
	}

	private static void storedPhoto(String drug, String file, int width) throws IOException {
		ContentValues image = new ContentValues();
		image.put("imageName", photo(new File(ActivityUpdateMedical.sdCardPath + "/medical/drug/", file), width));
		db().update("drug", image, "name=?", new String[] { drug });
	}

	@Test
	public void aSecondFinishUpdatesTheDrugsTheFirstInserted() {
		int uid = member("Anna");
		Diagnosis diagnosis = new Diagnosis();
		diagnosis.setDgid(record(uid, "2026.03.05", "Cold", null, null, "A", "2027.01.01"));
		diagnosis.setUid(uid);
		ActivityUpdateMedical drugs = start(ActivityUpdateMedical.class, new Intent().putExtra("Diagnosis2", diagnosis));
		// Adds B and C as extra rows 0 and 1, each with a validity date, so the first finish can
		// insert both.
		for (int row = 0; row < 2; row++) {
			click(drugs, R.id.med_add_medical);
			((EditText) drugs.findViewById(30000 + row)).setText("BC".substring(row, row + 1));
			((EditText) drugs.findViewById(20000 + row)).setText("2027.01.01");
		}
		// The screen stays open after finish, so the same rows can be edited again.
		click(drugs, R.id.med_finish);
		((EditText) drugs.findViewById(30000)).setText("B2");
		click(drugs, 3001);
		answer(DialogInterface.BUTTON_POSITIVE);
		// The second finish must update the row the first one inserted, so the table ends as A and
		// B2 rather than holding a second B.
		click(drugs, R.id.med_finish);

		assertEquals("A 2027.01.01,B2 2027.01.01", column(DRUGS));
	}

	@Test
	public void finishWithAnEmptyFieldSavesNothing() {
		int uid = member("Anna");
		int dgid = record(uid, "2026.03.05", "Cold", null, null, "A", "2027.01.01");
		Diagnosis diagnosis = new Diagnosis();
		diagnosis.setDgid(dgid);
		diagnosis.setDiseaseName("Flu");
		diagnosis.setTime("2025.04.01");
		diagnosis.setYear(2025);
		ActivityUpdateMedical drugs = start(ActivityUpdateMedical.class, new Intent().putExtra("Diagnosis2", diagnosis));
		EditText first = (EditText) drugs.findViewById(R.id.med_name1);
		// An empty name on the first row blocks finish with a toast.
		first.setText("");
		click(drugs, R.id.med_finish);
		assertEquals("数据不能为空", ShadowToast.getTextOfLatestToast());
		first.setText("A2");
		click(drugs, R.id.med_add_medical);
		((EditText) drugs.findViewById(30000)).setText("B");
		// Clearing the toasts makes the next assertion see a new toast instead of the one above.
		ShadowToast.reset();
		click(drugs, R.id.med_finish);
		// The added row has a name but no validity date, so finish is blocked again.
		assertEquals("数据不能为空", ShadowToast.getTextOfLatestToast());

		// The Flu diagnosis from the extra is not written when finish is blocked.
		assertEquals("Cold 2026.03.05 2026", column(STORED));
		assertEquals("A 2027.01.01", column(DRUGS));
		assertNull(shadowOf(drugs).getNextStartedActivity());
	}

	@Test
	@Config(shadows = DeviceRecorder.class)
	public void aCancelledPressKeepsItsRecordingAndAPressThatRecordsNothingKeepsTheLastOne() {
		Diagnosis diagnosis = new Diagnosis();
		diagnosis.setVoiceFile("/no/voice.wav");
		diagnosis.setRecordDuration(4);
		ActivityUpdateMedR edit = start(ActivityUpdateMedR.class, new Intent().putExtra("Diagnosis", diagnosis));
		// A plain hold here leaves the loaded note's path and its duration text unchanged.
		hold(edit.takeVideoButton);
		assertEquals("/no/voice.wav", edit.recordPath);
		assertEquals("4秒录音", edit.durationText.getText().toString());

		// A two-second press ended by ACTION_CANCEL still keeps its recording: the dialog closes
		// and recordPath names a file that exists.
		hold(edit.takeVideoButton, Duration.ofSeconds(2), MotionEvent.ACTION_CANCEL);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		String tape = edit.recordPath;
		assertTrue(new File(tape).exists());

		// Recordings now target a directory that doesn't exist, so this press produces no file and
		// the previous tape path must remain.
		edit.medicalDir += "missing/";
		hold(edit.takeVideoButton, Duration.ofSeconds(2), MotionEvent.ACTION_UP);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(tape, edit.recordPath);
	}

	@Test
	public void theEditScreensNextChecksItsFieldsAndTheNoteCanBeDeleted() {
		Diagnosis diagnosis = new Diagnosis();
		diagnosis.setTime("2026.03.05");
		diagnosis.setDiseaseName("Cold");
		diagnosis.setVoiceFile("/no/voice.wav");
		diagnosis.setRecordDuration(4);
		ActivityUpdateMedR edit = start(ActivityUpdateMedR.class, new Intent().putExtra("Diagnosis", diagnosis));
		assertEquals("4秒录音", edit.durationText.getText().toString());
		click(edit, R.id.mr_delete);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.GONE, edit.tapeLayout.getVisibility());

		((EditText) edit.findViewById(R.id.mr_illness)).setText("");
		click(edit, R.id.mr_next);
		assertEquals("疾病不能为空", ShadowToast.getTextOfLatestToast());
		edit.dateEdit.setText("");
		click(edit, R.id.mr_next);
		assertEquals("日期不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(edit).getNextStartedActivity());
		edit.dateEdit.setText("2026.03.05");
		((EditText) edit.findViewById(R.id.mr_illness)).setText("Cold");
		click(edit, R.id.mr_next);
		Diagnosis next = (Diagnosis) shadowOf(edit).getNextStartedActivity().getSerializableExtra("Diagnosis2");
		// The deleted note reaches the next screen as "" with a duration of 0.
		assertEquals("", next.getVoiceFile());
		assertEquals(0, next.getRecordDuration());
	}
}
