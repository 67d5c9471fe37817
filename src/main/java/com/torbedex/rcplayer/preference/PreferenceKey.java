/*
 * Holds one string key constant, for the hidden-file setting.
 */
package com.torbedex.rcplayer.preference;

public class PreferenceKey {

	public static final String SHOW_HIDDEN_FILE = "show_hidden_file";

}
