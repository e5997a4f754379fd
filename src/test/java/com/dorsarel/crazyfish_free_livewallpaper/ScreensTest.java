/*
 * Builds the settings and launcher activities under Robolectric and checks what they list, show
 * and start, with the shared preferences as the link between the screens and the wallpaper.
 * Entries are read through the preference screen, and the launcher's clicks through the intents
 * the activity shadow records.
 */
package com.dorsarel.crazyfish_free_livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The settings and launcher screens, and the ad entry's reward. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Robolectric gives each test a new application, so these preferences start empty in every
	 * test.
	 */
	final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences(Wallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);

	@Test
	public void settingsListTheEntriesWithTheFullVersionOnesDisabled() {
		// Only two of the five slots are seeded, so the table shows 0 for the three unset ones.
		prefs.edit().putInt("SETTINGS_PRIVATE_HI_1", 700).putInt("SETTINGS_PRIVATE_HI_2", 300).commit();
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		assertEquals(Wallpaper.SHARED_PREFS_NAME,
				settings.getPreferenceManager().getSharedPreferencesName());
		PreferenceScreen screen = settings.getPreferenceScreen();
		StringBuilder entries = new StringBuilder();
		for (int ii = 0; ii < screen.getPreferenceCount(); ii++) {
			Preference entry = screen.getPreference(ii);
			entries.append(entry.getKey()).append(entry.isEnabled() ? " " : "(off) ");
		}
		// Disabled entries are marked (off); the eighth entry has no key and holds the high-score
		// table.
		assertEquals("SETTINGS_FPS SETTINGS_THEME(off) SETTINGS_GAMEMODE SETTINGS_PLAYSOUNDS "
				+ "SETTINGS_DIFFICULTY SETTINGS_NUMBEROFBUBBLES(off) SETTINGS_NUMBEROFISHES(off) "
				+ "null AD FULLVERSION ", entries.toString());

		// Index 7 is that keyless entry; its inflated view carries the hi_1 text, one
		// tab-separated line per slot.
		TextView table = screen.getPreference(7).getView(null, settings.getListView())
				.findViewById(R.id.hi_1);
		assertEquals("1.\t700\n2.\t300\n3.\t0\n4.\t0\n5.\t0\n", table.getText().toString());
	}

	@Test
	public void anOpenedAdGivesFiveMoreGames() {
		// Starting from 2, opening the ad adds 5, giving 7.
		prefs.edit().putInt("SETTINGS_PRIVATE_GAMES", 2).commit();
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		AdPreference ad = (AdPreference) settings.getPreferenceScreen().findPreference("AD");
		LinearLayout banner = (LinearLayout) ad.getView(null, settings.getListView());
		assertTrue(banner.getChildAt(0) instanceof AdView);

		// What the ad service calls when the ad opens its full screen.
		ad.onPresentScreen(ad.adView);
		assertEquals(7, prefs.getInt("SETTINGS_PRIVATE_GAMES", -1));
		assertEquals("Visiting this link just gave you 5 extra games.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void launcherButtonsOpenTheChooserOrThePageAndClose() {
		int[] buttons = { R.id.setlivewallpaper_button, R.id.more_apps_button, R.id.banner };
		String[] opened = { WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, Intent.ACTION_VIEW,
				Intent.ACTION_VIEW };
		// Each button gets a fresh activity, since every click finishes the one it was made in.
		for (int ii = 0; ii < buttons.length; ii++) {
			ActivityController<SetLiveWallpaperActivity> launcher = Robolectric
					.buildActivity(SetLiveWallpaperActivity.class).setup();
			SetLiveWallpaperActivity activity = launcher.get();
			assertTrue(((LinearLayout) activity.findViewById(R.id.admob)).getChildAt(0) instanceof AdView);
			activity.findViewById(buttons[ii]).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(opened[ii], intent.getAction());
			// Only the two view intents carry the page address; the chooser intent is checked by
			// its action alone.
			if (ii > 0)
				assertEquals(Uri.parse("http://moreapps.example/advertisement/"), intent.getData());
			assertTrue(activity.isFinishing());
			launcher.pause().stop().destroy();
		}
	}
}
