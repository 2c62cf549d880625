/*
 * Gives subclasses typed get and set access to one private preferences file named "settings". Each
 * getter returns the caller's default when the key is missing, and each setter writes one key
 * through its own editor.
 */
package com.quararix.android.apps.battleship.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings kept in the application's SharedPreferences.
 */
public class Settings {

	private static final String PREFERENCES_NAME = "settings";

	private SharedPreferences preferences;

	public Settings(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	protected boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	protected int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	protected String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	protected void setBoolean(String key, boolean value) {
		// commit writes synchronously and blocks the calling thread until the file is stored;
		// setInt and setString do the same.
		preferences.edit().putBoolean(key, value).commit();
	}

	protected void setInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	protected void setString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
