/*
 * Shows the podcast preference screen from an XML resource and keeps each list preference's
 * summary showing its chosen entry. onCreate finds the play mode list, and onResume sets its
 * summary and registers the activity as a listener on the default shared preferences, so later
 * changes update summaries through onSharedPreferenceChanged. The static helpers read the stored
 * play mode and convert it by constant name into the other mode enums.
 */
package com.mivorio.dev236075.app245542;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity
				implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private ListPreference playModePreference;
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.podcast_prefs);
		
		// Action bar stuff
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			UiHelper.configureActionBar(actionBar, true, false);
			UiHelper.setActionBarTitle(
					actionBar, getString(R.string.app_name));
			actionBar.setHomeButtonEnabled(false);
		}
		
		// The key must match the one in podcast_prefs and in getDefaultPlayMode, and the cast
		// assumes that preference is a ListPreference.
		playModePreference = (ListPreference) getPreferenceScreen()
										.findPreference(
												"DEFAULT_PLAY_MODE");
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		AdManager.onActivityPaused(this);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// Sets the summary on each resume so the current choice shows before any change reaches
		// the listener.
		playModePreference.setSummary(playModePreference.getEntry().toString());
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		if(sp != null) {
			sp.registerOnSharedPreferenceChangeListener(this);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener
	 * 		#onSharedPreferenceChanged(android.content.SharedPreferences,
	 * 								   java.lang.String)
	 */
    @Override
    public void onSharedPreferenceChanged(
					SharedPreferences sharedPreferences, String key) {
        // A key for a preference not on this screen gives null, which fails the instanceof test,
        // so nothing changes.
        Preference p = findPreference(key);

        if (p instanceof ListPreference) {
        	ListPreference listPref = (ListPreference) p;
        	p.setSummary(listPref.getEntry());
        }
    }
	
	/**
	 * Reads the default play mode from shared preferences
	 * and returns the corresponding enum value
	 * @return the default play mode
	 */
	public static PlayMode getDefaultPlayMode(Context context) {
		PlayMode defaultValue = PlayMode.STREAM;
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
																context);
		if(sp != null) {
			// With no stored value this gives STREAM; a stored string that names no PlayMode
			// constant makes valueOf throw.
			String playModeStr = sp.getString("DEFAULT_PLAY_MODE",
											  PlayMode.STREAM.name());
			defaultValue = PlayMode.valueOf(playModeStr);
		}
		
		return defaultValue;
	}
	
	/** getDefaultPlayMode under the name some screens use. */
	public static PlayMode getPlayMode(Context context) {
		return getDefaultPlayMode(context);
	}
	
	/** The default play mode as Podcast3925 names it. */
	public static PlayerType getPlayerType(Context context) {
		// Maps by name, so a stored STREAM becomes PlayerType.STREAM; PlayerType needs a constant
		// for every PlayMode name.
		return PlayerType.valueOf(getDefaultPlayMode(context).name());
	}
	
	/** The default play mode as Podcast3918 names it. */
	public static StreamingMode getStreamingMode(Context context) {
		// Same name mapping, into StreamingMode.
		return StreamingMode.valueOf(getDefaultPlayMode(context).name());
	}
}
