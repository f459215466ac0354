/*
 * Opens records from MainActivity in both the list and the date display and checks
 * ActivityIllDetail's texts, images, effect dialog and voice button. Drug validity dates are
 * computed relative to the run date, so the expected status texts don't depend on a fixed calendar
 * day.
 */
package com.solrevo.medicalrecord.app.controller;

import static com.solrevo.medicalrecord.app.controller.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.solrevo.medicalrecord.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IllDetailTest {

	/**
	 * Gives the date fromToday days from now, in the stored format; for example -1 is yesterday.
	 */
	private static String day(int fromToday) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, fromToday);
		return new SimpleDateFormat("yyyy.MM.dd").format(calendar.getTime());
	}

	@Test
	public void tappingARecordsDateInEitherViewShowsItsDetail() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		int uid = member("Anna");
		// The voice path names no file, yet the video button is asserted visible, so visibility
		// follows the stored path, not the file.
		int dgid = record(uid, "2026.03.05", "Cold", photo(new File(files, "ill.png")), "/no/voice.3gp",
				"A", day(0), "B", day(-1), "C", "2999.01.01");
		ContentValues drugPhoto = new ContentValues();
		drugPhoto.put("imageName", photo(new File(files, "a.png")));
		db().update("drug", drugPhoto, "name=?", new String[] { "A" });
		MainActivity main = book(uid, "Anna");
		find(main.diseaseLayout, "2026.03.05").performClick();
		ActivityIllDetail detail = next(main, ActivityIllDetail.class);

		assertEquals("[2026.03.05, Cold, A, 有效期至：" + day(0) + ", 状态：将要过期, B, 有效期至：" + day(-1)
				+ ", 状态：已过期, C, 有效期至：2999.01.01, 状态：正常]", texts(detail.findViewById(android.R.id.content)).toString());
		assertEquals(View.VISIBLE, detail.videoButton.getVisibility());
		assertNotNull(((BitmapDrawable) ((ImageView) detail.findViewById(R.id.ivIllPic)).getDrawable()).getBitmap());
		// Three drug rows give six ImageViews, two per row. The first is A's photo, which was
		// stored into A's imageName just above.
		List<ImageView> drugImages = all(detail.findViewById(R.id.ll_Ill_Med), ImageView.class);
		assertEquals(6, drugImages.size());
		assertNotNull(((BitmapDrawable) drugImages.get(0).getDrawable()).getBitmap());

		click(main, R.id.actionbar_display);
		// The date display shows only month and day, so the record is found by "03.05".
		find(main.dateLayout, "03.05").performClick();
		// The dateId extra carries the record's dgid.
		assertEquals(dgid, next(main, ActivityIllDetail.class).getIntent().getIntExtra("dateId", 0));
	}

	@Test
	public void theEffectDialogSavesTheDrugsEffect() {
		int uid = member("Anna");
		record(uid, "2026.03.05", "Cold", null, null, "A", "2999.01.01");
		ActivityIllDetail detail = start(ActivityIllDetail.class, new Intent().putExtra("dateId", 1));
		// The first option view is the effect image of the only drug, which starts as btn_none.
		ImageView effect = (ImageView) detail.optionViews.get(0);
		assertEquals(R.drawable.btn_none, shadowOf(effect.getDrawable()).getCreatedFromResId());

		// Each pair is a dialog button and the image it should set.
		int[][] choices = { { R.id.haveE, R.drawable.good }, { R.id.noneE, R.drawable.bad } };
		for (int[] choice : choices) {
			effect.performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(choice[0]).performClick();
			assertFalse(dialog.isShowing());
			assertEquals(choice[1], shadowOf(effect.getDrawable()).getCreatedFromResId());
		}
		// The choice is stored in drugValidityStatus; after the last choice, noneE, it reads 2.
		assertEquals("2", column("select drugValidityStatus from drug"));

		effect.performClick();
		// cancelE closes the dialog without writing, so the stored value stays 2.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelE).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("2", column("select drugValidityStatus from drug"));
	}

	@Test
	public void theDetailsVoiceButtonPlaysTheNoteOrSaysItIsMissing() throws Exception {
		int uid = member("Anna");
		record(uid, "2026.03.05", "Cold", null, voiceNote());
		record(uid, "2026.03.06", "Flu", null, "/gone.3gp");

		ActivityIllDetail detail = start(ActivityIllDetail.class, new Intent().putExtra("dateId", 1));
		// The first tap starts the note and shows btn_video2.
		click(detail, R.id.ill_video);
		assertEquals(R.drawable.btn_video2, shadowOf(detail.videoButton.getDrawable()).getCreatedFromResId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// A second tap 500 ms in leaves the playing icon, still shown 700 ms later. The icon goes
		// back to btn_video only after a further 2 seconds of looper time.
		click(detail, R.id.ill_video);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals(R.drawable.btn_video2, shadowOf(detail.videoButton.getDrawable()).getCreatedFromResId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(R.drawable.btn_video, shadowOf(detail.videoButton.getDrawable()).getCreatedFromResId());

		// dateId 2 is the second record, whose voice path names no file, so a tap only shows the
		// missing-file toast.
		ActivityIllDetail missing = start(ActivityIllDetail.class, new Intent().putExtra("dateId", 2));
		click(missing, R.id.ill_video);
		assertEquals("声音文件不存在", ShadowToast.getTextOfLatestToast());
	}
}
