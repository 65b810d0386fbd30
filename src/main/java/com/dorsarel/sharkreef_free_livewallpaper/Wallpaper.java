/*
 * Runs an animated underwater live wallpaper in which the service creates one engine per wallpaper
 * instance. The engine draws a background that scrolls with the home screen, plus scenery layers,
 * sharks, fish, bubbles and light shafts. Preference changes go through onSharedPreferenceChanged
 * into UpdateGraphics. UpdateGraphics reloads theme bitmaps when the theme or surface width
 * changed, and empties the sprite lists so they refill at current settings. drawFrame is the
 * render loop: it updates sprites, draws back to front, removes finished sprites and spawns new
 * ones, then reposts itself through the handler while visible. Its delay is retuned every ten
 * frames toward the target frame rate.
 */
package com.dorsarel.sharkreef_free_livewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import java.util.Vector;

public class Wallpaper extends WallpaperService {
	public static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	public static final String DORSAREL_LINK = "http://www.wallpaper-maker.example/advertisement";
	public static final String SHARED_PREFS_NAME = "wallpaper_settings";
	/**
	 * Copied into the engine's SETTINGS_ISFULLVERSION. While false, only speed, FPS, stretch and
	 * tail-speed preferences are read, everything else takes fixed values, and only three fish and
	 * three shark drawables are registered.
	 */
	public static final boolean ISFULLVERSION = false;

	/**
	 * Set in onCreate and handed to BitmapLoader when UpdateGraphics builds a new loader.
	 */
	public Context context;
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}
	class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		/**
		 * Drives the redraw loop: drawFrame posts mDrawWallpaper here with a computed delay, and
		 * visibility or surface loss removes it.
		 */
		private final Handler mHandler = new Handler();

		// shared prefs and related settings
		private SharedPreferences mPrefs;

		/**
		 * Launcher scroll position as reported by onOffsetsChanged; drawFrame turns xOffset into
		 * the horizontal background shift GLOBAL_offset.
		 */
		private float xOffset=0;
		private float yOffset=0;

		/**
		 * Hold the finger position only while a move gesture is in progress; any other touch
		 * action resets both to -1.
		 */
		private float mTouchX = -1;
		private float mTouchY = -1;

		public float mCenterX;
		public float mCenterY;
		public float mWidth = 0;
		public float mHeight = 0;
		/**
		 * 0 when the surface is taller than wide, 1 otherwise; selects the scale formula in
		 * UpdateGraphics and the speed formula in drawFrame.
		 */
		private int mOrientation = 0;
		public Canvas mCanvas;

		/**
		 * Animation clock in seconds, advanced by 0.8 times the real time between frame starts and
		 * passed to every sprite and to the light motion.
		 */
		private double GLOBAL_time = 0;
		private float GLOBAL_offset = 0;

		private boolean SETTINGS_ISFULLVERSION = false;
		private float SETTINGS_FPS = 24;
		private float SETTINGS_ANIMATIONSPEED_0 = 1.5f;
		/**
		 * Recomputed every frame from SETTINGS_ANIMATIONSPEED_0 and the screen size, so only the
		 * _0 value comes from preferences.
		 */
		private float SETTINGS_ANIMATIONSPEED = 1.5f;
		private float SETTINGS_ANIMATION_STRETCH = 0.35f;
		private float SETTINGS_ANIMATION_TAILSPEED = 6f;
		private int SETTINGS_THEME = 2;
		/**
		 * Starts true so the first UpdateGraphics with a known width loads the theme bitmaps.
		 */
		private boolean SETTINGS_THEME_HASCHANGED = true;
		/**
		 * Drawable ids currently loaded for the background and layers, passed to ReplaceEntry so
		 * the loader can swap them; -1 means nothing has been loaded for that slot yet.
		 */
		private int SETTINGS_THEME_PRIVATE_BACKGROUNDID = -1;
		private int  SETTINGS_THEME_PRIVATE_LAYER1 = -1;
		private int  SETTINGS_THEME_PRIVATE_LAYER2 = -1;
		private int  SETTINGS_THEME_PRIVATE_LAYER3 = -1;
		private int  SETTINGS_THEME_PRIVATE_LAYER4 = -1;
		private int  SETTINGS_THEME_PRIVATE_LAYER5 = -1;

		/**
		 * Ratio of the surface to reference sizes of 854 pixels high and 1519 pixels wide, handed
		 * to BitmapLoader to size the bitmaps.
		 */
		private float PARAMETERS_GLOBALSCALE_X = 1.0f;
		private float PARAMETERS_GLOBALSCALE_Y = 1.0f;

		/**
		 * Live fish; fishes_removable gathers those flagged CanBeRemoved during drawing; fishes_id
		 * holds drawable ids whose indices line up with SETTINGS_SHOWFISHES.
		 */
		private Vector<Fish> fishes = new Vector<Fish>();
		private Vector<Fish> fishes_removable = new Vector<Fish>();
		private Vector<Integer> fishes_id = new Vector<Integer>();
		private int SETTINGS_FISHCOUNT = 14;
		private Vector<Fish> sharks = new Vector<Fish>();
		private Vector<Fish> sharks_removable = new Vector<Fish>();
		private Vector<Integer> sharks_id = new Vector<Integer>();
		private int SETTINGS_SHARKCOUNT = 4;
		/**
		 * Per-kind enable flags. CleanUpFish and CleanUpSharks pick a random index into these and
		 * use the same index in fishes_id or sharks_id, so each list must be no longer than its id
		 * list.
		 */
		private Vector<Boolean> SETTINGS_SHOWFISHES;
		private Vector<Boolean> SETTINGS_SHOWSHARKS;
		private int SETTINGS_LIGHTCOUNT = 3;
		private boolean SETTINGS_SHOWLIGHTS = true;

		private boolean SETTINGS_SHOWBUBBLES = true;
		private boolean SETTINGS_SHOWUNIFORMBUBBLES = true;
		private boolean SETTINGS_SHOWGROUPEDBUBBLES = true;
		private int SETTINGS_GROUPEDBUBBLECOUNT = 20;
		private int SETTINGS_BUBBLECOUNT = 100;
		private Vector<Bubbles> bubbles = new Vector<Bubbles>();
		private Vector<Bubbles> bubbles_removable = new Vector<Bubbles>();

		private Random random = new Random();

		float function;
		float lw;
		long starttime;
		float x;
		float y;
		Matrix matrix = new Matrix();

		/**
		 * SETTINGS_ISFULLVERSION is set before onSharedPreferenceChanged runs because that method
		 * branches on it. The call with a null key loads initial settings; mWidth is still 0 here,
		 * so its UpdateGraphics call loads nothing.
		 */
		WallpaperEngine() {
			super();
			SETTINGS_ISFULLVERSION = ISFULLVERSION;

			mPrefs = Wallpaper.this.getSharedPreferences(SHARED_PREFS_NAME,MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			onSharedPreferenceChanged(mPrefs,null);
			// Stores the build's full-version flag in the same preferences file.
			mPrefs.edit().putBoolean("SETTINGS_ISFULLVERSION",SETTINGS_ISFULLVERSION).commit();


			paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setTextSize(8);

			// The free build registers three fish and three sharks, matching the three show flags
			// set for it in onSharedPreferenceChanged.
			fishes_id=new Vector<Integer>();
			fishes_id.add(Integer.valueOf(R.drawable.fish_1));
			fishes_id.add(Integer.valueOf(R.drawable.threadfin_butterflyfish));
			fishes_id.add(Integer.valueOf(R.drawable.flame_angelfish));
			if (SETTINGS_ISFULLVERSION){
				fishes_id.add(Integer.valueOf(R.drawable.clown_fish));
				fishes_id.add(Integer.valueOf(R.drawable.regal_tang));
				fishes_id.add(Integer.valueOf(R.drawable.copperband_butterfly_fish));
				fishes_id.add(Integer.valueOf(R.drawable.coral_beauty_angelfish));
			}

			sharks_id.clear();
			sharks_id.add(Integer.valueOf(R.drawable.shark_1));
			sharks_id.add(Integer.valueOf(R.drawable.shark_2));
			sharks_id.add(Integer.valueOf(R.drawable.shark_3));
			if (SETTINGS_ISFULLVERSION){
				sharks_id.add(Integer.valueOf(R.drawable.shark_4));
				sharks_id.add(Integer.valueOf(R.drawable.shark_5));
				sharks_id.add(Integer.valueOf(R.drawable.shark_6));
				sharks_id.add(Integer.valueOf(R.drawable.shark_7));
				sharks_id.add(Integer.valueOf(R.drawable.shark_8));
				sharks_id.add(Integer.valueOf(R.drawable.shark_9));
			}

		}
		BitmapLoader Graphics;
		Bitmap background;
		Bitmap layer_1;
		Bitmap layer_2;
		Bitmap layer_3;
		Bitmap layer_4;
		Bitmap layer_5;
		Bitmap lightening;
		private float background_width;
		private float background_height;

		/**
		 * Does nothing until onSurfaceChanged has set a positive width. For a 720x1280 portrait
		 * surface both scales are 1280/854 ≈ 1.499. For 1920x1080 landscape X = 1920/1519 ≈ 1.264
		 * and Y = 1080/854 ≈ 1.265.
		 */
		public void UpdateGraphics(){
			if (mWidth>0){

				if (SETTINGS_THEME_HASCHANGED){
					// Frees the old loader's bitmaps before a new loader is built at the new
					// scale.
					Recycle();

					if (mOrientation == 0){
						PARAMETERS_GLOBALSCALE_X = mHeight / 854.0f;		// scale is determined by height in this orientation.
						PARAMETERS_GLOBALSCALE_Y = mHeight / 854.0f;
					} else {
						PARAMETERS_GLOBALSCALE_X = mWidth / 1519.0f;	// horizontal scale follows the width, vertical scale the height.
						PARAMETERS_GLOBALSCALE_Y = mHeight / 854.0f;
					}

					Graphics = new BitmapLoader(context,PARAMETERS_GLOBALSCALE_X,PARAMETERS_GLOBALSCALE_Y);

					SetBackgroundGraphics(SETTINGS_THEME,Graphics);

					background_width = background.getWidth();
					background_height = background.getHeight();

					lightening = Graphics.GetEntry(R.drawable.lightening);
				}

				// Sprites are recycled and dropped whether or not the theme changed, so the
				// CleanUp methods respawn them one per frame at the current counts and size.
				for (int i=0; i<bubbles.size(); i++){
					bubbles.get(i).drawObject.recycle();
				}
				bubbles.clear();
				bubbles_removable.clear();

				for (int i=0; i<sharks.size(); i++){
					sharks.get(i).drawObject.recycle();
				}
				sharks.clear();
				sharks_removable.clear();

				for (int i=0; i<fishes.size(); i++){
					fishes.get(i).drawObject.recycle();
				}
				fishes.clear();
				fishes_removable.clear();

			}

		}

		/**
		 * Passes each slot's previously loaded id together with the new drawable, then records the
		 * new ids for the next swap. Themes 1 and 2 leave layer_5 untouched, and any theme number
		 * outside 1 to 3 changes nothing.
		 */
		private void SetBackgroundGraphics(int Theme, BitmapLoader Graphics){
			if (Graphics != null){
				if (Theme == 1){
					background = Graphics.ReplaceEntry(SETTINGS_THEME_PRIVATE_BACKGROUNDID,R.drawable.background_theme_1);

					layer_1 = Graphics.ReplaceEntry(SETTINGS_THEME_PRIVATE_LAYER1,R.drawable.layer_1_theme_1);
					layer_2 = Graphics.ReplaceEntry(SETTINGS_THEME_PRIVATE_LAYER2,R.drawable.layer_2_theme_1);
					layer_3 = Graphics.ReplaceEntry(SETTINGS_THEME_PRIVATE_LAYER3,R.drawable.layer_3_theme_1);
					layer_4 = Graphics.ReplaceEntry(SETTINGS_THEME_PRIVATE_LAYER4,R.drawable.layer_4_theme_1);

					SETTINGS_THEME_PRIVATE_BACKGROUNDID = R.drawable.background_theme_1;
					SETTINGS_THEME_PRIVATE_LAYER1 = R.drawable.layer_1_theme_1;
					SETTINGS_THEME_PRIVATE_LAYER2 = R.drawable.layer_2_theme_1;
					SETTINGS_THEME_PRIVATE_LAYER3 = R.drawable.layer_3_theme_1;
					SETTINGS_THEME_PRIVATE_LAYER4 = R.drawable.layer_4_theme_1;

				} else if (Theme == 2){
					background = Graphics.ReplaceEntry(SETTINGS_THEME_PRIVATE_BACKGROUNDID,R.drawable.background_theme_2);

					layer_1 = Graphics.ReplaceEntry(SETTINGS_THEME_PRIVATE_LAYER1,R.drawable.layer_1_theme_2);
					layer_2 = Graphics.ReplaceEntry(SETTINGS_THEME_PRIVATE_LAYER2,R.drawable.layer_2_theme_2);
					layer_3 = Graphics.ReplaceEntry(SETTINGS_THEME_PRIVATE_LAYER3,R.drawable.layer_3_theme_2);
					layer_4 = Graphics.ReplaceEntry(SETTINGS_THEME_PRIVATE_LAYER4,R.drawable.layer_4_theme_2);

					SETTINGS_THEME_PRIVATE_BACKGROUNDID = R.drawable.background_theme_2;
					SETTINGS_THEME_PRIVATE_LAYER1 = R.drawable.layer_1_theme_2;
					SETTINGS_THEME_PRIVATE_LAYER2 = R.drawable.layer_2_theme_2;
					SETTINGS_THEME_PRIVATE_LAYER3 = R.drawable.layer_3_theme_2;
					SETTINGS_THEME_PRIVATE_LAYER4 = R.drawable.layer_4_theme_2;

				} else if (Theme == 3){
					background = Graphics.ReplaceEntry(SETTINGS_THEME_PRIVATE_BACKGROUNDID,R.drawable.background_theme_3);

					layer_1 = Graphics.ReplaceEntry(SETTINGS_THEME_PRIVATE_LAYER1,R.drawable.layer_1_theme_3);
					layer_2 = Graphics.ReplaceEntry(SETTINGS_THEME_PRIVATE_LAYER2,R.drawable.layer_2_theme_3);
					layer_3 = Graphics.ReplaceEntry(SETTINGS_THEME_PRIVATE_LAYER3,R.drawable.layer_3_theme_3);
					layer_4 = Graphics.ReplaceEntry(SETTINGS_THEME_PRIVATE_LAYER4,R.drawable.layer_4_theme_3);
					layer_5 = Graphics.ReplaceEntry(SETTINGS_THEME_PRIVATE_LAYER5,R.drawable.layer_5_theme_3);

					SETTINGS_THEME_PRIVATE_BACKGROUNDID = R.drawable.background_theme_3;
					SETTINGS_THEME_PRIVATE_LAYER1 = R.drawable.layer_1_theme_3;
					SETTINGS_THEME_PRIVATE_LAYER2 = R.drawable.layer_2_theme_3;
					SETTINGS_THEME_PRIVATE_LAYER3 = R.drawable.layer_3_theme_3;
					SETTINGS_THEME_PRIVATE_LAYER4 = R.drawable.layer_4_theme_3;
					SETTINGS_THEME_PRIVATE_LAYER5 = R.drawable.layer_5_theme_3;

				}
			}
		}

		Paint paint;

		/**
		 * Releases the loader's bitmaps and then asks the runtime to collect garbage.
		 */
		public void Recycle(){

			if (Graphics != null){
				Graphics.Recycle();
			}

			System.gc();
		}


		// Get settings from Preference Service and update accordingly.
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			// Rereads every setting whatever key changed, since the key may be null. Values are
			// stored as strings, so a non-numeric entry makes parseFloat or parseInt throw
			// NumberFormatException.
			SETTINGS_ANIMATIONSPEED_0 = Float.parseFloat(prefs.getString("ANIMATIONSPEED","1.5"));

			SETTINGS_FPS = Float.parseFloat(prefs.getString("FPS","24"));
			// Feeds the frame-delay tuner in drawFrame.
			TIMING_TARGET_FPS = SETTINGS_FPS;

			// Stretch and tail speed fall back to their current values when the preference is
			// absent.
			SETTINGS_ANIMATION_STRETCH = Float.parseFloat(prefs.getString("SETTINGS_ANIMATION_STRETCH",""+SETTINGS_ANIMATION_STRETCH));
			SETTINGS_ANIMATION_TAILSPEED = Float.parseFloat(prefs.getString("SETTINGS_ANIMATION_TAILSPEED",""+SETTINGS_ANIMATION_TAILSPEED));

			if (SETTINGS_ISFULLVERSION){
				// Comparing with the previous theme lets UpdateGraphics skip reloading bitmaps
				// when some other preference changed.
				int SETTINGS_THEME_OLD = SETTINGS_THEME;
				SETTINGS_THEME = Integer.parseInt(prefs.getString("THEME","2"));
				if (SETTINGS_THEME == SETTINGS_THEME_OLD){
					SETTINGS_THEME_HASCHANGED = false;
				} else {
					SETTINGS_THEME_HASCHANGED = true;
				}
			}

			if (SETTINGS_ISFULLVERSION){
				SETTINGS_SHOWLIGHTS = prefs.getBoolean("SHOWLIGHTS",true);
				SETTINGS_LIGHTCOUNT = Integer.parseInt(prefs.getString("LIGHTCOUNT","3"));

				SETTINGS_SHOWBUBBLES = prefs.getBoolean("SHOWBUBBLES",true);
				SETTINGS_SHOWUNIFORMBUBBLES = prefs.getBoolean("SHOWUNIFORMBUBBLES",true);
				SETTINGS_SHOWGROUPEDBUBBLES = prefs.getBoolean("SHOWGROUPEDBUBBLES",true);
				SETTINGS_GROUPEDBUBBLECOUNT = Integer.parseInt(prefs.getString("GROUPEDBUBBLECOUNT","20"));
				SETTINGS_BUBBLECOUNT = Integer.parseInt(prefs.getString("BUBBLECOUNT","50"));


				// fishes

				SETTINGS_FISHCOUNT = Integer.parseInt(prefs.getString("FISHCOUNT","5"));
				// Rebuilt in the same order as fishes_id so index i enables drawable i.
				SETTINGS_SHOWFISHES = new Vector<Boolean>();
				SETTINGS_SHOWFISHES.add(prefs.getBoolean("SHOW_FISH_1",true));
				SETTINGS_SHOWFISHES.add(prefs.getBoolean("SHOW_FISH_2",true));
				SETTINGS_SHOWFISHES.add(prefs.getBoolean("SHOW_FISH_3",true));
				SETTINGS_SHOWFISHES.add(prefs.getBoolean("SHOW_FISH_4",true));
				SETTINGS_SHOWFISHES.add(prefs.getBoolean("SHOW_FISH_5",true));
				SETTINGS_SHOWFISHES.add(prefs.getBoolean("SHOW_FISH_6",true));
				SETTINGS_SHOWFISHES.add(prefs.getBoolean("SHOW_FISH_7",true));

				// sharks
				SETTINGS_SHARKCOUNT = Integer.parseInt(prefs.getString("SHARKCOUNT","3"));
				SETTINGS_SHOWSHARKS = new Vector<Boolean>();
				SETTINGS_SHOWSHARKS.add(prefs.getBoolean("SHOW_SHARK_1",true));
				SETTINGS_SHOWSHARKS.add(prefs.getBoolean("SHOW_SHARK_2",true));
				SETTINGS_SHOWSHARKS.add(prefs.getBoolean("SHOW_SHARK_3",true));
				SETTINGS_SHOWSHARKS.add(prefs.getBoolean("SHOW_SHARK_4",true));
				SETTINGS_SHOWSHARKS.add(prefs.getBoolean("SHOW_SHARK_5",true));
				SETTINGS_SHOWSHARKS.add(prefs.getBoolean("SHOW_SHARK_6",true));
				SETTINGS_SHOWSHARKS.add(prefs.getBoolean("SHOW_SHARK_7",true));
				SETTINGS_SHOWSHARKS.add(prefs.getBoolean("SHOW_SHARK_8",true));
				SETTINGS_SHOWSHARKS.add(prefs.getBoolean("SHOW_SHARK_9",true));

			} else {

				// Free build: fixed counts, with exactly three enabled kinds each to match the
				// three registered drawables.
				SETTINGS_FISHCOUNT = 14;
				SETTINGS_SHOWFISHES = new Vector<Boolean>();
				SETTINGS_SHOWFISHES.add(true);
				SETTINGS_SHOWFISHES.add(true);
				SETTINGS_SHOWFISHES.add(true);

				// sharks
				SETTINGS_SHARKCOUNT = 4;
				SETTINGS_SHOWSHARKS = new Vector<Boolean>();
				SETTINGS_SHOWSHARKS.add(true);
				SETTINGS_SHOWSHARKS.add(true);
				SETTINGS_SHOWSHARKS.add(true);

				SETTINGS_SHOWBUBBLES = true;
				SETTINGS_SHOWUNIFORMBUBBLES = true;
				SETTINGS_SHOWGROUPEDBUBBLES = true;
				SETTINGS_GROUPEDBUBBLECOUNT = 20;
				SETTINGS_BUBBLECOUNT = 125;

				SETTINGS_LIGHTCOUNT = 3;
				SETTINGS_SHOWLIGHTS = true;

				// The theme stays at its initial value 2 here, so preference changes never trigger
				// a bitmap reload.
				SETTINGS_THEME_HASCHANGED = false;

			}

			// Empties the sprite lists, so new counts and animation parameters apply to every
			// sprite spawned from now on.
			UpdateGraphics();

			stoptime = 0;
			N=0;
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Needed for onTouchEvent to receive events.
			setTouchEventsEnabled(true);
		}
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Stops the loop and the listener before the bitmaps are released.
			mHandler.removeCallbacks(mDrawWallpaper);
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			Recycle();
		}

		private boolean mVisible;
		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;


			// Resetting TIMING_COUNT starts a new measuring window at this frame. Resetting
			// LastTime keeps GLOBAL_time from jumping by the hidden interval. drawFrame then keeps
			// itself going by reposting.
			if (visible) {
				TIMING_COUNT = 0;
				LastTime = SystemClock.uptimeMillis();
				drawFrame();

			} else {
				mHandler.removeCallbacks(mDrawWallpaper);
			}
		}
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);

			// Only a width change, as on rotation, reloads graphics at the new scale; forcing
			// HASCHANGED makes UpdateGraphics rebuild the bitmaps even though the theme is the
			// same.
			if (mWidth != width){
				mCenterX = width/2.0f;
				mCenterY = height/2.0f;
				mWidth = width;
				mHeight = height;

				if (mWidth < mHeight){
					mOrientation = 0;
				} else {
					mOrientation = 1;
				}
				SETTINGS_THEME_HASCHANGED = true;
				UpdateGraphics();

			}
		}
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing mVisible makes a frame already running skip its repost.
			mVisible = false;
			mHandler.removeCallbacks(mDrawWallpaper);
		}
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// xOffset runs from 0 at the leftmost home screen to 1 at the rightmost.
			this.xOffset = xOffset;
			this.yOffset = xOffset;
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				mTouchX = event.getX();
				mTouchY = event.getY();
			} else {
				mTouchX = -1;
				mTouchY = -1;
			}
			super.onTouchEvent(event);
		}

		private final Runnable mDrawWallpaper = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		/**
		 * Orders sprites by ascending scale, so after sorting larger-scaled sprites are drawn
		 * later and appear on top.
		 */
		private class MyScaleComparableFish implements Comparator<Fish> {
			public int compare(Fish m, Fish n) {

				if( m.scale < n.scale ) {
					return -1;
				} else if( m.scale == n.scale)  {
					return 0;
				} else {
					return 1;
				}
			}
		}

		/**
		 * Sharks are resorted by scale every frame after PrepareDraw; fish are only resorted when
		 * one is added.
		 */
		public void PrepareSharksAndFish(){
			for (int i=0; i<sharks.size(); i++){
				sharks.get(i).PrepareDraw(GLOBAL_offset, GLOBAL_time, SETTINGS_ANIMATIONSPEED);
			}
			Collections.sort(sharks,new MyScaleComparableFish());

			for (int i=0; i<fishes.size(); i++){
				fishes.get(i).PrepareDraw(GLOBAL_offset, GLOBAL_time, SETTINGS_ANIMATIONSPEED);
			}
		}

		/**
		 * Draws only sharks assigned to the given layer, which lets drawFrame slot sharks between
		 * scenery bitmaps: layer 3 first, layer 1 last.
		 */
		public void DrawSharks(Canvas c, int layer){

			for (int i=0; i<sharks.size(); i++){
				if (sharks.get(i).OPTION_layer == layer){
					sharks.get(i).draw(c,GLOBAL_offset,GLOBAL_time,SETTINGS_ANIMATIONSPEED);
				}
			}

		}
		/**
		 * Removes flagged sharks, recycling the bitmap only for those without OPTION_CanScale. It
		 * then spawns at most one shark per frame. If the randomly chosen kind is disabled,
		 * nothing spawns this frame and the next frame tries again. Index 3 gets true as the third
		 * argument and layer 1; other kinds get a random layer from 1 to 3. With the free build's
		 * three kinds, index 3 never comes up.
		 */
		public void CleanUpSharks(){

			for (int i=0; i<sharks.size(); i++){
				if (sharks.get(i).CanBeRemoved){
					sharks_removable.add(sharks.get(i));
				}
			}

			if (sharks_removable.size()>0){
				sharks.removeAll(sharks_removable);
				for (int i=0; i<sharks_removable.size(); i++){
					if (!sharks_removable.get(i).OPTION_CanScale){
						sharks_removable.get(i).drawObject.recycle();
					}
				}
				sharks_removable.clear();
			}

			if (sharks.size()<SETTINGS_SHARKCOUNT){
				int RandomNumber=random.nextInt(SETTINGS_SHOWSHARKS.size());
				if(SETTINGS_SHOWSHARKS.get(RandomNumber)){
					Fish fish;
					if (RandomNumber == 3){
						fish = new Fish(Graphics,sharks_id.get(RandomNumber).intValue(),true,true,mWidth,mHeight,background_width,mOrientation,1,SETTINGS_ANIMATION_STRETCH,SETTINGS_ANIMATION_TAILSPEED);
					} else {
						fish = new Fish(Graphics,sharks_id.get(RandomNumber).intValue(),false,true,mWidth,mHeight,background_width,mOrientation,random.nextInt(3)+1,SETTINGS_ANIMATION_STRETCH,SETTINGS_ANIMATION_TAILSPEED);
					}
					sharks.add(fish);
					Collections.sort(sharks,new MyScaleComparableFish());

				}
			}
		}
		/**
		 * Only collects finished fish; removal waits for CleanUpFish, which drawFrame calls after
		 * the canvas is posted.
		 */
		public void DrawFishes(Canvas c){
			for (int i=0; i<fishes.size(); i++){
				fishes.get(i).draw(c,GLOBAL_offset,GLOBAL_time,SETTINGS_ANIMATIONSPEED);

				if (fishes.get(i).CanBeRemoved){
					fishes_removable.add(fishes.get(i));
				}

			}
		}
		/**
		 * Same pattern as CleanUpSharks: removes and recycles finished fish, then spawns at most
		 * one per frame, always on layer 0, and resorts by scale.
		 */
		public void CleanUpFish(){
			if (fishes_removable.size()>0){
				fishes.removeAll(fishes_removable);
				for (int i=0; i<fishes_removable.size(); i++){
					fishes_removable.get(i).drawObject.recycle();
				}
				fishes_removable.clear();
			}

			if (fishes.size()<SETTINGS_FISHCOUNT){
				int RandomNumber=random.nextInt(SETTINGS_SHOWFISHES.size());
				if(SETTINGS_SHOWFISHES.get(RandomNumber)){
					Fish fish = new Fish(Graphics,fishes_id.get(RandomNumber).intValue(),false,false,mWidth,mHeight,background_width,mOrientation,0,SETTINGS_ANIMATION_STRETCH,SETTINGS_ANIMATION_TAILSPEED);
					fishes.add(fish);
					Collections.sort(fishes,new MyScaleComparableFish());
				}
			}
		}
		/**
		 * Draws, removes finished bubbles, then maybe spawns. Each call has a 5% chance to add a
		 * whole group at one random x and a 20% chance to add one bubble with position -1. The
		 * limit is checked once before adding. With 124 bubbles, a limit of 125 and 20 per group,
		 * one call can reach 124 + 20 + 1 = 145.
		 */
		public void DrawBubbles(Canvas c){

			if (SETTINGS_SHOWBUBBLES){
				for (int i=0; i<bubbles.size(); i++){
					bubbles.get(i).draw(c,GLOBAL_offset,GLOBAL_time,SETTINGS_ANIMATIONSPEED);

					if (bubbles.get(i).CanBeRemoved){
						bubbles_removable.add(bubbles.get(i));
					}

				}
				if (bubbles_removable.size()>0){
					bubbles.removeAll(bubbles_removable);
					for (int i=0; i<bubbles_removable.size(); i++){
						bubbles_removable.get(i).drawObject.recycle();
					}
					bubbles_removable.clear();
				}

				if (bubbles.size() < SETTINGS_BUBBLECOUNT){
					if (SETTINGS_SHOWGROUPEDBUBBLES && Math.random()<0.05){

						// group positions are spread evenly in the x-direction over the whole background width

						float position = (float)(background_width*Math.random());

						for (int i=0; i<SETTINGS_GROUPEDBUBBLECOUNT; i++){
							bubbles.add(new Bubbles(Graphics,mWidth,mHeight,background_width,mOrientation,position));
						}
					}

					if (SETTINGS_SHOWUNIFORMBUBBLES && Math.random()<0.2){
						bubbles.add(new Bubbles(Graphics,mWidth,mHeight,background_width,mOrientation,-1));
					}
				}
			}


		}
		/**
		 * Runs after DrawBubbles in drawFrame, whose removal has already emptied
		 * bubbles_removable, so in practice this adds a second spawn chance per frame. That raises
		 * the group chance to about 1 − 0.95² ≈ 9.75% per frame.
		 */
		public void CleanUpBubbles(){

			if (SETTINGS_SHOWBUBBLES){
				if (bubbles_removable.size()>0){
					bubbles.removeAll(bubbles_removable);
					for (int i=0; i<bubbles_removable.size(); i++){
						bubbles_removable.get(i).drawObject.recycle();
					}
					bubbles_removable.clear();
				}

				if (bubbles.size() < SETTINGS_BUBBLECOUNT){
					if (SETTINGS_SHOWGROUPEDBUBBLES && Math.random()<0.05){

						// bubbles are spawned here as well, in addition to DrawBubbles
						float position = (float)(background_width*Math.random());

						for (int i=0; i<SETTINGS_GROUPEDBUBBLECOUNT; i++){
							bubbles.add(new Bubbles(Graphics,mWidth,mHeight,background_width,mOrientation,position));
						}
					}

					if (SETTINGS_SHOWUNIFORMBUBBLES && Math.random()<0.2){
						bubbles.add(new Bubbles(Graphics,mWidth,mHeight,background_width,mOrientation,-1));
					}
				}
			}


		}

		/**
		 * Light i sits at x = offset + |width·sin(0.04·speed·t·(i+1)/n + 2πi/n)| at the top edge.
		 * The phase term spreads the lights at start, and (i+1) gives each its own rate. With n =
		 * 3 at t = 0 the lights sit at 0, 0.866·width and 0.866·width, since |sin(4π/3)| equals
		 * sin(2π/3).
		 */
		public void DrawLights(Canvas c){

			if (SETTINGS_SHOWLIGHTS){
				for (int i=0; i < SETTINGS_LIGHTCOUNT; i++){
					c.drawBitmap(lightening,(float)(GLOBAL_offset+Math.abs(background_width*Math.sin(0.04*SETTINGS_ANIMATIONSPEED*GLOBAL_time*(i+1)/SETTINGS_LIGHTCOUNT+2*Math.PI*i/SETTINGS_LIGHTCOUNT))),0,null);
				}
			}

		}

		/**
		 * Frame-rate tuner state. TIMING_OPTIMIZER is the wanted milliseconds per frame, starting
		 * at 30. The post delay never drops below OPTIMIZE_MINIMUMDELAYTIME, 6 ms. Retuning
		 * happens when TIMING_COUNT reaches TIMING_COUNT_RESET.
		 */
		float TIMING_TARGET_FPS = 24;
		float OPTIMIZE_MINIMUMDELAYTIME = 6;
		float TIMING_COUNT_RESET = 10;
		float TIMING_ACTUAL_FPS = 0;
		float TIMING_OPTIMIZER = 30;
		long TIMING_STARTTIME = 0;
		float TIMING_COUNT = 0;
		float OPTIMIZE_DELAYTIME = 0;

		int N=0;
		long stoptime=0;
		long LastTime = 0;

		/**
		 * One frame: update sprite positions, draw everything onto the locked canvas, post it,
		 * prune and spawn sprites, retune timing, advance the clock, and schedule the next frame
		 * while visible.
		 */
		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			long StartTime = SystemClock.uptimeMillis();

			// A count of 0 opens a new measuring window.
			if (TIMING_COUNT == 0){
				TIMING_STARTTIME = SystemClock.uptimeMillis();
			}


			if (mOrientation == 0){
				// Speed scales with screen size. Portrait at width 480 uses the base speed and
				// width 720 gives 1.5 times it. Landscape uses half of height/480, so height 480
				// gives 0.5 times the base.
				SETTINGS_ANIMATIONSPEED = SETTINGS_ANIMATIONSPEED_0*mWidth/480.0f;
			} else {
				SETTINGS_ANIMATIONSPEED = 0.5f*SETTINGS_ANIMATIONSPEED_0*mHeight/480.0f;
			}
			// CALCULATE OFFSET
			GLOBAL_offset = -xOffset*(background_width-mWidth);

			PrepareSharksAndFish();

			Canvas c = null;
			try {
				// lockCanvas can return null; the frame then draws nothing, but cleanup, timing
				// and rescheduling still run. The finally block posts the canvas even if drawing
				// throws.
				c = holder.lockCanvas();
				if (c != null) {

					 c.drawBitmap(background, GLOBAL_offset, 0, null);


					 // Each theme interleaves shark layers with its scenery bitmaps, so far sharks
					 // are covered by more scenery than near ones.
					 if (SETTINGS_THEME == 1){

							DrawSharks(c,3);
							c.drawBitmap(layer_4, GLOBAL_offset+0.23f*background_width, background_height-layer_4.getHeight(), null);

							DrawSharks(c,2);
							c.drawBitmap(layer_3, GLOBAL_offset, background_height-layer_3.getHeight(), null);

							DrawSharks(c,1);
							c.drawBitmap(layer_2, GLOBAL_offset+background_width-layer_2.getWidth(), background_height-layer_2.getHeight(), null);
							c.drawBitmap(layer_1, GLOBAL_offset, background_height-layer_1.getHeight(), null);

					 } else if (SETTINGS_THEME == 2){

							DrawSharks(c,3);

							c.drawBitmap(layer_4, GLOBAL_offset+background_width-layer_4.getWidth(), background_height-layer_4.getHeight(), null);
							DrawSharks(c,2);
							c.drawBitmap(layer_3, GLOBAL_offset, 0.95f*background_height-layer_3.getHeight(), null);

							DrawSharks(c,1);
							c.drawBitmap(layer_1, GLOBAL_offset+background_width-layer_1.getWidth(), 0, null);
							c.drawBitmap(layer_2, GLOBAL_offset, background_height-layer_2.getHeight(), null);

					 } else if (SETTINGS_THEME == 3){

							DrawSharks(c,3);

							c.drawBitmap(layer_5, GLOBAL_offset+0.1f*background_width, 0.5f*0.5f*background_width, null);
							c.drawBitmap(layer_4, GLOBAL_offset+0.2f*background_width, 0.2f*background_width, null);

							DrawSharks(c,2);

							c.drawBitmap(layer_1, GLOBAL_offset+background_width-layer_1.getWidth(), background_height-layer_1.getHeight(), null);
							c.drawBitmap(layer_2, GLOBAL_offset+0.2f*background_width, background_height-layer_2.getHeight(), null);
							c.drawBitmap(layer_3, GLOBAL_offset, background_height-layer_3.getHeight(), null);

							DrawSharks(c,1);



					 }

					 // Fish, bubbles and lights come after all scenery, so they always appear in
					 // front of it.
					 DrawFishes(c);
					 DrawBubbles(c);

					 DrawLights(c);

				}
			} finally {
				if (c != null)holder.unlockCanvasAndPost(c);

			}
			// Pruning and spawning happen after the frame is posted, so new sprites first appear
			// on the next frame.
			CleanUpSharks();
			CleanUpFish();
			CleanUpBubbles();
			// After ten counted frames, measures the actual rate and shifts the wanted period by
			// half the shortfall. For a target of 24 and a measured 20, Delta is 4 and 30 ms drops
			// to 28 ms. For a measured 30, Delta is −6 and the period rises to 33 ms. Setting the
			// count to −1 makes the increment below restart the window at 0.
			if (TIMING_COUNT == TIMING_COUNT_RESET){

				TIMING_ACTUAL_FPS = TIMING_COUNT/((SystemClock.uptimeMillis()-TIMING_STARTTIME)/1000.0f);
				TIMING_COUNT = -1; // since one will be added immediately afterwards
				float Delta = TIMING_TARGET_FPS - TIMING_ACTUAL_FPS;
				TIMING_OPTIMIZER = Math.max(0,TIMING_OPTIMIZER-0.5f*Delta);
			}
			// Subtracts the time this frame took. For a period of 30 ms and a 12 ms frame the
			// delay is 18 ms, but it never goes below 6 ms.
			OPTIMIZE_DELAYTIME = Math.max(OPTIMIZE_MINIMUMDELAYTIME,TIMING_OPTIMIZER-(SystemClock.uptimeMillis()-StartTime));
			TIMING_COUNT+=1.0f;

			// A 50 ms gap between frame starts advances the clock by 0.04.
			GLOBAL_time += 0.8f*(StartTime-LastTime)/1000.0;
			LastTime=StartTime;

			// Removing first keeps at most one draw queued, even when drawFrame was started by
			// onVisibilityChanged while a post was pending.
			mHandler.removeCallbacks(mDrawWallpaper);
			if (mVisible) {
				mHandler.postDelayed(mDrawWallpaper, (long)OPTIMIZE_DELAYTIME);
			}

		}

	}
}
