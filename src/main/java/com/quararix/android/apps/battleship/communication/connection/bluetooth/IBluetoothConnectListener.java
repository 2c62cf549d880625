/*
 * Callbacks used by the client and server threads, which close the socket and report onDisconnect
 * once manageConnectedSocket returns.
 */
package com.quararix.android.apps.battleship.communication.connection.bluetooth;

import android.bluetooth.BluetoothSocket;

public interface IBluetoothConnectListener {

	void manageConnectedSocket(BluetoothSocket socket, boolean isServer);

	void onException(Exception e, String address);

	void onDisconnect(String address);
	
}
