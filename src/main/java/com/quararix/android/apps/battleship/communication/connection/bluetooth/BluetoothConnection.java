/*
 * Adapts a connected BluetoothSocket to IConnection, so ConnectionListener can read and write
 * lines and retry connect without knowing the transport. The remote device is captured as a
 * PlayerDevice at construction. The single-argument constructor leaves isServer false, marking the
 * client side.
 */
package com.quararix.android.apps.battleship.communication.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.quararix.android.apps.battleship.communication.connection.IConnection;
import com.quararix.android.apps.battleship.communication.discovery.PlayerDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothConnection implements IConnection {
	private BluetoothSocket socket;
	private boolean isServer = false;
	private PlayerDevice device;

	public BluetoothConnection(BluetoothSocket socket) {
		this.socket = socket;
		device = new PlayerDevice(socket.getRemoteDevice());
	}
	
	public BluetoothConnection(BluetoothSocket socket, boolean isServer) {
		this.isServer = isServer;
		this.socket = socket;
		device = new PlayerDevice(socket.getRemoteDevice());
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}

	@Override
	public void connect() throws IOException {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// On devices without Bluetooth the default adapter is null, so discovery is cancelled only
		// when one exists.
		if(bluetoothAdapter != null){
			bluetoothAdapter.cancelDiscovery();
		}
		socket.connect();
	}
	@Override
	public PlayerDevice getDevice() {
		return device;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	@Override
	public boolean isConnected() {
		// Reports true without looking at the socket's state.
		return true;
	}

	@Override
	public boolean isServer() {
		return isServer;
	}
}
