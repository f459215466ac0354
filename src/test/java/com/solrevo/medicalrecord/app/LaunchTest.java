/*
 * Seeds one member row, then finds the launcher activity class through the package manager at run
 * time instead of naming it. It builds that activity through Robolectric's lifecycle, walks the
 * decor view for visible texts and checks the title, the menu order and three action-bar views.
 */
package com.solrevo.medicalrecord.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrevo.medicalrecord.app.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the launcher does: the activity comes from the manifest's MAIN/LAUNCHER
 * intent. It prints the texts on the screen and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	@Test
	public void launcherOpensTheRecordBook() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ContentValues member = new ContentValues();
		member.put("name", "Anna");
		// The member is inserted before launch so the menu has a name to show above the add entry.
		new DatabaseHelper(context).insert("user", member);
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup takes the activity from create through to visible, so the views are laid out and
		// isShown can be true.
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();

		View screen = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collectTexts(screen, texts);
		System.out.println("Screen texts: " + texts);
		// createBitmap throws for a zero width or height, so this relies on the decor view having
		// been laid out.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream throws if the target directory doesn't exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		assertTrue(texts.contains("病历夹"));
		// indexOf returns -1 for absent text, so these order checks alone would pass with "Anna"
		// missing; the contains check below covers that.
		assertTrue(texts.indexOf("Anna") < texts.indexOf("添加新成员"));
		assertTrue(texts.indexOf("添加新成员") < texts.indexOf("设置"));
		assertTrue(texts.contains("Anna"));
		for (int id : new int[] { R.id.actionbar_menu, R.id.actionbar_display, R.id.rl_new }) {
			assertTrue(activity.findViewById(id).isShown());
		}
	}

	private static void collectTexts(View view, List<String> texts) {
		// isShown is false when the view or any ancestor is not VISIBLE, so texts in hidden parts
		// are left out.
		if (view instanceof TextView && view.isShown()) {
			texts.add(((TextView) view).getText().toString());
		}
		// Depth-first in child order, so the list follows the view tree order that the order
		// assertions depend on.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
