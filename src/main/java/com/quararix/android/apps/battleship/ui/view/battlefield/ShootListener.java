/*
 * Receives the grid cell picked by a tap on BattleFieldShot, as column and row.
 */
package com.quararix.android.apps.battleship.ui.view.battlefield;

public interface ShootListener {
	public void onShoot(int x, int y);
}
