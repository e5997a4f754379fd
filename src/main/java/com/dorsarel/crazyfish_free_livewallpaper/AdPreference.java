/*
 * Hosts a banner ad inside a settings-screen preference row and rewards interaction with it.
 * onCreateView adds the ad view to the inflated row and starts the first load. The ad SDK then
 * calls back through the listener methods, and only onPresentScreen acts: it adds five to a stored
 * games counter, shows a notice and loads a fresh ad.
 */
package com.dorsarel.crazyfish_free_livewallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdPreference extends Preference implements AdListener {

	public AdPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AdPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdPreference(Context context) {
		super(context);
	}

	/**
	 * Set in onCreateView and reused by onPresentScreen to reload; it is null until the row's view
	 * is first created.
	 */
	public AdView adView;
	
	/** {@inheritDoc} */
	@Override
	protected View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);
		// The cast requires the preference's context to be an Activity, which the ad view
		// constructor takes.
		Activity parentActivity = (Activity)getContext();
		
		adView = new AdView(parentActivity, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		// Add the ad to the view.
		LinearLayout layout = (LinearLayout)view;
		// The cast above requires the row layout's root to be a LinearLayout; the ad is appended
		// after the views the superclass inflated.
		layout.addView(adView);

		// Register for ad events
		adView.setAdListener(this);

		// Initiate a generic request to load it with an ad
		AdRequest request = new AdRequest();
		adView.loadAd(request);

		return view;
	}


	public void onReceiveAd(Ad ad) {
	}

	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
	}

	public void onPresentScreen(Ad ad) {
		SharedPreferences mPrefs = getPreferenceManager().getSharedPreferences();

		// add 5 games
		int games = mPrefs.getInt("SETTINGS_PRIVATE_GAMES", 5);
		games += 5;
		mPrefs.edit().putInt("SETTINGS_PRIVATE_GAMES", games).commit();

		Toast.makeText(getContext(), "Visiting this link just gave you 5 extra games.", Toast.LENGTH_LONG).show();

		// Initiate a generic request to load it with an ad
		AdRequest request = new AdRequest();
		adView.loadAd(request);
	}

	public void onDismissScreen(Ad ad) {
	}

	public void onLeaveApplication(Ad ad) {
	}
}
