/*
 * Robolectric tests of ImageCheckBoxPreference rows hosted in the real WallpaperSettings activity.
 * The summary names a drawable shown as the row image, and the checkbox both reflects and writes
 * the boolean stored under the key. An unticked row dims its image. bind builds a preference from
 * an attribute set, adds it to the settings screen and asks it for its row view, optionally
 * handing in an earlier row to reuse as a list adapter would.
 */
package com.dorsarel.sharkreef_free_livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageCheckBoxPreferenceTest {
	/**
	 * setupActivity runs onCreate, so the screen already uses the wallpaper's preferences name
	 * before any preference is added.
	 */
	private final WallpaperSettings settings = Robolectric.setupActivity(WallpaperSettings.class);

	private View bind(String summary) {
		return bind("SHOW_FISH_1", summary, null);
	}

	private View bind(String key, String summary, View recycledRow) {
		ImageCheckBoxPreference preference = new ImageCheckBoxPreference(settings, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.key, key)
				.addAttribute(android.R.attr.title, "Fish")
				.addAttribute(android.R.attr.summary, summary)
				.build());
		// Adding the preference to the screen attaches it to the screen's manager, which is where
		// its value is read from and persisted to.
		settings.getPreferenceScreen().addPreference(preference);
		// A null recycled row makes the preference inflate a fresh view; a non-null one is reused.
		return preference.getView(recycledRow, new FrameLayout(settings));
	}

	@Test
	public void showsTitleImageAndValueAndPersistsATick() {
		View row = bind("fish_1");
		ImageView image = row.findViewById(R.id.imagecheckboxpreference_preference_image);
		CheckBox checkBox = row.findViewById(R.id.imagecheckboxpreference_checkbox);
		assertEquals("Fish", ((TextView) row.findViewById(R.id.imagecheckboxpreference_title)).getText().toString());
		assertNotNull(image.getDrawable());
		assertEquals(100, image.getDrawable().getIntrinsicWidth());	// fish_1
		// With nothing stored yet the box starts ticked, and a ticked row shows its image fully
		// opaque at 255.
		assertTrue(checkBox.isChecked());
		assertEquals(255, image.getImageAlpha());

		// Unticking must persist false at once and dim the image to alpha 100. A row bound
		// afterwards must then read the stored false.
		checkBox.setChecked(false);
		assertFalse(settings.getSharedPreferences(Wallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE).getBoolean("SHOW_FISH_1", true));
		assertEquals(100, image.getImageAlpha());
		assertFalse(((CheckBox) bind("fish_1").findViewById(R.id.imagecheckboxpreference_checkbox)).isChecked());
	}

	@Test
	public void aRowRecycledForAnotherPreferenceKeepsTheFirstOnesValue() {
		SharedPreferences prefs = settings.getSharedPreferences(Wallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so both values are in place before the rows are bound.
		prefs.edit().putBoolean("SHOW_FISH_1", true).putBoolean("SHOW_FISH_2", false).commit();
		View row = bind("SHOW_FISH_1", "fish_1", null);
		// The second preference is bound onto the first one's view. It must show its own stored
		// false, and it must not write that value back into SHOW_FISH_1.
		CheckBox checkBox = bind("SHOW_FISH_2", "fish_1", row).findViewById(R.id.imagecheckboxpreference_checkbox);
		assertFalse(checkBox.isChecked());
		assertTrue(prefs.getBoolean("SHOW_FISH_1", false));
	}

	@Test
	public void aSummaryNamingNoDrawableLeavesNoImage() {
		// An unknown drawable name must leave the image empty rather than fail.
		ImageView image = bind("no_such_drawable").findViewById(R.id.imagecheckboxpreference_preference_image);
		assertNull(image.getDrawable());
	}
}
