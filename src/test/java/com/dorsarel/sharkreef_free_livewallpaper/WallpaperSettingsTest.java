/*
 * Checks end to end that the settings screen lists the four engine settings in order. It also
 * checks that choosing a frame rate both stores the value under the wallpaper's preferences name
 * and updates a live engine's target rate. The engine is created before the activity so that it is
 * already listening when the value changes.
 */
package com.dorsarel.sharkreef_free_livewallpaper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {
	@Test
	public void aChosenSettingIsStoredAndReachesTheRunningEngine() {
		Wallpaper wallpaper = Robolectric.buildService(Wallpaper.class).create().get();
		Object engine = wallpaper.onCreateEngine();

		WallpaperSettings settings = Robolectric.setupActivity(WallpaperSettings.class);
		PreferenceScreen screen = settings.getPreferenceScreen();
		// The count and order both matter, because keys are compared by position.
		assertEquals(4, screen.getPreferenceCount());
		String[] keys = {"ANIMATIONSPEED", "FPS", "SETTINGS_ANIMATION_STRETCH", "SETTINGS_ANIMATION_TAILSPEED"};
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], screen.getPreference(i).getKey());
		}

		ListPreference fps = (ListPreference) settings.findPreference("FPS");
		// Before anything is stored, the list shows its default of 24.
		assertEquals("24", fps.getValue());
		// The third entry value, "30" as the next check confirms, is chosen as a user would.
		fps.setValue(fps.getEntryValues()[2].toString());

		assertEquals("30", wallpaper.getSharedPreferences(Wallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE).getString("FPS", null));
		// The engine field is read by reflection and must equal exactly 30.
		assertEquals(30f, (float) WallpaperTest.get(engine, "TIMING_TARGET_FPS"), 0);
	}
}
