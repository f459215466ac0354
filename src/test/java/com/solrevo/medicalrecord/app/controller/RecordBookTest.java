/*
 * Robolectric tests of the record book screen. They cover its sliding menu of members, the disease
 * and year views of a member's records, and the voice and photo buttons. They also cover
 * long-press deletion of records and members, the settings screen and the double-back exit. Each
 * test seeds the user, diagnosis and drug tables through Screens.member and Screens.record before
 * starting MainActivity, so the checks are on how the book reads and changes rows that already
 * exist. Menu state is read from the static MainActivity.slidingMenu, where screen 0 is the menu
 * and screen 1 the book.
 */
package com.solrevo.medicalrecord.app.controller;

import static com.solrevo.medicalrecord.app.controller.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.solrevo.medicalrecord.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordBookTest {

	@Test
	public void menuButtonMenuKeyAndBackMoveBetweenMenuAndBook() {
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.actionbar_menu);
		assertEquals(0, MainActivity.slidingMenu.getCurrentScreen());
		click(main, R.id.actionbar_menu);
		assertEquals(1, MainActivity.slidingMenu.getCurrentScreen());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(0, MainActivity.slidingMenu.getCurrentScreen());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, MainActivity.slidingMenu.getCurrentScreen());
		assertFalse(main.isFinishing());
	}

	@Test
	public void choosingAMemberShowsTheirRecords() {
		int uid = member("Anna");
		record(uid, "2026.03.05", "Cold", null, null, "Aspirin", "2027.01.01");
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.actionbar_menu);
		menuEntry(main, "Anna", false);
		assertEquals("Anna的病历夹", main.actionName.getText().toString());
		assertEquals(1, MainActivity.slidingMenu.getCurrentScreen());
		assertTrue(texts(main.diseaseLayout).contains("2026.03.05"));
	}

	@Test
	public void choosingMembersAgainAndAgainKeepsShowingTheirRecords() {
		int anna = member("Anna");
		record(anna, "2026.03.05", "Cold", null, null);
		record(member("Ben"), "2025.01.02", "Flu", null, null);
		MainActivity main = book(anna, "Anna");
		for (int i = 0; i < 30; i++) {
			menuEntry(main, "Ben", false);
			menuEntry(main, "Anna", false);
		}
		// The disease view shows the illness, its record count, then each record's date and drug
		// count; this record has no drugs, so the count is 0.
		assertEquals("[Cold, 1次, 2026.03.05, 0种药品]", texts(main.diseaseLayout).toString());
	}

	@Test
	public void displayButtonSwitchesBetweenDiseaseAndYearViews() {
		int uid = member("Anna");
		record(uid, "2025.11.20", "Cold", "/no/pic.jpg", "/no/voice.3gp", "A", "2026.01.01", "B", "2026.01.01");
		record(uid, "2026.03.05", "Cold", null, null, "C", "2027.01.01");
		record(uid, "2026.02.01", "Flu", null, null);
		MainActivity main = book(uid, "Anna");
		assertEquals("Anna的病历夹", main.actionName.getText().toString());
		assertEquals(View.VISIBLE, main.diseaseLayout.getVisibility());
		String disease = texts(main.diseaseLayout).toString();
		// Two records share an illness, so they sit under one heading with a count of 2, newest
		// first.
		assertEquals("[Cold, 2次, 2026.03.05, 1种药品, 2025.11.20, 2种药品, Flu, 1次, 2026.02.01, 0种药品]", disease);

		click(main, R.id.actionbar_display);
		assertEquals(View.GONE, main.diseaseLayout.getVisibility());
		assertEquals(View.VISIBLE, main.dateLayout.getVisibility());
		// The year view groups by year, newest first, showing month.day, the illness and a
		// numbered drug list; the record without drugs leaves an empty text.
		assertEquals("[2026, 03.05, Cold, 药品：1、C。, 02.01, Flu, , 2025, 11.20, Cold, 药品：1、A。2、B。]",
				texts(main.dateLayout).toString());
		// Only the record with a photo and a voice path gets buttons, voice first; both maps are
		// keyed by the button's view id.
		List<ImageButton> buttons = all(main.dateLayout, ImageButton.class);
		assertEquals(2, buttons.size());
		assertEquals("/no/voice.3gp", main.videoPaths.get(buttons.get(0).getId()));
		assertEquals("/no/pic.jpg", main.picPaths.get(buttons.get(1).getId()));

		click(main, R.id.actionbar_display);
		assertEquals(View.VISIBLE, main.diseaseLayout.getVisibility());
		assertEquals(View.GONE, main.dateLayout.getVisibility());
	}

	@Test
	public void voiceButtonPlaysTheNoteOrSaysItIsMissing() throws Exception {
		int uid = member("Anna");
		record(uid, "2026.03.05", "Cold", null, voiceNote());
		record(uid, "2026.01.05", "Flu", null, "/gone.3gp");
		MainActivity main = book(uid, "Anna");
		click(main, R.id.actionbar_display);
		List<ImageButton> buttons = all(main.dateLayout, ImageButton.class);

		// The first button belongs to the newer record, whose 1-second note plays.
		buttons.get(0).performClick();
		assertTrue(main.mediaPlayer.isPlaying());
		assertEquals(R.drawable.btn_video2, shadowOf(buttons.get(0).getBackground()).getCreatedFromResId());
		// Two seconds run past the note's length, so completion restores the idle background.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(R.drawable.btn_video, shadowOf(buttons.get(0).getBackground()).getCreatedFromResId());

		buttons.get(1).performClick();
		assertEquals("声音文件不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, buttons.get(1).getVisibility());
	}

	@Test
	public void photoButtonOpensThePhotoFullScreen() throws Exception {
		int uid = member("Anna");
		// The photo is a real 4-pixel PNG so the full-screen dialog can decode it into a bitmap.
		record(uid, "2026.03.05", "Cold", photo(new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic.png")), null);
		MainActivity main = book(uid, "Anna");
		click(main, R.id.actionbar_display);
		all(main.dateLayout, ImageButton.class).get(0).performClick();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ImageView photo = all(dialog.getWindow().getDecorView(), ImageView.class).get(0);
		assertNotNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
	}

	@Test
	public void longPressOnARecordDeletesItAndItsDrugs() {
		int uid = member("Anna");
		record(uid, "2026.03.05", "Cold", null, null, "A", "2027.01.01");
		int kept = record(uid, "2026.01.05", "Flu", null, null, "B", "2027.01.01");
		MainActivity main = book(uid, "Anna");
		// A long press on a record's date asks first, then removes that diagnosis with its drug
		// and refreshes the list; the other record stays.
		find(main.diseaseLayout, "2026.03.05").performLongClick();
		assertEquals("确定要删除病历吗？", question());
		answer(DialogInterface.BUTTON_POSITIVE);

		assertEquals(String.valueOf(kept), column("select dgid from diagnosis"));
		assertEquals("B", column("select name from drug"));
		assertNull(find(main.diseaseLayout, "2026.03.05"));
		assertNotNull(find(main.diseaseLayout, "2026.01.05"));
	}

	@Test
	public void deletingAMemberDeletesTheirRecords() {
		int uid = member("Anna");
		member("Ben");
		record(uid, "2026.03.05", "Cold", null, null, "A", "2027.01.01");
		MainActivity main = book(uid, "Anna");
		// Deleting a member through the long-press menu removes their user row, record and drug,
		// resets the title and drops their entry; the other member stays.
		menuEntry(main, "Anna", true);
		chooseContextItem("删除");
		assertEquals("你确定要删除该用户吗？", question());
		answer(DialogInterface.BUTTON_POSITIVE);

		assertEquals("Ben", column("select name from user"));
		assertEquals("", column("select dgid from diagnosis"));
		assertEquals("", column("select drid from drug"));
		assertEquals("病历夹", main.actionName.getText().toString());
		assertNull(find(main.findViewById(R.id.list_people), "Anna"));
	}

	@Test
	public void fixedMenuEntriesCannotBeDeleted() {
		member("Anna");
		MainActivity main = start(MainActivity.class, null);
		// The settings and add-member entries share the long-press menu but only show a toast.
		for (String entry : new String[] { "设置", "添加新成员" }) {
			menuEntry(main, entry, true);
			chooseContextItem("删除");
			assertEquals("该项不能删除", ShadowToast.getTextOfLatestToast());
		}
		assertEquals("Anna", column("select name from user"));
	}

	@Test
	public void settingsOpenFromTheMenuAndGoBack() {
		MainActivity main = start(MainActivity.class, null);
		menuEntry(main, "设置", false);
		ActivitySetting setting = next(main, ActivitySetting.class);
		click(setting, R.id.setting_back);
		assertTrue(setting.isFinishing());
	}

	@Test
	public void backTwiceOnTheBookFinishesEveryActivityAndEndsTheProcess() {
		// The second back press is expected to finish every activity, including one started
		// separately, then call System.exit with status 0.
		MainActivity main = start(MainActivity.class, null);
		ActivitySetting setting = start(ActivitySetting.class, null);
		final int[] exitStatus = { -1 };
		SecurityManager before = System.getSecurityManager();
		// A real exit would stop the test JVM, so checkExit records the status and throws; the
		// empty checkPermission lets every other check pass, including restoring the manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertFalse(main.isFinishing());
			try {
				main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				fail("the process did not end");
			} catch (SecurityException expected) {
			}
		} finally {
			// Restored so later tests run without this manager.
			System.setSecurityManager(before);
		}
		assertEquals(0, exitStatus[0]);
		assertTrue(main.isFinishing());
		assertTrue(setting.isFinishing());
	}

	/**
	 * The long-press menu shows up as a list in the latest alert dialog; this taps the item whose
	 * adapter text equals the title, or fails the test.
	 */
	private static void chooseContextItem(String title) {
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (title.equals(items.getAdapter().getItem(i).toString())) {
				items.performItemClick(null, i, i);
				return;
			}
		}
		fail("no context item " + title);
	}
}
