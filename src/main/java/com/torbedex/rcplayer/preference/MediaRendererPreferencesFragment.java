/*
 * Shows the media renderer settings: an enable checkbox, and a direct play checkbox that can be
 * toggled only while the renderer is enabled. Both start from stored values that default to false.
 * onPreferenceChange sets the direct play entry's enabled state from the incoming value.
 */
package com.torbedex.rcplayer.preference;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.torbedex.rcplayer.R;

public class MediaRendererPreferencesFragment extends PreferenceFragment
		implements Preference.OnPreferenceChangeListener {
	
	private CheckBoxPreference enableDMR;
	private CheckBoxPreference directPlay;

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Load the preferences from an XML resource
		addPreferencesFromResource(R.layout.media_renderer_preferences);
		getPreferenceManager().setSharedPreferencesName("com.torbedex.rcplayer.preferences");
		
		String enableDmrKey = getString(R.string.KEY_Media_Renderer_Enable);
		// enable DMR
		enableDMR = (CheckBoxPreference) findPreference(enableDmrKey);
		enableDMR.setChecked(enableDMR.getSharedPreferences().getBoolean(enableDmrKey, false));
		enableDMR.setOnPreferenceChangeListener(this);
		
		// direct play
		String directPlayKey = getString(R.string.KEY_Media_Renderer_Direct_Play);
		directPlay = (CheckBoxPreference) findPreference(directPlayKey);
		directPlay.setChecked(directPlay.getSharedPreferences().getBoolean(directPlayKey, false));
		directPlay.setOnPreferenceChangeListener(this);
		
		// Applies the stored enable state once, at creation; later toggles go through
		// onPreferenceChange.
		enableOptions(enableDMR.getSharedPreferences().getBoolean(enableDmrKey, false));
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object val) {
		boolean ret = true;
		if(pref.getKey().equals(getString(R.string.KEY_Media_Renderer_Enable))) {
			// Uses the incoming value and not the stored one, because the framework saves it only
			// after this listener returns true.
			enableOptions((Boolean)val);
		} else if(pref.getKey().equals(getString(R.string.KEY_Media_Renderer_Direct_Play))) {
			// accepted as is
		} else {
			// Any other key is rejected, so the framework leaves its stored value unchanged.
			ret = false;
		}
		return ret;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void enableOptions(boolean isDmrEnabled) {
		if(isDmrEnabled) {
			directPlay.setEnabled(true);
		} else {
			directPlay.setEnabled(false);
		}
	}

}
