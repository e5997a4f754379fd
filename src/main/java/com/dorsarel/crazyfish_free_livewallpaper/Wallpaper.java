/*
 * Runs an animated aquarium live wallpaper in which touch steers one fish among other fish and
 * bubbles, with an optional mini-game layered on top. Each engine reads its settings from shared
 * preferences when it is built and again whenever they change. It rebuilds all scaled bitmaps,
 * buttons and fish when the surface width changes. Drawing is a Handler loop in which drawFrame
 * draws one frame and reposts itself, with a delay that adapts to the measured frame rate.
 * Collisions between fish 0 and the other fish change energy, score and lives, and ending a game
 * writes the high-score table and the remaining game count back to preferences. UpdateGraphics
 * must have run with a nonzero width before drawFrame or touch handling, because they use the
 * background, bubbles, buttons and fish it creates.
 */
package com.dorsarel.crazyfish_free_livewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenGroup;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.Tweenable;
import aurelienribon.tweenengine.equations.Linear;

import java.util.Vector;

public class Wallpaper extends WallpaperService {
	/**
	 * Preferences file that every engine reads settings from and writes the games-left count and
	 * the five high scores into.
	 */
	public static final String SHARED_PREFS_NAME = "wallpaper_settings";
	public static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	public static final String DORSAREL_LINK = "http://promo.example/advertisement/";
	/**
	 * Number of games stored the first time a build that is not full finds no stored count.
	 */
	public static final int SETTINGS_PRIVATE_GAMES_DEFAULT = 5;
	public static final int SETTINGS_PRIVATE_GAMES_ADDED = 5;
	/**
	 * Copied into each engine: when false, the games count is seeded once; when true, it is
	 * overwritten with 100 every time an engine is built.
	 */
	public static final boolean ISFULLVERSION = false;

	/**
	 * Set in onCreate and passed to every bitmap, fish and bubble object the engines create.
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

	/**
	 * Holds all state for one running wallpaper. The Handler is created in the constructor, so
	 * redraws are posted to the looper of the thread that builds the engine.
	 */
	class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener, Tweenable {
		private final Handler mHandler = new Handler();

		/**
		 * Launcher scroll fraction from onOffsetsChanged; drawFrame turns it into the pixel offset
		 * GLOBAL_offset_x.
		 */
		private float xOffset = 0;

		/**
		 * Last touch position in screen coordinates, -1 until the first touch.
		 */
		private float mTouchX = -1;
		private float mTouchY = -1;

		public float mWidth = 0;
		public float mHeight = 0;
		public float mCenterX;
		public float mCenterY;

		/**
		 * 0 for portrait and 1 for landscape, set in onSurfaceChanged; it selects the scale
		 * formula in UpdateGraphics.
		 */
		private int mOrientation = 0;

		private double GLOBAL_time = 0;
		/**
		 * Horizontal scroll of the wide background in pixels, so world x equals screen x plus this
		 * value.
		 */
		private float GLOBAL_offset_x = 0;

		private boolean SETTINGS_ISFULLVERSION = true;
		private float SETTINGS_FPS = 30;
		private float SETTINGS_FPS_DEFAULT = 24;
		/**
		 * Starts at -1 so the first preferences read always records the theme; no bitmaps load
		 * then because Graphics is still null.
		 */
		private int SETTINGS_THEME = -1;
		private int SETTINGS_THEME_DEFAULT = 0;
		/**
		 * Resource ids of the back and front images currently loaded, with -1 before the first
		 * load; SetBackgroundGraphics passes them as the entries to replace.
		 */
		private int SETTINGS_THEME_PRIVATE_BACKGROUNDID = -1;
		private int SETTINGS_THEME_PRIVATE_FRONTID = -1;
		private boolean SETTINGS_GAMEMODE = true;
		private boolean SETTINGS_PLAYSOUNDS = true;
		private int SETTINGS_DIFFICULTY = 1;
		private int SETTINGS_NUMBEROFBUBBLES = 50;
		private int SETTINGS_NUMBEROFISHES = 3;
		/**
		 * Games remaining. EndGame decrements and persists it, and drawFrame shows the
		 * no-more-games image once it is zero or less.
		 */
		private int SETTINGS_PRIVATE_GAMES = 10;
		/**
		 * High-score table with HI_1 as the best and HI_5 as the lowest, refreshed from
		 * preferences only inside CheckIfHiScore.
		 */
		private int SETTINGS_PRIVATE_HI_1 = 0;
		private int SETTINGS_PRIVATE_HI_2 = 0;
		private int SETTINGS_PRIVATE_HI_3 = 0;
		private int SETTINGS_PRIVATE_HI_4 = 0;
		private int SETTINGS_PRIVATE_HI_5 = 0;

		/**
		 * Per-frame chances of spawning a bubble at fish 0 and a random bubble.
		 */
		private float SETTINGS_PROB_CRAZY = 0.15f;
		private float SETTINGS_PROB_BOTTOM = 0.20f;
		
		/**
		 * Ratio of the screen to the reference layout, applied to every loaded bitmap.
		 */
		private float PARAMETERS_GLOBALSCALE_X = 1, PARAMETERS_GLOBALSCALE_Y = 1;

		private boolean GAME_ISACTIVE = false;
		/**
		 * Energy must exceed a fish's can-be-eaten level before fish 0 may eat it; it is also fish
		 * 0's draw scale and the filled fraction of the yellow bar.
		 */
		private float GAME_CRAZYFISH_ENERGY = 0.25f;
		private int GAME_CRAZYFISH_LIVES = 3;
		private int GAME_CRAZYFISH_SCORE = 0;
		/**
		 * Wanted and live fish per type, where slot index = fish ID - 1 for IDs 1 to 5. The
		 * constructor only sets capacity, so ResetFishes must add the five elements before any
		 * set() call.
		 */
		private Vector<Integer> FishCount = new Vector<Integer>(5);
		private Vector<Integer> FishCountActual = new Vector<Integer>(5);

		private Bitmap background, front;
		Matrix matrix = new Matrix();

		int N = 0;
		long starttime;
		long stoptime = 0;

		public BitmapLoader Graphics = null;

		/**
		 * Index 0 is always the steered fish: ResetFishes adds it first, and removal collects only
		 * indices of 1 or more. fishes_removable is scratch space emptied each frame.
		 */
		private Vector<Fish> fishes = new Vector<Fish>();
		private Vector<Fish> fishes_removable = new Vector<Fish>();
		private Bubbles bubbles;

		/**
		 * SetButtonTweens replaces tweenManager; EndGame packs tweens into tweenGroup.
		 */
		private TweenManager tweenManager = new TweenManager();
		private TweenGroup tweenGroup = new TweenGroup();
		private TweenableBitmap GameStartButton, GameYesButton, GameNoButton, GameNoMoreGames;
		private TweenableBitmap GameGameOver, GameHiScore;
		private TweenableBitmap BarRed, BarYellow, LivesAlive, LivesDead;
		private Vector<TweenableBitmap> Numbers;
		private float background_width, background_height;

		// TIMING & OPTIMIZATION
		float TIMING_TARGET_FPS = 24;
		float OPTIMIZE_MINIMUMDELAYTIME = 6;
		float TIMING_COUNT_RESET = 10;
		float TIMING_ACTUAL_FPS = 0;
		float TIMING_OPTIMIZER = 30;
		float TIMING_STARTTIME = 0;
		float TIMING_COUNT = 0;
		float OPTIMIZE_FPS = 0;

		private SharedPreferences mPrefs;

		/**
		 * SETTINGS_ISFULLVERSION must be set before InitiateGamesLeft reads it. Seeding happens
		 * before the listener is registered, so those writes do not call back. The final call
		 * passes a null key to load every setting once.
		 */
		WallpaperEngine() {
			super();
			SETTINGS_ISFULLVERSION = ISFULLVERSION;

			mPrefs = Wallpaper.this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			InitiateGamesLeft(mPrefs);
			InitiateHiScore(mPrefs);

			mPrefs.registerOnSharedPreferenceChangeListener(this);
			onSharedPreferenceChanged(mPrefs, null);
		}

		/**
		 * Writes 0 into any of the five slots that read back as -1 (missing), so the table always
		 * has five entries; stored scores are left untouched.
		 */
		private void InitiateHiScore(SharedPreferences mPrefs) {
			int HiScore = mPrefs.getInt("SETTINGS_PRIVATE_HI_1", -1);
			if (HiScore == -1)
				mPrefs.edit().putInt("SETTINGS_PRIVATE_HI_1", 0).commit();
			HiScore = mPrefs.getInt("SETTINGS_PRIVATE_HI_2", -1);
			if (HiScore == -1)
				mPrefs.edit().putInt("SETTINGS_PRIVATE_HI_2", 0).commit();
			HiScore = mPrefs.getInt("SETTINGS_PRIVATE_HI_3", -1);
			if (HiScore == -1)
				mPrefs.edit().putInt("SETTINGS_PRIVATE_HI_3", 0).commit();
			HiScore = mPrefs.getInt("SETTINGS_PRIVATE_HI_4", -1);
			if (HiScore == -1)
				mPrefs.edit().putInt("SETTINGS_PRIVATE_HI_4", 0).commit();
			HiScore = mPrefs.getInt("SETTINGS_PRIVATE_HI_5", -1);
			if (HiScore == -1)
				mPrefs.edit().putInt("SETTINGS_PRIVATE_HI_5", 0).commit();
		}

		/**
		 * The -10000 sentinel tells a missing key apart from a stored count of zero or below, so a
		 * used-up count is not refilled.
		 */
		private void InitiateGamesLeft(SharedPreferences mPrefs) {
			if (!SETTINGS_ISFULLVERSION) {
				int GamesLeft = mPrefs.getInt("SETTINGS_PRIVATE_GAMES", -10000);
				if (GamesLeft == -10000)
					mPrefs.edit().putInt("SETTINGS_PRIVATE_GAMES", SETTINGS_PRIVATE_GAMES_DEFAULT)
							.commit();
			} else {
				mPrefs.edit().putInt("SETTINGS_PRIVATE_GAMES", 100)
						.commit();
			}
		}

		/**
		 * Does nothing until onSurfaceChanged has supplied a width. Portrait scales both axes by
		 * height to keep the aspect: 480x800 gives 800/854 ≈ 0.94. Landscape 1280x720 gives X =
		 * 1280/1519 ≈ 0.84 and Y = 720/854 ≈ 0.84.
		 */
		public void UpdateGraphics() {
			if (mWidth > 0) {
				// Parameters
				if (mOrientation == 0) {
					// (854 = reference height)
					PARAMETERS_GLOBALSCALE_X = mHeight / 854.0F;
					PARAMETERS_GLOBALSCALE_Y = mHeight / 854.0F;
				} else {
					// (854 = reference height, 1519 = reference width)
					PARAMETERS_GLOBALSCALE_X = mWidth / 1519.0F;
					PARAMETERS_GLOBALSCALE_Y = mHeight / 854.0F;
				}

				// Graphics
				if (Graphics != null)
					Graphics.Recycle();
				// The old loader is recycled first, so every bitmap below is reloaded at the new
				// scale.
				Graphics = new BitmapLoader(context, PARAMETERS_GLOBALSCALE_X,
						PARAMETERS_GLOBALSCALE_Y);
				// Must come before Bubbles and the fish reset, since both read the background
				// size.
				SetBackgroundGraphics(SETTINGS_THEME, Graphics);

				// Tweening
				Tween.setPoolEnabled(true);

				// Objects
				bubbles = new Bubbles(context, background.getWidth(), background.getHeight(),
						Graphics);
				BarRed = new TweenableBitmap(context,
						Graphics.GetEntry(R.drawable.bar_red));
				BarYellow = new TweenableBitmap(context,
						Graphics.GetEntry(R.drawable.bar_yellow));
				LivesAlive = new TweenableBitmap(context,
						Graphics.GetEntry(R.drawable.lives_alive));
				LivesDead = new TweenableBitmap(context,
						Graphics.GetEntry(R.drawable.lives_dead));

				// Numbers
				Numbers = new Vector<TweenableBitmap>();
				Numbers.add(new TweenableBitmap(context,
						Graphics.GetEntry(R.drawable.number_0)));
				Numbers.add(new TweenableBitmap(context,
						Graphics.GetEntry(R.drawable.number_1)));
				Numbers.add(new TweenableBitmap(context,
						Graphics.GetEntry(R.drawable.number_2)));
				Numbers.add(new TweenableBitmap(context,
						Graphics.GetEntry(R.drawable.number_3)));
				Numbers.add(new TweenableBitmap(context,
						Graphics.GetEntry(R.drawable.number_4)));
				Numbers.add(new TweenableBitmap(context,
						Graphics.GetEntry(R.drawable.number_5)));
				Numbers.add(new TweenableBitmap(context,
						Graphics.GetEntry(R.drawable.number_6)));
				Numbers.add(new TweenableBitmap(context,
						Graphics.GetEntry(R.drawable.number_7)));
				Numbers.add(new TweenableBitmap(context,
						Graphics.GetEntry(R.drawable.number_8)));
				Numbers.add(new TweenableBitmap(context,
						Graphics.GetEntry(R.drawable.number_9)));

				// Buttons
				GameGameOver = new TweenableBitmap(context,
						Graphics.GetEntry(R.drawable.game_gameover));
				// Centred horizontally with its vertical centre at one third of the height;
				// GameHiScore sits one GameGameOver height lower.
				GameGameOver.x = (mWidth / 2.0F)
						- (GameGameOver.drawObject.getWidth() / 2);
				GameGameOver.y = (mHeight / 3.0F)
						- (GameGameOver.drawObject.getHeight() / 2);
				GameGameOver.Visible = false;

				GameHiScore = new TweenableBitmap(context,
						Graphics.GetEntry(R.drawable.game_hiscore));
				GameHiScore.x = (mWidth / 2.0F)
						- (GameHiScore.drawObject.getWidth() / 2);
				GameHiScore.y = (mHeight / 3.0F)
						- (GameHiScore.drawObject.getHeight() / 2) + GameGameOver.drawObject.getHeight();
				GameHiScore.Visible = false;

				GameStartButton = new TweenableBitmap(context,
						Graphics.GetEntry(R.drawable.game_start));
				GameStartButton.x = (mWidth / 2.0F)
						- (GameStartButton.drawObject.getWidth() / 2);
				GameStartButton.y = 50;
				GameStartButton.Visible = false;

				GameYesButton = new TweenableBitmap(context,
						Graphics.GetEntry(R.drawable.game_yes));
				// Yes ends and No starts exactly at the screen centre, so the strict bounds in
				// ButtonCrashTest stop one tap from hitting both.
				GameYesButton.x = (mWidth / 2.0F) - GameYesButton.drawObject.getWidth();
				GameYesButton.y = 50;
				GameYesButton.Visible = false;

				GameNoButton = new TweenableBitmap(context, Graphics.GetEntry(R.drawable.game_no));
				GameNoButton.x = (mWidth / 2.0F);
				GameNoButton.y = 50;
				GameNoButton.Visible = false;

				GameNoMoreGames = new TweenableBitmap(context,
						Graphics.GetEntry(R.drawable.game_nomore));
				GameNoMoreGames.x = (mWidth / 2.0F)
						- (GameNoMoreGames.drawObject.getWidth() / 2);
				GameNoMoreGames.y = 50;
				GameNoMoreGames.Visible = false;

				// Shows the start button and repopulates the wallpaper fish, using the background
				// loaded above.
				SetButtonTweens();
				SetLiveWallpaperMode();
			}
		}

		/**
		 * Only themes 0 and 1 load images; any other value changes nothing. The ids are recorded
		 * after loading, so the next call replaces this pair.
		 */
		private void SetBackgroundGraphics(int Theme, BitmapLoader Graphics) {
			if (Graphics != null) {
				if (Theme == 0) {
					background = Graphics.ReplaceEntry(SETTINGS_THEME_PRIVATE_BACKGROUNDID,
							R.drawable.background_back_1);
					front = Graphics.ReplaceEntry(SETTINGS_THEME_PRIVATE_FRONTID,
							R.drawable.background_front_1);
					SETTINGS_THEME_PRIVATE_BACKGROUNDID = R.drawable.background_back_1;
					SETTINGS_THEME_PRIVATE_FRONTID = R.drawable.background_front_1;
				} else if (Theme == 1) {
					background = Graphics.ReplaceEntry(SETTINGS_THEME_PRIVATE_BACKGROUNDID,
							R.drawable.background_back_2);
					front = Graphics.ReplaceEntry(SETTINGS_THEME_PRIVATE_FRONTID,
							R.drawable.background_front_2);
					SETTINGS_THEME_PRIVATE_BACKGROUNDID = R.drawable.background_back_2;
					SETTINGS_THEME_PRIVATE_FRONTID = R.drawable.background_front_2;
				}
			}
		}

		/**
		 * Called from onDestroy to release the loader's bitmaps.
		 */
		public void Recycle() {
			if (Graphics != null)
				Graphics.Recycle();
			System.gc();
		}

		/**
		 * Rereads every setting whatever the key, which lets the constructor call it with null; it
		 * reads through mPrefs, not prefs. List settings are stored as strings and parsed here.
		 */
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			// GET SETTINGS
			SETTINGS_PRIVATE_GAMES = mPrefs.getInt("SETTINGS_PRIVATE_GAMES", 5);
			SETTINGS_FPS = Float.parseFloat(mPrefs.getString("SETTINGS_FPS", ""
					+ SETTINGS_FPS_DEFAULT));
			// The target frame rate steers the delay tuning in drawFrame.
			TIMING_TARGET_FPS = SETTINGS_FPS;

			int SETTINGS_THEME_TEMP = Integer.parseInt(mPrefs.getString("SETTINGS_THEME", ""
					+ SETTINGS_THEME_DEFAULT));
			// A theme change reloads bitmaps only when a loader exists; before that,
			// UpdateGraphics loads the stored theme.
			if (Graphics != null && SETTINGS_THEME_TEMP != SETTINGS_THEME)
				SetBackgroundGraphics(SETTINGS_THEME_TEMP, Graphics);
			SETTINGS_THEME = SETTINGS_THEME_TEMP;

			SETTINGS_GAMEMODE = mPrefs.getBoolean("SETTINGS_GAMEMODE", true);
			SETTINGS_PLAYSOUNDS = mPrefs.getBoolean("SETTINGS_PLAYSOUNDS", true);
			if (Graphics != null) {
				for (int ii = 0; ii < fishes.size(); ii++) {
					// Fish play sounds only while a game is active, even when the sound setting is
					// on.
					fishes.get(ii).SetPlaySounds(SETTINGS_PLAYSOUNDS && GAME_ISACTIVE);
				}
			}

			SETTINGS_DIFFICULTY = Integer.parseInt(mPrefs.getString("SETTINGS_DIFFICULTY", "1"));
			SETTINGS_NUMBEROFBUBBLES = Integer.parseInt(mPrefs.getString(
					"SETTINGS_NUMBEROFBUBBLES", "50"));
			int NUMBEROFFISHES = Integer.parseInt(mPrefs.getString("SETTINGS_NUMBEROFISHES", "3"));
			if (NUMBEROFFISHES != SETTINGS_NUMBEROFISHES) {
				SETTINGS_NUMBEROFISHES = NUMBEROFFISHES;
				// A new fish count repopulates the tank only outside a game; during a game LevelUp
				// sets the counts.
				if (Graphics != null && !GAME_ISACTIVE)
					SetLiveWallpaperMode();
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Needed for onTouchEvent to receive touches.
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Drops any queued frame so nothing draws after destruction.
			mHandler.removeCallbacks(mDrawWallpaper);
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			Recycle();
		}

		/**
		 * mVisible is set before drawFrame so the loop reposts itself. Resetting TIMING_COUNT
		 * starts a new measuring window, so hidden time is not counted as slow frames. When
		 * hidden, the pending frame is removed and the loop stops.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				TIMING_COUNT = 0;
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDrawWallpaper);
			}
		}

		private boolean mVisible;

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// Reacts only to a width change; a change in height alone keeps the old layout. A
			// square surface counts as landscape.
			if (mWidth != width) {
				mCenterX = width / 2.0F;
				mCenterY = height / 2.0F;
				mWidth = width;
				mHeight = height;

				if (mWidth < mHeight)
					mOrientation = 0; // portrait
				else
					mOrientation = 1; // landscape
				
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
			// Clearing mVisible stops a running drawFrame from reposting.
			mVisible = false;
			mHandler.removeCallbacks(mDrawWallpaper);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep,
				int xPixels, int yPixels) {
			// Only stored; the next frame applies the scroll.
			this.xOffset = xOffset;
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// Down and move both retarget fish 0 in world coordinates (screen x plus scroll).
			// Button handling runs only on down, with game mode on, no game active and games left
			// (drawFrame shows the buttons only then).
			if (event.getAction() == MotionEvent.ACTION_MOVE
					|| event.getAction() == MotionEvent.ACTION_DOWN) {
				mTouchX = event.getX();
				mTouchY = event.getY();
				fishes.get(0).SetTarget(mTouchX + GLOBAL_offset_x, mTouchY);

				if (event.getAction() == MotionEvent.ACTION_DOWN && !GAME_ISACTIVE
						&& SETTINGS_GAMEMODE && SETTINGS_PRIVATE_GAMES > 0) {
					// Flow: start tapped shows yes/no; yes starts a game and restores the start
					// flag for afterwards; no returns to start.
					if (GameYesButton.Visible) { // When yes/no is visible
						if (ButtonCrashTest(GameYesButton, mTouchX, mTouchY)) {
							GameStartButton.Visible = true;
							GameYesButton.Visible = false;
							GameNoButton.Visible = false;
							StartNewGame();
						}
						if (ButtonCrashTest(GameNoButton, mTouchX, mTouchY)) {
							GameStartButton.Visible = true;
							GameYesButton.Visible = false;
							GameNoButton.Visible = false;
						}
					} else { // When yes/no is not visible
						if (GameStartButton.Visible
								&& ButtonCrashTest(GameStartButton, mTouchX, mTouchY)) {
							GameStartButton.Visible = false;
							GameYesButton.Visible = true;
							GameNoButton.Visible = true;
						}
					}
				}
			}
			super.onTouchEvent(event);
		}

		/**
		 * Strict box test in screen coordinates, with button.x and button.y as the top-left
		 * corner; scroll is ignored because buttons are drawn without it.
		 */
		private boolean ButtonCrashTest(TweenableBitmap button, float mTouchX, float mTouchY) {
			return (button.x < mTouchX && mTouchX < button.x + button.drawObject.getWidth()
					&& button.y < mTouchY && mTouchY < button.y + button.drawObject.getHeight());
		}

		/**
		 * Posted by drawFrame to schedule the next frame.
		 */
		private final Runnable mDrawWallpaper = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		/**
		 * Order per frame: open a timing window if needed, compute scroll, prepare fish, spawn
		 * bubbles, lock the canvas, advance tweens, draw layers back to front, then the HUD,
		 * collisions and respawns, timing, and finally post the canvas and reschedule.
		 */
		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			final long StartTime = SystemClock.uptimeMillis();

			if (TIMING_COUNT == 0)
				TIMING_STARTTIME = SystemClock.uptimeMillis();

			// Example: background 1200 wide, screen 480, xOffset 0.5 gives (1200 - 480) * 0.5 =
			// 360 px.
			GLOBAL_offset_x = (background.getWidth() - mWidth) * xOffset;

			PrepareFishes();

			/** Create BUBBLES **/
			if (bubbles.size() < SETTINGS_NUMBEROFBUBBLES && Math.random() < SETTINGS_PROB_CRAZY) {
				bubbles.AddBubble(fishes.get(0).x, fishes.get(0).y);
				if (SETTINGS_PLAYSOUNDS && GAME_ISACTIVE && Math.random() < 0.08)
					fishes.get(0).soundEffects.playSound(SoundEffects.SOUND_BUBBLE_1);
			}
			if (bubbles.size() < SETTINGS_NUMBEROFBUBBLES && Math.random() < SETTINGS_PROB_BOTTOM)
				bubbles.AddRandomBubble();

			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					// Tweens, including EndGame's delayed callback, advance only on frames that
					// obtain a canvas.
					update();

					/** DRAW LAYERS **/
					c.drawBitmap(background, -GLOBAL_offset_x, 0, null); // BACK
					DrawFishes(c); // FISHES
					bubbles.onDraw(c, -GLOBAL_offset_x); // BUBBLES
					// The front layer is aligned to the bottom of the background.
					c.drawBitmap(front, -GLOBAL_offset_x, background.getHeight() - front.getHeight(),
							null); // FRONT

					/** DRAW BUTTONS **/
					if (SETTINGS_GAMEMODE) {
						if (GAME_ISACTIVE) {
							DrawScoreBoard(c);
							LevelUp();
						} else {
							if (SETTINGS_PRIVATE_GAMES > 0) {
								GameGameOver.onDraw(c, 0);
								GameHiScore.onDraw(c, 0);
								DrawStartButton(c);
							} else {
								GameNoMoreGames.Visible = true;
								GameNoMoreGames.onDraw(c, 0);
							}
						}
					}
				}

				// Runs even when no canvas was obtained, so collisions and respawns still happen
				// on that frame.
				CrashTesting(c);

				// Every TIMING_COUNT_RESET frames, fps = frames / elapsed seconds. Setting the
				// count to -1 and incrementing it below restarts the window. Example: target 24,
				// measured 20, Delta 4, budget 30 to 28 ms; measured 30, budget rises by 3. The
				// budget is clamped at 0.
				if (TIMING_COUNT == TIMING_COUNT_RESET) {
					TIMING_ACTUAL_FPS = TIMING_COUNT
							/ ((SystemClock.uptimeMillis() - TIMING_STARTTIME) / 1000.0F);
					TIMING_COUNT = -1;

					// AUTO
					float Delta = TIMING_TARGET_FPS - TIMING_ACTUAL_FPS;
					TIMING_OPTIMIZER = Math.max(0, TIMING_OPTIMIZER - 0.5F * Delta);
				}

				// Delay is the budget minus this frame's own time, at least 6 ms: budget 30 with a
				// 12 ms frame gives 18 ms, and a 28 ms frame gives 6 ms.
				OPTIMIZE_FPS = Math.max(OPTIMIZE_MINIMUMDELAYTIME, TIMING_OPTIMIZER
						- (SystemClock.uptimeMillis() - StartTime));
				TIMING_COUNT++;
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
			// Removing first keeps a single pending frame even when drawFrame is called directly
			// from onVisibilityChanged or StartNewGame.
			mHandler.removeCallbacks(mDrawWallpaper);
			if (mVisible) {
				mHandler.postDelayed(mDrawWallpaper, (long) OPTIMIZE_FPS);
			}
		}

		private void PrepareFishes() {
			for (int ii = 0; ii < fishes.size(); ii++) {
				fishes.get(ii).PrepareDraw(-GLOBAL_offset_x, GAME_CRAZYFISH_ENERGY, GAME_ISACTIVE);
			}
		}

		/**
		 * Fish 0 is drawn last so it appears above the others.
		 */
		private void DrawFishes(Canvas c) {
			/** UPDATE and DRAW FISHES **/
			for (int ii = 1; ii < fishes.size(); ii++) { // minions
				fishes.get(ii).update();
				fishes.get(ii).onDraw(c, -GLOBAL_offset_x, GAME_CRAZYFISH_ENERGY, GAME_ISACTIVE);
			}
			fishes.get(0).update(); // crazy
			fishes.get(0).onDraw(c, -GLOBAL_offset_x, GAME_CRAZYFISH_ENERGY, GAME_ISACTIVE);
		}

		/**
		 * Tests only fish 0 against each other fish. Fish 0 eats when energy exceeds the other's
		 * level, adding points to the score even outside a game. Energy gains points/4000 in a
		 * game (200 points gives +0.05) and points/15000 otherwise.
		 */
		private void CrashTesting(Canvas c) {
			for (int jj = 1; jj < fishes.size(); jj++) {
				if (fishes.get(0).CrashTest(fishes.get(jj), GAME_ISACTIVE)) {
					if (GAME_CRAZYFISH_ENERGY > fishes.get(jj).OPTION_CANBEEATENLEVEL) {
						// I can eat
						GAME_CRAZYFISH_SCORE += fishes.get(jj).OPTION_POINTS;
						if (GAME_ISACTIVE)
							GAME_CRAZYFISH_ENERGY += (fishes.get(jj).OPTION_POINTS / 4000.0F);
						else
							GAME_CRAZYFISH_ENERGY += (fishes.get(jj).OPTION_POINTS / 15000.0F);
						// Above 1.0, energy clamps to 1.0 in a game but drops back to 0.3 outside
						// one.
						if (GAME_CRAZYFISH_ENERGY > 1.0F)
							GAME_CRAZYFISH_ENERGY = GAME_ISACTIVE ? 1.0F : 0.3F;
						fishes.get(0).OPTION_LOCALSCALE = GAME_CRAZYFISH_ENERGY;

						fishes.get(jj).SetBehaviour(Fish.BEHAVIOUR_EATEN, null);
					} else {
						// I will be eaten
						if (fishes.get(jj).ID == Fish.ID_SHARK)
							fishes.get(jj).SetBehaviour(Fish.BEHAVIOUR_EAT, null);
						if (GAME_ISACTIVE) {
							fishes.get(0).SetBehaviour(Fish.BEHAVIOUR_CF_EATEN, null);
							GAME_CRAZYFISH_LIVES--;
							if (SETTINGS_PLAYSOUNDS)
								fishes.get(0).soundEffects.playSound(SoundEffects.SOUND_LIFE_LOST);
							// Each hit costs a life and 20% of energy, with a floor of 0.3. The
							// game ends when lives go below zero, so starting from 3 the fourth
							// hit ends it.
							GAME_CRAZYFISH_ENERGY = (float) Math.max(0.8 * GAME_CRAZYFISH_ENERGY,
									0.3);
							fishes.get(0).OPTION_LOCALSCALE = GAME_CRAZYFISH_ENERGY;

							if (GAME_CRAZYFISH_LIVES < 0)
								EndGame();
						}
					}
				}
				// Removal waits until the loop ends, so indices stay valid while iterating.
				if (fishes.get(jj).OPTION_CANBEREMOVED)
					fishes_removable.add(fishes.get(jj)); // Works on the fish_removable array
			}

			/** REDRAW FISHTANK **/
			// RECALC FISHCOUNT
			int ii;
			for (ii = 0; ii < fishes_removable.size(); ii++) {
				// IDs 1 to 5 map to slots 0 to 4; fish 0 is never collected because the loop
				// starts at 1.
				int index = fishes_removable.get(ii).ID - 1; // Fix index on ID
				FishCountActual.set(index, FishCountActual.get(index) - 1);
			}
			// REMOVE FISH
			if (fishes_removable.size() > 0) {
				fishes.removeAll(fishes_removable); // Removes the fish with OPTION_CANBEREMOVED set
				fishes_removable.clear();
				System.gc();
			}
			// ADD FISH
			for (ii = 0; ii < FishCount.size(); ii++) {
				if (FishCountActual.get(ii) < FishCount.get(ii)) {
					fishes.add(new Fish(context, ii + 1, PARAMETERS_GLOBALSCALE_X,
							PARAMETERS_GLOBALSCALE_Y, background.getWidth(), background.getHeight(),
							Graphics));
					FishCountActual.set(ii, FishCountActual.get(ii) + 1);
				}
			}
		}

		/** Draw ScoreBoard **/
		private void DrawScoreBoard(Canvas c) {
			float BoardOffsetY = 50;
			float BoardOffsetX = 25;

			/** Draw Energy Bar **/
			BarRed.x = LivesDead.drawObject.getWidth() + BoardOffsetX;
			BarRed.y = BoardOffsetY;
			BarRed.Visible = true;
			BarRed.onDraw(c, 0);

			BarYellow.x = LivesDead.drawObject.getWidth() + BoardOffsetX;
			BarYellow.y = BoardOffsetY;
			// The yellow bar is drawn over the red one, scaled horizontally by energy.
			BarYellow.scale_sx = GAME_CRAZYFISH_ENERGY;
			BarYellow.onDraw(c, 0);

			/** Draw LIVES **/
			int ii;
			for (ii = 1; ii <= 3; ii++) {
				// Lives 3 draws three alive icons; lives 1 draws one alive then two dead; 0 or
				// less draws all dead.
				if (GAME_CRAZYFISH_LIVES >= ii) {
					// Alive
					LivesAlive.x = 0 * BarRed.drawObject.getWidth() + BoardOffsetX;
					LivesAlive.y = (ii - 1) * LivesDead.drawObject.getHeight() + BoardOffsetY;
					LivesAlive.onDraw(c, 0);
				} else {
					// Dead
					LivesDead.x = 0 * BarRed.drawObject.getWidth() + BoardOffsetX;
					LivesDead.y = (ii - 1) * LivesDead.drawObject.getHeight() + BoardOffsetY;
					LivesDead.onDraw(c, 0);
				}
			}

			/** Draw SCORE **/
			String ScoreString = String.valueOf(GAME_CRAZYFISH_SCORE);
			for (ii = 0; ii < ScoreString.length(); ii++) {
				// One bitmap per digit is repositioned before every draw, so a score like 11 draws
				// the same object twice. Score 305 puts 3, 0 and 5 at x = 25 + life width + digit
				// width * i.
				int jj = Integer.parseInt(ScoreString.substring(ii, ii + 1));
				Numbers.get(jj).y = BarRed.drawObject.getHeight() + BoardOffsetY;
				Numbers.get(jj).x = Numbers.get(jj).drawObject.getWidth() * ii + BoardOffsetX
						+ LivesDead.drawObject.getWidth();
				Numbers.get(jj).onDraw(c, 0);
			}
		}

		// Draw Buttons
		private void DrawStartButton(Canvas c) {
			// Shows either the start button or the yes/no pair, depending on the start button's
			// flag.
			if (SETTINGS_GAMEMODE) {
				if (GameStartButton.Visible)
					GameStartButton.onDraw(c, 0);
				else {
					GameYesButton.onDraw(c, 0);
					GameNoButton.onDraw(c, 0);
				}
			}
		}

		// Start a new game
		private void StartNewGame() {
			// Clears the pending frame first, because the drawFrame call below reschedules the
			// loop.
			mHandler.removeCallbacks(mDrawWallpaper);

			GAME_ISACTIVE = true;
			GAME_CRAZYFISH_ENERGY = 0.25F;
			GAME_CRAZYFISH_LIVES = 3;
			GAME_CRAZYFISH_SCORE = 0;

			// Sound is enabled on fish 0 only if the setting allows it; LevelUp sets the fish
			// counts from the next frame on.
			ResetFishes(SETTINGS_PLAYSOUNDS);

			drawFrame();
		}

		// Ends current game //
		private void EndGame() {
			GameStartButton.Visible = false;
			// Decremented and stored at once, so the reload that the high-score write below
			// triggers in onSharedPreferenceChanged keeps it.
			mPrefs.edit().putInt("SETTINGS_PRIVATE_GAMES", --SETTINGS_PRIVATE_GAMES).commit();
			GAME_ISACTIVE = false;

			int time = 2500;

			// Game Over into focus
			GameGameOver.Visible = true; // Make visible
			GameGameOver.alpha = 0;
			// Alpha sequence on GameGameOver: start at 0, go to 255 over 2500 ms, then
			// to 0 over 2500 ms after a 1000 ms delay.
			tweenGroup.pack(Tween.from(GameGameOver, TweenableBitmap.ALPHA, 0, Linear.INOUT)
					.target(0), Tween.to(GameGameOver, TweenableBitmap.ALPHA, time, Linear.INOUT)
					.target(255), Tween.to(GameGameOver, TweenableBitmap.ALPHA, time, Linear.INOUT)
					.target(0).delay(1000)).sequence().start();
			tweenManager.add(tweenGroup);

			// HISCORE
			boolean HiScore = CheckIfHiScore(GAME_CRAZYFISH_SCORE, mPrefs);
			if (HiScore) {
				if (SETTINGS_PLAYSOUNDS)
					fishes.get(0).soundEffects.playSound(SoundEffects.SOUND_HISCORE);
				GameHiScore.Visible = true; // Make visible
				GameHiScore.alpha = 0;
				tweenGroup = new TweenGroup().pack(Tween.from(GameHiScore, TweenableBitmap.ALPHA, 0, Linear.INOUT)
						.target(0), Tween.to(GameHiScore, TweenableBitmap.ALPHA, time, Linear.INOUT)
						.target(255), Tween.to(GameHiScore, TweenableBitmap.ALPHA, time,
						Linear.INOUT).target(0).delay(1000)).sequence().start();
				tweenManager.add(tweenGroup);
			}
			// After 2 * 2500 + 1500 = 6500 ms of drawn frames, the callback hides the overlays,
			// stores the game count, repopulates the wallpaper fish and shows start again.
			tweenManager.add(Tween.call(new TweenCallback() {
				public void tweenEventOccured(Types type, Tween tween) {
					GameGameOver.Visible = false; // Make invisible
					GameHiScore.Visible = false; // Make invisible
					mPrefs.edit().putInt("SETTINGS_PRIVATE_GAMES", SETTINGS_PRIVATE_GAMES).commit();

					SetLiveWallpaperMode(); // Fish simulator
					GameStartButton.Visible = true; // Show start button again
				}
			}).delay(2 * time + 1500).start()); // Call
		}

		/**
		 * Inserts the score at the first slot it strictly beats, shifts lower entries down one and
		 * drops the last. Example: table 500,400,300,200,100 with score 350 becomes
		 * 500,400,350,300,200. The shift uses the values read before writing, and ties do not
		 * qualify.
		 */
		private boolean CheckIfHiScore(int Score, SharedPreferences mPrefs) {
			ReadHiScoreToSettings();
			boolean Result = false;
			if (Score > SETTINGS_PRIVATE_HI_1) {
				mPrefs.edit().putInt("SETTINGS_PRIVATE_HI_1", Score).commit();
				mPrefs.edit().putInt("SETTINGS_PRIVATE_HI_2", SETTINGS_PRIVATE_HI_1).commit();
				mPrefs.edit().putInt("SETTINGS_PRIVATE_HI_3", SETTINGS_PRIVATE_HI_2).commit();
				mPrefs.edit().putInt("SETTINGS_PRIVATE_HI_4", SETTINGS_PRIVATE_HI_3).commit();
				mPrefs.edit().putInt("SETTINGS_PRIVATE_HI_5", SETTINGS_PRIVATE_HI_4).commit();
				Result = true;
			}
			if (Score > SETTINGS_PRIVATE_HI_2 && !Result) {
				mPrefs.edit().putInt("SETTINGS_PRIVATE_HI_2", Score).commit();
				mPrefs.edit().putInt("SETTINGS_PRIVATE_HI_3", SETTINGS_PRIVATE_HI_2).commit();
				mPrefs.edit().putInt("SETTINGS_PRIVATE_HI_4", SETTINGS_PRIVATE_HI_3).commit();
				mPrefs.edit().putInt("SETTINGS_PRIVATE_HI_5", SETTINGS_PRIVATE_HI_4).commit();
				Result = true;
			}
			if (Score > SETTINGS_PRIVATE_HI_3 && !Result) {
				mPrefs.edit().putInt("SETTINGS_PRIVATE_HI_3", Score).commit();
				mPrefs.edit().putInt("SETTINGS_PRIVATE_HI_4", SETTINGS_PRIVATE_HI_3).commit();
				mPrefs.edit().putInt("SETTINGS_PRIVATE_HI_5", SETTINGS_PRIVATE_HI_4).commit();
				Result = true;
			}
			if (Score > SETTINGS_PRIVATE_HI_4 && !Result) {
				mPrefs.edit().putInt("SETTINGS_PRIVATE_HI_4", Score).commit();
				mPrefs.edit().putInt("SETTINGS_PRIVATE_HI_5", SETTINGS_PRIVATE_HI_4).commit();
				Result = true;
			}
			if (Score > SETTINGS_PRIVATE_HI_5 && !Result) {
				mPrefs.edit().putInt("SETTINGS_PRIVATE_HI_5", Score).commit();
				Result = true;
			}
			return Result;
		}

		/**
		 * Missing keys read as -1, so any score of zero or more beats an empty slot.
		 */
		private void ReadHiScoreToSettings() {
			SETTINGS_PRIVATE_HI_1 = mPrefs.getInt("SETTINGS_PRIVATE_HI_1", -1);
			SETTINGS_PRIVATE_HI_2 = mPrefs.getInt("SETTINGS_PRIVATE_HI_2", -1);
			SETTINGS_PRIVATE_HI_3 = mPrefs.getInt("SETTINGS_PRIVATE_HI_3", -1);
			SETTINGS_PRIVATE_HI_4 = mPrefs.getInt("SETTINGS_PRIVATE_HI_4", -1);
			SETTINGS_PRIVATE_HI_5 = mPrefs.getInt("SETTINGS_PRIVATE_HI_5", -1);
		}

		/**
		 * Must follow ResetFishes, which fills the count vectors. With setting N, types 1 and 2
		 * get 2 to N fish, types 3 and 4 get 1 to N-1, and type 5 gets 1. Setting 3 gives 2 or 3
		 * fish, then 1 or 2. Setting 1 gives exactly 2,2,1,1,1.
		 */
		private void SetLiveWallpaperMode() {
			ResetFishes(false);

			// FISHCOUNT
			int NumberOfFishes = SETTINGS_NUMBEROFISHES - 1;
			FishCount.set(0, (int) ((NumberOfFishes) * Math.random() + 2));
			FishCount.set(1, (int) ((NumberOfFishes) * Math.random() + 2));
			FishCount.set(2, (int) ((NumberOfFishes) * Math.random() + 1));
			FishCount.set(3, (int) ((NumberOfFishes) * Math.random() + 1));
			FishCount.set(4, 1);
		}

		private void SetButtonTweens() {
			// A new manager drops any pending tweens, including an EndGame callback.
			tweenManager = new TweenManager();
			GameStartButton.Visible = true;
			GameYesButton.Visible = false;
			GameNoButton.Visible = false;
			tweenManager.update();
		}

		// / Tweening ///
		public void update() {
			// Called once for each frame that obtains a canvas.
			tweenManager.update();
		}

		public int getTweenValues(int tweenType, float[] values) {
			return 0;
		}

		public void onTweenUpdated(int tweenType, float[] values) {
		}

		// / Helpers ///
		private void ResetFishes(boolean PlaySounds) {
			fishes.clear();
			fishes.add(new Fish(context, Fish.ID_CRAZYFISH, PARAMETERS_GLOBALSCALE_X, PARAMETERS_GLOBALSCALE_Y,
					background.getWidth(), background.getHeight(), Graphics));
			fishes.get(0).SetPlaySounds(PlaySounds);
			fishes.get(0).x = mWidth / 2.0F + GLOBAL_offset_x;
			fishes.get(0).y = mHeight / 2.0F;
			fishes.get(0).SetTarget(mWidth / 2.0F + GLOBAL_offset_x, mHeight / 2.0F);
			FishCount.clear();
			FishCountActual.clear();
			for (int ii = 0; ii < Fish.NUMBEROFFISHES; ii++) {
				FishCount.add(0);
				FishCountActual.add(0);
			}
			FishCount.set(0, 0);
			FishCount.set(1, 0);
			FishCount.set(2, 0);
			FishCount.set(3, 0);
			FishCount.set(4, 0);
		}

		// Fish count grows with score and difficulty //
		private void LevelUp() {
			FishCount.set(
					0,
					Math.min(GAME_CRAZYFISH_SCORE / Factor(1.0F, SETTINGS_DIFFICULTY)
							+ (2 + SETTINGS_DIFFICULTY), 8));
			FishCount.set(
					1,
					Math.min(GAME_CRAZYFISH_SCORE / Factor(1.5F, SETTINGS_DIFFICULTY)
							+ (1 + SETTINGS_DIFFICULTY), 6));
			FishCount.set(2, Math.min(GAME_CRAZYFISH_SCORE / Factor(2.0F, SETTINGS_DIFFICULTY), 4));
			FishCount.set(3, Math.min(GAME_CRAZYFISH_SCORE / Factor(2.5F, SETTINGS_DIFFICULTY), 3));
			FishCount.set(4, Math
					.min(GAME_CRAZYFISH_SCORE / Factor(12.0F, SETTINGS_DIFFICULTY), 11));
		}

		/**
		 * Higher difficulty gives a smaller divisor, so fish multiply sooner: (250 - 25 *
		 * difficulty) * fish truncated, for example 200 * 1.5 = 300 at difficulty 2.
		 */
		private int Factor(float fish, int difficulty) {
			return (int) ((250 - difficulty * 25) * fish);
		}
	}
}
