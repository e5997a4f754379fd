/*
 * Portrait screen that shows a banner ad and offers a way into the system live wallpaper chooser.
 * Three click handlers each start another activity and then finish this one. The set-wallpaper
 * button opens the chooser, while the more-apps button and the banner image both open the same web
 * page. onDestroy releases the ad view.
 */
package com.dorsarel.crazyfish_free_livewallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class SetLiveWallpaperActivity extends Activity {
	private AdView adView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation is locked before the layout is set.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.setlivewallpaperactivity);
		
		//admobs
		AdRequest request = new AdRequest();
		// The layout's admob container must be a LinearLayout, since the ad view created below is
		// appended to it.
		LinearLayout admobLayout = (LinearLayout)findViewById(R.id.admob);
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		
		admobLayout.addView(adView);// Add the ad to the view.
		adView.loadAd(request);// Initiate a generic request to load it with an ad

		// Set live wallpaper button
		Button setLiveWallpaper = (Button)findViewById(R.id.setlivewallpaper_button);
		setLiveWallpaper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				startActivity(intent);

				// Finishing here removes this screen from the back stack, so leaving the chooser
				// does not return to it.
				finish();
			}
		});	

		// Discover more apps button
		Button discoverMoreApps = (Button)findViewById(R.id.more_apps_button);
		discoverMoreApps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String url = "http://moreapps.example/advertisement/";
				Intent browse_chplay = new Intent(Intent.ACTION_VIEW);
				browse_chplay.setData(Uri.parse(url));
				startActivity(browse_chplay);
				finish();
			}
		});

		// Banner image
		ImageView banner = (ImageView)findViewById(R.id.banner);
		// An ImageView does not take clicks by default, so it is made clickable to act like the
		// more-apps button.
		banner.setClickable(true);
		banner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String url = "http://moreapps.example/advertisement/";
				Intent browse_chplay = new Intent(Intent.ACTION_VIEW);
				browse_chplay.setData(Uri.parse(url));
				startActivity(browse_chplay);
				finish();
			}
		});		
	}

	public void onDestroy() {
		// The ad view is destroyed before the superclass tears down the activity.
		adView.destroy();
		super.onDestroy();
	}

}
