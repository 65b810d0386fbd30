/*
 * Robolectric tests that drive a Wallpaper engine against a fake surface backed by a bitmap.
 * Native graphics mode is used so that drawn pixels can be read back. setUp creates the service
 * and an engine that returns the test surface; show gives it a size and makes it visible; run
 * advances the main looper's clock so scheduled frames execute. Fields of the engine and its
 * sprites are read by reflection through get, so the tests can inspect sprite lists, offsets and
 * loaded bitmaps directly.
 */
package com.dorsarel.sharkreef_free_livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
	/** The wallpaper window's surface, as the host would give it: a canvas over a bitmap. */
	static class TestSurface extends BaseSurfaceHolder {
		Bitmap bitmap;
		int frames;
		@Override public void onUpdateSurface() {}
		@Override public void onRelayoutContainer() {}
		@Override public boolean onAllowLockCanvas() { return true; }
		@Override public boolean isCreating() { return false; }
		@Override public void setKeepScreenOn(boolean screenOn) {}
		/**
		 * Each frame gets a new canvas over the same bitmap, so the last drawn frame stays
		 * readable, while frames counts the posts.
		 */
		@Override public Canvas lockCanvas() { return new Canvas(bitmap); }
		@Override public void unlockCanvasAndPost(Canvas canvas) { frames++; }
	}

	private Wallpaper wallpaper;
	private Wallpaper.WallpaperEngine engine;
	private final TestSurface surface = new TestSurface();

	@Before
	public void setUp() {
		wallpaper = Robolectric.buildService(Wallpaper.class).create().get();
		// Overriding getSurfaceHolder makes the engine lock and post the test surface instead of a
		// host window.
		engine = wallpaper.new WallpaperEngine() {
			@Override public SurfaceHolder getSurfaceHolder() { return surface; }
		};
		engine.onCreate(surface);
	}

	/** Reads a field of the engine, a sprite or a superclass of theirs. */
	static Object get(Object object, String name) {
		// The search walks up the class chain because a field may be declared in a superclass; the
		// most derived declaration wins.
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	private void show(int width, int height) {
		// The bitmap must exist before onSurfaceChanged, because lockCanvas wraps it.
		surface.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
	}

	private static void run(long ms) {
		// This advances the looper's clock by ms and runs every message that falls due, which is
		// how frames get drawn.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private List<?> sprites(String name) {
		return (List<?>) get(engine, name);
	}

	private void assertKinds(String name, int max, Integer... kinds) {
		List<?> list = sprites(name);
		// Each list must be non-empty and no longer than max; the message carries the name and the
		// actual size.
		assertTrue(name + ": " + list.size(), list.size() > 0 && list.size() <= max);
		for (Object fish : list) {
			// Every sprite's ResourceId must be one of the allowed kinds.
			assertTrue(Arrays.asList(kinds).contains(get(fish, "ResourceId")));
		}
	}

	@Test
	public void drawsTheFreeSceneFrameAfterFrame() {
		assertTrue(wallpaper.onCreateEngine() instanceof Wallpaper.WallpaperEngine);
		show(480, 854);
		run(3000);

		// Three seconds of looper time must have produced more than twenty posted frames.
		assertTrue(surface.frames > 20);
		int[] pixels = new int[480 * 854];
		surface.bitmap.getPixels(pixels, 0, 480, 0, 0, 480, 854);
		assertTrue(Arrays.stream(pixels).anyMatch(p -> p == Color.rgb(0, 92, 112)));	// theme 2's background
		assertKinds("sharks", 4, R.drawable.shark_1, R.drawable.shark_2, R.drawable.shark_3);
		assertKinds("fishes", 14, R.drawable.fish_1, R.drawable.threadfin_butterflyfish, R.drawable.flame_angelfish);
		assertTrue(sprites("bubbles").size() > 0);
	}

	@Test
	public void scrollingMovesTheBackground() {
		show(480, 854);
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		run(100);
		// With a half offset, the 1519-wide background shifts by half its overflow past the
		// 480-wide screen: -0.5 × 1039 = -519.5.
		assertEquals(-0.5f * (1519 - 480), (float) get(engine, "GLOBAL_offset"), 0.01f);
	}

	@Test
	public void landscapeScalesByWidthAndHeightAndAHeightChangeReloadsNothing() {
		show(1920, 1080);
		Bitmap background = (Bitmap) get(engine, "background");
		// In landscape the background fills both axes, to within a pixel.
		assertEquals(1920, background.getWidth(), 1);
		assertEquals(1080, background.getHeight(), 1);

		Object graphics = get(engine, "Graphics");
		// A change of height alone must keep the same loader and background objects.
		engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, 1920, 1000);
		assertSame(graphics, get(engine, "Graphics"));
		assertSame(background, get(engine, "background"));
	}

	@Test
	public void hiddenStopsFramesAndShownResumesThem() {
		show(480, 854);
		run(300);
		engine.onVisibilityChanged(false);
		int frames = surface.frames;
		run(1000);
		// Once hidden, a further second of looper time must post no frames.
		assertEquals(frames, surface.frames);

		engine.onVisibilityChanged(true);
		run(300);
		assertTrue(surface.frames > frames + 1);
	}

	@Test
	public void aSettingChangeReachesTheEngineAndRespawnsTheSprites() {
		show(480, 854);
		run(1000);
		assertTrue(sprites("sharks").size() > 0);

		wallpaper.getSharedPreferences(Wallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
				.edit().putString("ANIMATIONSPEED", "3").commit();
		// These checks run right after commit with no looper time, so the engine's listener must
		// apply the speed and empty all three sprite lists synchronously.
		assertEquals(3f, (float) get(engine, "SETTINGS_ANIMATIONSPEED_0"), 0);
		assertEquals(0, sprites("sharks").size() + sprites("fishes").size() + sprites("bubbles").size());

		run(300);
		// Frames drawn after the change spawn sharks and fish again.
		assertTrue(sprites("sharks").size() > 0 && sprites("fishes").size() > 0);
	}
}
