/*
 * Shows the five stored high scores as a non-selectable row in the settings screen, reading them
 * from the preference manager's shared preferences each time the row view is created.
 */
package com.dorsarel.crazyfish_free_livewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class HiScorePreference extends Preference {

	public HiScorePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The layout must contain a hi_1 text view, which onCreateView fills.
		setLayoutResource(R.layout.hiscorepreference);
		setSelectable(false);
	}

	/** {@inheritDoc} */
	@Override
	protected View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);
		SharedPreferences mPrefs = getPreferenceManager().getSharedPreferences();

		TextView loadgames = (TextView)view.findViewById(R.id.loadgames);
		
		TextView hi_1 = (TextView)view.findViewById(R.id.hi_1);
		// Missing score keys show as 0; each entry is a numbered, tab-separated line.
		hi_1.setText("1.\t" + mPrefs.getInt("SETTINGS_PRIVATE_HI_1",0) + "\n2.\t" + mPrefs.getInt("SETTINGS_PRIVATE_HI_2",0) + "\n3.\t" + mPrefs.getInt("SETTINGS_PRIVATE_HI_3",0) + "\n4.\t" + mPrefs.getInt("SETTINGS_PRIVATE_HI_4",0) + "\n5.\t" + mPrefs.getInt("SETTINGS_PRIVATE_HI_5",0) + "\n");
		
		return view;
	}
}
