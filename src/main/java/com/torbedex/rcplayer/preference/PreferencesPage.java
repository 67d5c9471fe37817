package com.torbedex.rcplayer.preference;

import android.preference.PreferenceActivity;

import com.torbedex.rcplayer.R;

import java.util.List;

/**
 * The Settings screen. Its headers open GeneralPreferencesFragment and
 * MediaRendererPreferencesFragment, whose IntervalPreference and SDCardPreference take this
 * activity as their Context.
 */
public class PreferencesPage extends PreferenceActivity {

	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.layout.preference_headers_licensed, target);
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		return GeneralPreferencesFragment.class.getName().equals(fragmentName)
				|| MediaRendererPreferencesFragment.class.getName().equals(fragmentName);
	}
}
