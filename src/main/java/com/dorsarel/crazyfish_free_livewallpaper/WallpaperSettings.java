/*
 * Shows the live wallpaper's settings screen, stored in the shared preferences file
 * wallpaper_settings, and registers for change events on that file until the activity is
 * destroyed. onCreate clears the full-version flag just before testing it, so the theme, bubble
 * count and fish count entries end up disabled.
 */
package com.dorsarel.crazyfish_free_livewallpaper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class WallpaperSettings extends PreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener {
	public WallpaperSettings()
	{
		SETTINGS_ISFULLVERSION = true;
	}
	private boolean SETTINGS_ISFULLVERSION = true;
			
    @Override
    protected void onCreate(Bundle icicle) {
    	super.onCreate(icicle);
    	// Set before addPreferencesFromResource so the loaded preferences read and write this
    	// named file rather than the default one.
    	getPreferenceManager().setSharedPreferencesName("wallpaper_settings");
		SETTINGS_ISFULLVERSION = false;
    	addPreferencesFromResource(R.xml.wallpapersettings);
    	SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        prefs.registerOnSharedPreferenceChangeListener(this);
        if (!SETTINGS_ISFULLVERSION) {
        	getPreferenceManager().findPreference("SETTINGS_THEME").setEnabled(false);
        	getPreferenceManager().findPreference("SETTINGS_NUMBEROFBUBBLES").setEnabled(false);
        	getPreferenceManager().findPreference("SETTINGS_NUMBEROFISHES").setEnabled(false);
        } else {
        	PreferenceScreen mainScreen = this.getPreferenceScreen();
        	// Remove Ad for Full Version
        	if (true)
        	{
        		Preference adPref = getPreferenceManager().findPreference("AD");
            	mainScreen.removePreference(adPref);
            	Preference fvPref = getPreferenceManager().findPreference("FULLVERSION");
            	mainScreen.removePreference(fvPref);
        	}
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so change events stop reaching this activity
        // once it is destroyed.
        getPreferenceManager().getSharedPreferences()
            .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
    
	/**
	 * Called for each change in wallpaper_settings; it takes no action on them.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}
}
