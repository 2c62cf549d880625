package com.quararix.android.apps.battleship.social;

/**
 * Listens for user score updates
 */
public interface OnUserScoreUpdatedListener {
	
	/**
	 * Called when the user score has been updated
	 * @param score The cached score or score obtained from server if it is higher
	 */
	public void userScoreUpdated(int score);
}
