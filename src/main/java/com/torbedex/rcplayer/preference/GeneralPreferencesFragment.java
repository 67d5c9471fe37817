/*
 * Builds the general settings screen from an XML layout bound to a named SharedPreferences file,
 * then sets each entry's shown state from the stored values. The interval entry is an
 * IntervalPreference that saves itself; this fragment only sets its first summary. The hidden-file
 * checkbox and the device name entry report edits to onPreferenceChange, which accepts every
 * change and keeps the device name summary in step with its text.
 */
package com.torbedex.rcplayer.preference;

import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.torbedex.rcplayer.R;

/**
 * Settings screen for the image switch interval, the hidden file toggle and the device name. All
 * three values live in the "com.torbedex.rcplayer.preferences" file.
 */
public class GeneralPreferencesFragment extends PreferenceFragment
		implements Preference.OnPreferenceChangeListener {
	
	private IntervalPreference imageSwitchInterval;
	private CheckBoxPreference hiddenFile;
	private SDCardPreference mSDCardPreference;
	private EditTextPreference deviceName;
	private CheckBoxPreference saveSetting;

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		final String secondStr = getString(R.string.pref_interval_second_string);

		// This must come before the XML is inflated, so the inflated entries read and write the
		// named file and not the default one.
		getPreferenceManager().setSharedPreferencesName("com.torbedex.rcplayer.preferences");
		// Load the preferences from an XML resource
		addPreferencesFromResource(R.layout.general_preferences);
		
		// image switch interval
		imageSwitchInterval = (IntervalPreference) findPreference(getString(R.string.KEY_Image_Switch_Interval));
		// The default of 5 matches IntervalPreference, so with nothing stored the summary reads 5
		// followed by the seconds word.
		int intervalTime = imageSwitchInterval.getSharedPreferences().getInt(getString(R.string.KEY_Image_Switch_Interval), 5);
		imageSwitchInterval.setSummary(intervalTime + " " + secondStr);
		
		String hiddenFileKey = getString(R.string.KEY_Show_Hidden_File);
		hiddenFile = (CheckBoxPreference) findPreference(getString(R.string.KEY_Show_Hidden_File));
		hiddenFile.setChecked(hiddenFile.getSharedPreferences().getBoolean(hiddenFileKey, false));
		hiddenFile.setOnPreferenceChangeListener(this);
		
		String dmrNameKey = getString(R.string.KEY_Device_Name);
		deviceName = (EditTextPreference) findPreference(dmrNameKey);
		// Falls back to the device model when no name was saved, the same default that
		// UserPreference.getDeviceName uses.
		String name = deviceName.getSharedPreferences().getString(dmrNameKey, Build.MODEL);
		deviceName.setSummary(name);
		deviceName.setText(name);
		deviceName.setOnPreferenceChangeListener(this);

	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object objValue) {
		if(pref.getKey().equals(getString(R.string.KEY_Device_Name))) {
			deviceName.setSummary((String) objValue);
		} 

		// Returning true lets the framework store the new value, so both listened entries are
		// always accepted.
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
