/*
 * Opens one outgoing RFCOMM connection to a device on its own thread, hands the connected socket
 * to the listener and closes the socket once that call returns. When connect fails with an
 * IOException, and when the session ends, the thread closes the socket and reports onDisconnect
 * for the device address.
 */
package com.quararix.android.apps.battleship.communication.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.quararix.android.apps.battleship.communication.connection.ConnectException;

import java.io.IOException;
import java.util.UUID;

public class BluetoothClientThread extends Thread {
	
	/**
	 * Must equal the server's CONNECTION_UID, or the client will not find the peer's service
	 * record.
	 */
	private static final UUID uuid = UUID.fromString("067e6162-3b6f-4ae2-a171-2470b63dff00");

    private final BluetoothDevice device;
	private BluetoothSocket socket;
	private IBluetoothConnectListener listener;
	private String address;
	private BluetoothAdapter mBluetoothAdapter;

	public BluetoothClientThread(BluetoothDevice device, IBluetoothConnectListener listener) {
		this.listener = listener;
		this.device = device;
		this.address = BluetoothUtils.getAddress(device);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	public void run() {
		try {
			socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
			// Discovery is cancelled first, since a running scan slows down connecting.
			mBluetoothAdapter.cancelDiscovery();
			socket.connect();
		} catch (IOException connectException) {
			listener.onException(connectException, address);
			// The failure is reported twice: first raw, then wrapped as ConnectException.
			listener.onException(new ConnectException(connectException), address);
			closeConnection();
			return;
		}
		try {
			listener.manageConnectedSocket(socket, false);
		} catch (Exception e) {
			listener.onException(e, address);
		}
		closeConnection();
	}

	private void closeConnection(){
		try {
			if(socket == null){
				listener.onException(new IOException("socket is null"), address);
			}else{
				socket.close();
			}
		} catch (IOException e) {
			listener.onException(e, address);
		}
		listener.onDisconnect(address);
	}
}
