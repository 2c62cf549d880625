/*
 * Contract through which the arrangement presenter drives its screen without depending on the
 * activity class.
 */
package com.quararix.android.apps.battleship.ui.arrangement;

import android.content.Context;

import com.quararix.android.apps.battleship.social.PlayerSocialInfo;

public interface IShipsArrangementActivity {

	void setWaitState();

	void setOpponentReady();

	void updatePlayerInfo(PlayerSocialInfo info);

	void updateOpponentInfo(PlayerSocialInfo info, boolean isVisible);

	void finish();

	void updateShipCount();

	Context getContext();

}
