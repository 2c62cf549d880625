/*
 * Persists the current user's name, avatar URL and score through the inherited Settings accessors;
 * SocialManager reads and updates these values around its Scoreloop requests.
 */
package com.quararix.android.apps.battleship.social;

import android.content.Context;

import com.quararix.android.apps.battleship.settings.Settings;

class SocialParamCache extends Settings {
	
	private static final String KEY_NAME = "KEY_NAME";
	private static final String KEY_AVATAR_URL = "KEY_AVATAR_URL";
	private static final String KEY_SCORE = "KEY_SCORE";
	
	private Context context;
	
	public SocialParamCache(Context context) {
		super(context);
		this.context = context;
	}
	
	public String getPlayerAvatarUrl() {
		return getString(KEY_AVATAR_URL, null);
	}
	
	public String getPlayerName() {
		return getString(KEY_NAME, null);
	}
	
	/**
	 * Defaults to 0 when unset, so in SocialManager.requestScore any fetched online score of 0 or
	 * more replaces it.
	 */
	public int getPlayerScore() {
		return getInt(KEY_SCORE, 0);
	}
	
	public void setAvatarUrl(String url) {
		setString(KEY_AVATAR_URL, url);
	}
	
	public void setPlayerName(String name) {
		setString(KEY_NAME, name);
	}
	
	public void setScore(int score) {
		setInt(KEY_SCORE, score);
	}
}
