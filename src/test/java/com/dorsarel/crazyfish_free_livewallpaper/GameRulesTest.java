/*
 * Drives the wallpaper engine through the shared host helpers and checks its rules as numbers: the
 * high-score table, energy and lives, eaten fish, level growth, background scale, button edges,
 * bubbles and the bitmap cache. Private fields and the CheckIfHiScore method are reached by
 * reflection, so renaming them in the engine breaks these tests without a compile error. Each test
 * starts its own engine on a new bitmap screen, and time moves only when run idles the main
 * looper.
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
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The rules the wallpaper's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.class)
public class GameRulesTest {
	/**
	 * Matched by count within 8 per channel, so a partly faded explosion still counts.
	 */
	static final int EXPLOSION = 0xFFFF5A1E;
	final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The same preferences file the engine reads and writes, so scores seeded here are the ones
	 * CheckIfHiScore sees.
	 */
	final SharedPreferences prefs = context.getSharedPreferences(Wallpaper.SHARED_PREFS_NAME,
			Context.MODE_PRIVATE);

	/**
	 * Seeds a full table of 500 down to 100 before every call, so each score is checked against
	 * the same table rather than the previous result; returns the five slots as text, with -1 for
	 * a slot never written.
	 */
	private String scoreAfter(Wallpaper.WallpaperEngine engine, int score, boolean enters) {
		prefs.edit().putInt("SETTINGS_PRIVATE_HI_1", 500).putInt("SETTINGS_PRIVATE_HI_2", 400)
				.putInt("SETTINGS_PRIVATE_HI_3", 300).putInt("SETTINGS_PRIVATE_HI_4", 200)
				.putInt("SETTINGS_PRIVATE_HI_5", 100).commit();
		boolean entered = ReflectionHelpers.callInstanceMethod(engine, "CheckIfHiScore",
				ClassParameter.from(int.class, score), ClassParameter.from(SharedPreferences.class, prefs));
		assertEquals(enters, entered);
		int[] table = new int[5];
		for (int slot = 0; slot < 5; slot++)
			table[slot] = prefs.getInt("SETTINGS_PRIVATE_HI_" + (slot + 1), -1);
		return Arrays.toString(table);
	}

	@Test
	public void aScoreEntersTheTableAtTheFirstSlotItBeats() {
		Wallpaper.WallpaperEngine engine = start(480, 800);
		// With the table reset each time: 600 beats 500 and takes slot 1, 350 beats 300 and pushes
		// it down, and 150 beats only the last 100; each entry drops the old 100 off the end. 100
		// only ties the last slot and is refused, so a score must be strictly greater.
		assertEquals("[600, 500, 400, 300, 200]", scoreAfter(engine, 600, true));
		assertEquals("[500, 400, 350, 300, 200]", scoreAfter(engine, 350, true));
		assertEquals("[500, 400, 300, 200, 150]", scoreAfter(engine, 150, true));
		assertEquals("[500, 400, 300, 200, 100]", scoreAfter(engine, 100, false));
	}

	@Test
	public void energyDecidesWhoEatsAndTheFourthHitEndsTheGame() {
		Wallpaper.WallpaperEngine engine = start(480, 800);
		startGame(engine);
		meet(engine, Fish.ID_YELLOWFISH);
		assertEquals(25, (int) get(engine, "GAME_CRAZYFISH_SCORE"));
		// The expected energy is 0.25 plus the 25 points divided by 4000, 0.25625 in all.
		assertEquals(0.25f + 25 / 4000f, (float) get(engine, "GAME_CRAZYFISH_ENERGY"), 1e-6);
		assertEquals(3, (int) get(engine, "GAME_CRAZYFISH_LIVES"));

		// A fish above fish 0's energy costs a life and a fifth of the energy, at least 0.3.
		meet(engine, Fish.ID_BLUEFISH);
		assertEquals(2, (int) get(engine, "GAME_CRAZYFISH_LIVES"));
		assertEquals(0.3f, (float) get(engine, "GAME_CRAZYFISH_ENERGY"), 1e-6);
		// While fish 0 blinks, it can't be hit again.
		hit(engine);
		assertEquals(2, (int) get(engine, "GAME_CRAZYFISH_LIVES"));
		// The next hit's explosion, around fish 0 in the middle, shows again before it fades.
		meet(engine, Fish.ID_BLUEFISH);
		// This second counted hit leaves one life; after 0.2 s the explosion's colour covers more
		// than 50 pixels of the 80 x 80 box around the screen centre (240, 400).
		run(200);
		assertTrue(count(EXPLOSION, 200, 360, 280, 440) > 50);
		// Drops the attacker and waits out the blink, 200 + 1900 = 2100 ms, the same wait hit
		// uses, so the next hit counts.
		fishes(engine).setSize(1);
		run(1900);
		hit(engine);
		// The third counted hit takes the last life but the game goes on; only the fourth ends it.
		assertEquals(0, (int) get(engine, "GAME_CRAZYFISH_LIVES"));
		assertTrue(get(engine, "GAME_ISACTIVE"));
		hit(engine);
		assertFalse(get(engine, "GAME_ISACTIVE"));
	}

	@Test
	public void anEatenFishSinksAndIsReplaced() {
		Wallpaper.WallpaperEngine engine = start(480, 800);
		startGame(engine);
		Fish me = fishes(engine).get(0);
		Fish prey = fishes(engine).stream().filter(fish -> fish.ID == Fish.ID_YELLOWFISH).findFirst().get();
		// Putting the yellowfish on fish 0 with its target there makes the next frame a collision,
		// which fish 0 wins.
		prey.x = me.x;
		prey.y = me.y;
		prey.SetTarget(me.x, me.y);
		engine.drawFrame();
		// It sinks to 50 px below the bottom in 2.5 s, and is replaced 0.5 s later.
		run(2600);
		assertEquals(850, prey.y, 0.01);
		assertTrue(fishes(engine).contains(prey));
		run(500);
		assertFalse(fishes(engine).contains(prey));
		assertEquals(3, fishes(engine).stream().filter(fish -> fish.ID == Fish.ID_YELLOWFISH).count());
	}

	@Test
	public void levelUpAddsFishAsTheScoreGrows() {
		Wallpaper.WallpaperEngine engine = start(480, 800);
		startGame(engine);
		assertEquals("[3, 2, 0, 0, 0]", get(engine, "FishCount").toString());
		// 1350 points and one frame grow every species count but the last.
		ReflectionHelpers.setField(engine, "GAME_CRAZYFISH_SCORE", 1350);
		engine.drawFrame();
		assertEquals("[8, 6, 3, 2, 0]", get(engine, "FishCount").toString());
	}

	@Test
	public void surfaceOrientationPicksTheScale() {
		Wallpaper.WallpaperEngine engine = start(480, 800);
		Bitmap background = get(engine, "background");
		assertEquals(800, background.getHeight());
		// 1422 / 800 and 1280 / 720 are both about 1.78, so the background keeps one shape and is
		// scaled to the surface's height in both orientations.
		assertEquals(1422, background.getWidth());
		engine = start(1280, 720);
		background = get(engine, "background");
		assertEquals(720, background.getHeight());
		assertEquals(1280, background.getWidth(), 1);
	}

	@Test
	public void buttonsTakeOnlyTapsStrictlyInside() {
		Wallpaper.WallpaperEngine engine = start(480, 800);
		TweenableBitmap start = get(engine, "GameStartButton");
		TweenableBitmap yes = get(engine, "GameYesButton");
		// A tap on start.x itself is refused, while one pixel to the right is taken and shows YES.
		tap(engine, start.x, 95);
		assertFalse(yes.Visible);
		tap(engine, start.x + 1, 95);
		assertTrue(yes.Visible);
		// YES ends and NO begins at the centre: a tap there hits neither.
		tap(engine, 240, 95);
		assertTrue(yes.Visible);
		assertFalse(get(engine, "GAME_ISACTIVE"));
	}

	@Test
	public void bubblesRiseAndLeaveAboveTheTop() {
		BitmapLoader loader = new BitmapLoader(context, 1, 1);
		Bubbles bubbles = new Bubbles(context, 480, 800, loader);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		bubbles.AddBubble(100, 10);
		bubbles.AddRandomBubble();
		bubbles.onDraw(canvas, 0);
		run(2000);
		bubbles.onDraw(canvas, 0);
		bubbles.onDraw(canvas, 0);
		// Only one bubble is left: the one started at y = 10 has risen above the top within the 2
		// s.
		assertEquals(1, bubbles.size());
	}

	@Test
	public void bitmapLoaderCachesScaledBitmapsAndReplacesThem() {
		BitmapLoader loader = new BitmapLoader(context, 0.5f, 0.5f);
		Bitmap bubble = loader.GetEntry(R.drawable.bubble);
		assertSame(bubble, loader.GetEntry(R.drawable.bubble));
		// At half scale the bubble is 15 px wide and the fishbone 40, and a second GetEntry
		// returns the same cached object.
		assertEquals(15, bubble.getWidth());

		Bitmap fishbone = loader.ReplaceEntry(R.drawable.bubble, R.drawable.fishbone);
		assertTrue(bubble.isRecycled());
		assertSame(fishbone, loader.GetEntry(R.drawable.fishbone));
		assertEquals(40, fishbone.getWidth());
		assertNotSame(bubble, loader.GetEntry(R.drawable.bubble));
		// Nothing to replace: the new image is simply loaded.
		assertSame(loader.GetEntry(R.drawable.explosion), loader.ReplaceEntry(-1, R.drawable.explosion));
	}
}
