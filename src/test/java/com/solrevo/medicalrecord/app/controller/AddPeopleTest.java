/*
 * Checks ActivityAddPeople through its ways in and out: the main menu entry, the keyboard's done
 * action, empty or repeated names, and the cancel and back exits. Each test checks the stored user
 * names and which screen, if any, comes next.
 */
package com.solrevo.medicalrecord.app.controller;

import static com.solrevo.medicalrecord.app.controller.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.solrevo.medicalrecord.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddPeopleTest {

	@Test
	public void aNewMemberOpensTheirRecordBook() {
		MainActivity main = start(MainActivity.class, null);
		// Reaches the add screen through the menu, as a user would.
		menuEntry(main, "添加新成员", false);
		ActivityAddPeople add = next(main, ActivityAddPeople.class);
		add.nameEdit.setText("Anna");
		click(add, R.id.add_finish);

		assertEquals("Anna", column("select name from user"));
		// After saving, the add screen finishes itself and opens the book, whose title carries the
		// new name.
		assertTrue(add.isFinishing());
		assertEquals("Anna的病历夹", next(add, MainActivity.class).actionName.getText().toString());
	}

	@Test
	public void theKeyboardsDoneSavesTheMember() {
		ActivityAddPeople add = start(ActivityAddPeople.class, null);
		add.nameEdit.setText("Anna");
		// The done action saves the name without the finish button being pressed.
		add.nameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);

		assertEquals("Anna", column("select name from user"));
		assertEquals("Anna的病历夹", next(add, MainActivity.class).actionName.getText().toString());
	}

	@Test
	public void anEmptyOrRepeatedNameSavesNothing() {
		// A seeded "Anna" makes the second attempt below a duplicate.
		member("Anna");
		ActivityAddPeople add = start(ActivityAddPeople.class, null);
		// The latest toast is read after each attempt: first the empty-name message, then the
		// repeated-name message.
		click(add, R.id.add_finish);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		add.nameEdit.setText("Anna");
		click(add, R.id.add_finish);
		assertEquals("名字不能重复", ShadowToast.getTextOfLatestToast());

		// column joins rows with commas, as the drug checks in EditRecordTest show, so a second
		// stored Anna would read "Anna,Anna".
		assertEquals("Anna", column("select name from user"));
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void cancelAndBackLeave() {
		ActivityAddPeople cancelled = start(ActivityAddPeople.class, null);
		click(cancelled, R.id.add_cancel);
		assertTrue(cancelled.isFinishing());
		ActivityAddPeople backed = start(ActivityAddPeople.class, null);
		// Two separate instances are used because the first is already finishing; the back key
		// goes through onKeyDown.
		backed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(backed.isFinishing());
	}
}
