/*
 * Null-safe helpers that return the remote address of a socket or device, or null when the socket,
 * its remote device or the device is null.
 */
package com.quararix.android.apps.battleship.communication.connection.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

public class BluetoothUtils {

	public static String getAddress(BluetoothSocket socket) {
		return socket == null
				|| socket.getRemoteDevice() == null ? null
				: socket.getRemoteDevice().getAddress();
	}

	public static String getAddress(BluetoothDevice bluetoothDevice) {
		return bluetoothDevice == null ? null
				: bluetoothDevice.getAddress();
	}
	
	private BluetoothUtils() {
	}

}
