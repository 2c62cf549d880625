/*
 * Builds Player objects for a Bluetooth peer or for the local computer opponent, each starting
 * with FREE status.
 */
package com.quararix.android.apps.battleship.model;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.quararix.android.apps.battleship.R;
import com.quararix.android.apps.battleship.communication.discovery.PlayerDevice;

public class PlayerFactory {

	/**
	 * No PlayerDevice is attached here, so the result's getAddress returns null while getType
	 * falls back to the stored BLUETOOTH.
	 */
	public static Player createBluetoothPlayer(BluetoothDevice device) {
		return createBluetoothPlayer(device.getAddress(), device.getName());
	}

	public static Player createBluetoothPlayer(PlayerDevice device) {
		Player p = createBluetoothPlayer(device.getAddress(), device.getName());
		p.setDevice(device);
		return p;
	}

	public static Player createBluetoothPlayer(String address, String name) {
		Player p = new Player();
		p.setMacaddress(address);
		p.setName(name);
		p.setStatus(Player.Status.FREE);
		p.setType(Player.Type.BLUETOOTH);
		return p;
	}
	
	/**
	 * The PC player has no address or device; its name comes from the string resources through
	 * ctx.
	 */
	public static Player createPcPlayer(Context ctx) {
		Player p = new Player();
		p.setName(ctx.getString(R.string.pc_player_name));
		p.setStatus(Player.Status.FREE);
		p.setType(Player.Type.PC);
		return p;
	}

}
