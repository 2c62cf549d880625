/*
 * Builds the entry shown for the computer opponent: a resource-string name, the local user's
 * cached score and the fixed IMAGE marker.
 */
package com.quararix.android.apps.battleship.social;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.R;

public class PlayerPC {
	
	public static final String IMAGE = "image";
	/**
	 * ScoreloopPlayersInfoCache matches addresses against this case-insensitively and then returns
	 * this info in place of any stored entry.
	 */
	public static final String ADDRESS = "pc";
	
	public static PlayerSocialInfo getPlayerSocialInfo() {
		PlayerSocialInfo pi = new PlayerSocialInfo();
		BattleShipApplication app = BattleShipApplication.getInstance();
		pi.setName(app.getString(R.string.pc_player_title));
		pi.setScore(app.getSocialManager().getCachedScore());
		pi.setImage(IMAGE); 
		return pi;
	}
}
