/*
 * Robolectric tests of the sprite loaders. They check that BitmapLoader keeps one bitmap per
 * drawable id and swaps entries in place, and that loading applies separate width and height
 * factors. They also check that BitmapLoaderOld loads the free scene's sprites, scaled by screen
 * width. Each test builds its own loader over the application context, so no cache is shared
 * between tests.
 */
package com.dorsarel.sharkreef_free_livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void getEntryCachesAndReplaceEntrySwapsInPlace() {
		BitmapLoader loader = new BitmapLoader(context, 1f, 1f);
		Bitmap fish = loader.GetEntry(R.drawable.fish_1);
		// A second lookup of the same id must return the very same object, proving the cache is
		// hit instead of reloading.
		assertSame(fish, loader.GetEntry(R.drawable.fish_1));

		Bitmap shark = loader.ReplaceEntry(R.drawable.fish_1, R.drawable.shark_1);
		// Replacing recycles the old bitmap and leaves the cache at one entry, so the new id takes
		// over the old one's slot.
		assertTrue(fish.isRecycled());
		assertEquals(1, loader.indeces.size());
		assertSame(shark, loader.GetEntry(R.drawable.shark_1));

		// an id never loaded replaces nothing: the new one is just loaded
		Bitmap bubble = loader.ReplaceEntry(-1, R.drawable.bubble);
		assertEquals(2, loader.indeces.size());
		assertSame(bubble, loader.GetEntry(R.drawable.bubble));
		// An unmatched old id must leave every existing entry alive.
		assertTrue(!shark.isRecycled());
	}

	@Test
	public void loadBitmapAndGetScaledEntryScale() {
		// The factors apply to each axis on its own: 100 × 2 = 200 wide, 40 × 0.5 = 20 high.
		Bitmap fish = BitmapLoader.LoadBitmap(context.getResources(), R.drawable.fish_1, 2f, 0.5f);
		assertEquals(200, fish.getWidth());	// fish_1 is 100 x 40
		assertEquals(20, fish.getHeight());

		BitmapLoader loader = new BitmapLoader(context, 2f, 0.5f);
		Bitmap scaled = loader.GetScaledEntry(R.drawable.fish_1, 0.5f);
		// GetScaledEntry returns a new bitmap scaled from the cached one: 200 × 0.5 = 100 and 20 ×
		// 0.5 = 10, with the cached entry kept.
		assertNotSame(loader.GetEntry(R.drawable.fish_1), scaled);
		assertEquals(100, scaled.getWidth());
		assertEquals(10, scaled.getHeight());
	}

	@Test
	public void bitmapLoaderOldLoadsTheFreeSpritesScaledByScreenWidth() {
		// The third argument selects the reference width: 0 divides by the portrait width, 1 by
		// the full width. Here 960 / 480 gives a factor of 2, so 100 × 40 becomes 200 × 80.
		BitmapLoaderOld portrait = new BitmapLoaderOld(context, 960, 0, Wallpaper.ISFULLVERSION);
		assertEquals(7, portrait.indeces.size());	// the bubble, 3 sharks and 3 fish
		assertEquals(200, portrait.GetEntry(R.drawable.fish_1).getWidth());	// 960 / reference_width's 480
		assertEquals(80, portrait.GetEntry(R.drawable.fish_1).getHeight());
		// With the flag the tests run under, shark_4 is not among the loaded sprites.
		assertTrue(!portrait.indeces.contains(R.drawable.shark_4));

		BitmapLoaderOld landscape = new BitmapLoaderOld(context, 3038, 1, Wallpaper.ISFULLVERSION);
		assertEquals(600, landscape.GetEntry(R.drawable.shark_3).getWidth());	// 3038 / reference_fullwidth's 1519
	}
}
