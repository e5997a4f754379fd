/*
 * Plays the wallpaper as a user would and checks the drawn screen, by exact pixels or by counting
 * pixels of a known colour in a box, along with the stored preferences. The engine posts one frame
 * when shown and the rest from the main looper, so each check after a tap or a setting first lets
 * time pass with run. Private fields are read by reflection through get.
 */
package com.dorsarel.crazyfish_free_livewallpaper;

import static com.dorsarel.crazyfish_free_livewallpaper.WallpaperHost.count;
import static com.dorsarel.crazyfish_free_livewallpaper.WallpaperHost.fishes;
import static com.dorsarel.crazyfish_free_livewallpaper.WallpaperHost.get;
import static com.dorsarel.crazyfish_free_livewallpaper.WallpaperHost.hit;
import static com.dorsarel.crazyfish_free_livewallpaper.WallpaperHost.meet;
import static com.dorsarel.crazyfish_free_livewallpaper.WallpaperHost.run;
import static com.dorsarel.crazyfish_free_livewallpaper.WallpaperHost.start;
import static com.dorsarel.crazyfish_free_livewallpaper.WallpaperHost.startGame;
import static com.dorsarel.crazyfish_free_livewallpaper.WallpaperHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The wallpaper's jobs, on a 480 x 800 portrait surface, as the player and the settings use it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.class)
public class WallpaperTest {
	/**
	 * Colours of the drawn images: getPixel checks need them exactly, while count allows 8 per
	 * channel.
	 */
	static final int BLUE_SEA = 0xFF1B4F8A, GREEN_LAGOON = 0xFF1E6B5C, SAND = 0xFFD8C27A;
	static final int FISH_0 = 0xFFF28C28, START = 0xFF2E7D32, YES = 0xFF43A047, NO = 0xFFC62828;
	static final int LIFE = 0xFF32C832, GAME_OVER = 0xFF212121, HI_SCORE = 0xFFFFC107;
	static final int NO_MORE_GAMES = 0xFF424242;

	final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences(Wallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);

	/**
	 * Four hits, each followed by the 2.1 s blink, so every one counts: three take the lives and
	 * the fourth ends the game.
	 */
	static void loseAllLives(Wallpaper.WallpaperEngine engine) {
		for (int hit = 0; hit < 4; hit++)
			hit(engine);
	}

	@Test
	public void drawsTheAquariumFrameAfterFrameUntilHidden() {
		Wallpaper.WallpaperEngine engine = start(480, 800);
		// Only the frame drawn on becoming visible is posted before any time passes.
		assertEquals(1, WallpaperHost.posted);
		assertEquals(BLUE_SEA, WallpaperHost.screen.getPixel(5, 300));
		assertEquals(SAND, WallpaperHost.screen.getPixel(5, 795));
		assertTrue(count(FISH_0, 210, 380, 270, 420) > 100);

		run(2000);
		// More than 30 frames in 2 s means the loop keeps going at over 15 frames a second.
		assertTrue(WallpaperHost.posted > 30);
		assertTrue(fishes(engine).size() >= 8);
		assertTrue(((Bubbles) get(engine, "bubbles")).size() > 0);
		// Each of fish 0's loops runs: its fin, tail, head and jaw all move.
		String[] parts = { "Fin", "Tail", "Head", "Jaw" };
		float[] moved = new float[4];
		// Forty samples 50 ms apart add up each part's rotation and skew, so a part that moved at
		// any sample gives a non-zero sum.
		for (int frame = 0; frame < 40; frame++) {
			run(50);
			for (int part = 0; part < 4; part++) {
				TweenableBitmap bitmap = get(fishes(engine).get(0), parts[part]);
				moved[part] += Math.abs(bitmap.rotation_degrees) + Math.abs(bitmap.skew_kx);
			}
		}
		for (float part : moved)
			assertTrue(part > 0);

		engine.onVisibilityChanged(false);
		int drawn = WallpaperHost.posted;
		run(1000);
		assertEquals(drawn, WallpaperHost.posted);
		// Shown again and destroyed at once: exactly one frame is drawn, and none follow once the
		// engine is gone.
		engine.onVisibilityChanged(true);
		engine.onDestroy();
		run(1000);
		assertEquals(drawn + 1, WallpaperHost.posted);
	}

	@Test
	public void launcherOffsetScrollsTheWorld() {
		Wallpaper.WallpaperEngine engine = start(480, 800);
		// The front layer's hill is higher at the left end of the world than at x = 952.
		assertEquals(SAND, WallpaperHost.screen.getPixel(10, 675));
		// Offset 1 scrolls the full 1422 - 480 = 942 px, so screen x = 10 now shows world x = 952.
		engine.onOffsetsChanged(1, 0, 0.25f, 0, 0, 0);
		run(100);
		assertNotEquals(SAND, WallpaperHost.screen.getPixel(10, 675));
	}

	@Test
	public void touchSteersFishZeroInWorldCoordinates() {
		Wallpaper.WallpaperEngine engine = start(480, 800);
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		run(50);
		// With the 1422 px background the scroll is (1422 - 480) * 0.5 = 471, so the touch at x =
		// 100 sets the target to 571 and the move to 300 sets 771; y is not scrolled.
		float scroll = (((Bitmap) get(engine, "background")).getWidth() - 480) * 0.5f;
		Fish me = fishes(engine).get(0);

		WallpaperHost.touch(engine, MotionEvent.ACTION_DOWN, 100, 600);
		assertEquals(100 + scroll, me.x_target, 0.01);
		assertEquals(600, me.y_target, 0.01);
		double before = Math.hypot(me.x - me.x_target, me.y - me.y_target);
		run(300);
		assertTrue(Math.hypot(me.x - 100 - scroll, me.y - 600) < before);

		WallpaperHost.touch(engine, MotionEvent.ACTION_MOVE, 300, 200);
		assertEquals(300 + scroll, me.x_target, 0.01);
	}

	@Test
	public void startYesStartsAGameAndNoGoesBack() {
		Wallpaper.WallpaperEngine engine = start(480, 800);
		assertTrue(count(START, 100, 50, 380, 143) > 10000);
		tap(engine, 240, 95);
		run(50);
		assertTrue(count(YES, 100, 50, 240, 143) > 5000);
		assertTrue(count(NO, 240, 50, 380, 143) > 5000);
		// 310 lies in the right half, the NO button, which brings START back without starting a
		// game.
		tap(engine, 310, 95);
		run(50);
		assertTrue(count(START, 100, 50, 380, 143) > 10000);
		assertFalse(get(engine, "GAME_ISACTIVE"));

		startGame(engine);
		assertTrue(get(engine, "GAME_ISACTIVE"));
		// The scoreboard: three lives, the energy bar and the score 0.
		assertTrue(count(LIFE, 25, 50, 62, 162) > 2500);
		assertEquals(0, count(START, 100, 50, 380, 143));
	}

	@Test
	public void gameEndStoresTheHighScoreAndUsesOneGame() {
		Wallpaper.WallpaperEngine engine = start(480, 800);
		startGame(engine);
		meet(engine, Fish.ID_YELLOWFISH);
		assertEquals(25, (int) get(engine, "GAME_CRAZYFISH_SCORE"));
		SoundPool sounds = get(get(fishes(engine).get(0).soundEffects, "soundManager"), "mSoundPool");
		loseAllLives(engine);

		assertFalse(get(engine, "GAME_ISACTIVE"));
		// The table was empty, so 25 takes slot 1 and the rest stay 0; the 5 free games drop to 4.
		assertEquals(25, prefs.getInt("SETTINGS_PRIVATE_HI_1", -1));
		assertEquals(0, prefs.getInt("SETTINGS_PRIVATE_HI_2", -1));
		assertEquals(4, prefs.getInt("SETTINGS_PRIVATE_GAMES", -1));
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.sound_hiscore));
		// The last hit's run already waited 2.1 s, so with 0.9 s more the checks fall 3 s after
		// the frame that ended the game.
		run(900);
		// GAME OVER, with HI-SCORE below it, at full strength between 2.5 s and 3.5 s.
		assertTrue(count(GAME_OVER, 60, 222, 420, 312) > 10000);
		assertTrue(count(HI_SCORE, 60, 316, 420, 406) > 10000);
		run(4000);
		assertTrue(count(START, 100, 50, 380, 143) > 10000);
		assertEquals(0, count(GAME_OVER, 60, 222, 420, 312));
		// The count is taken once, when the game ends, and not again when the screen returns to
		// START.
		assertEquals(4, prefs.getInt("SETTINGS_PRIVATE_GAMES", -1));
	}

	@Test
	public void theFreeBuildsGamesRunOut() {
		assertFalse(prefs.contains("SETTINGS_PRIVATE_GAMES"));
		Wallpaper.WallpaperEngine engine = start(480, 800);
		// A missing count is created as 5 when the engine starts.
		assertEquals(5, prefs.getInt("SETTINGS_PRIVATE_GAMES", -1));
		prefs.edit().putInt("SETTINGS_PRIVATE_GAMES", 1).commit();
		startGame(engine);
		loseAllLives(engine);
		assertEquals(0, prefs.getInt("SETTINGS_PRIVATE_GAMES", -1));
		assertTrue(count(NO_MORE_GAMES, 20, 50, 460, 143) > 10000);
		assertEquals(0, count(START, 100, 50, 380, 143));

		// Taps where the start and yes buttons were start nothing.
		run(7000);
		// The 7 s wait lets the game-over screen finish, so these taps reach the idle screen, not
		// the game over.
		startGame(engine);
		assertFalse(get(engine, "GAME_ISACTIVE"));
		assertEquals(0, count(YES, 100, 50, 240, 143));

		// A new engine does not refill the used-up count.
		start(480, 800);
		assertEquals(0, prefs.getInt("SETTINGS_PRIVATE_GAMES", -1));
	}

	@Test
	public void theRunningWallpaperFollowsItsSettings() {
		Wallpaper.WallpaperEngine engine = start(480, 800);
		prefs.edit().putString("SETTINGS_THEME", "1").commit();
		// The background bitmap itself changes as soon as the setting is committed, before any
		// frame is drawn.
		assertEquals(GREEN_LAGOON, ((Bitmap) get(engine, "background")).getPixel(0, 0));

		prefs.edit().putString("SETTINGS_NUMBEROFISHES", "1").commit();
		run(300);
		int[] species = new int[6];
		for (Fish fish : fishes(engine))
			species[fish.ID]++;
		// Counts by fish.ID: with the setting at 1 the tank holds eight fish, two each of the
		// second and third species and one of each other.
		assertEquals("[1, 2, 2, 1, 1, 1]", java.util.Arrays.toString(species));

		prefs.edit().putString("SETTINGS_NUMBEROFBUBBLES", "10").putBoolean("SETTINGS_GAMEMODE", false)
				.commit();
		run(3000);
		// With game mode off the START button is not drawn at all.
		assertTrue(((Bubbles) get(engine, "bubbles")).size() <= 10);
		assertEquals(0, count(START, 100, 50, 380, 143));
	}

	@Test
	public void aGamePlaysItsSounds() {
		Wallpaper.WallpaperEngine engine = start(480, 800);
		startGame(engine);
		SoundPool sounds = get(get(fishes(engine).get(0).soundEffects, "soundManager"), "mSoundPool");
		meet(engine, Fish.ID_YELLOWFISH);
		// Eating plays the bone crack without the life-lost sound; being hit by the bluefish plays
		// life-lost.
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.sound_bone_crack_1));
		assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.sound_life_lost));
		meet(engine, Fish.ID_BLUEFISH);
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.sound_life_lost));
	}
}
