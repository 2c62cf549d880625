package com.quararix.android.apps.battleship.social;

/**
 * Listens for user data to update in order to update ui accordingly
 */
public interface OnUserDataUpdatedListener {
	
	/**
	 * Called when user data has been updated
	 * @param name The current user's name
	 * @param avatarUrl Url to download the player avatar from
	 */
	public void userDataUpdated(String name, String avatarUrl);
}
