package com.quararix.android.apps.battleship.ui.players;

import com.quararix.android.apps.battleship.model.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * Snapshot of the found players and whether a scan is running, handed to the view's update.
 */
public class PlayersSearchModel {
	private List<Player> players = new ArrayList<Player>();
	private boolean scanning = false;

	public PlayersSearchModel(List<Player> players, boolean inScan) {
		super();
		// Stores the given reference in place of the default list, so a null argument makes
		// getPlayers return null.
		this.players = players;
		this.scanning = inScan;
	}

	public List<Player> getPlayers() {
		return players;
	}

	public boolean isScanning() {
		return scanning;
	}

	public void setPlayers(List<Player> players) {
		this.players = players;
	}

	public void setScanning(boolean inScanning) {
		this.scanning = inScanning;
	}
}
