/*
 * Lists the operations the UI may ask of the game's connection service: making the device
 * discoverable, controlling discovery, connecting by address or by device, sending raw or
 * action-tagged messages, and handling invites and disconnects.
 */
package com.quararix.android.apps.battleship.service;

import com.quararix.android.apps.battleship.communication.discovery.PlayerDevice;

public interface IBattleShipService {
	
	public void enableBluetooth();
	public void discoverBluetoothStart();
	public void discoverBluetoothStop();
	public void discoverBluetoothGet();
	public void connect(String address);
	public void connect(PlayerDevice playerDevice);
	public void sendMessage(String message, String address);
	public void sendMessage(String action, String message, String address);
    public void invite(PlayerDevice player);
	public void disconnect(String address);
	public void startServer();
	public void cancelInvite(String address);
	public void confirmInvite(String address);
}
