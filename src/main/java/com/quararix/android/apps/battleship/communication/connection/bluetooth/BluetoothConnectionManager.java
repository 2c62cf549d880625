/*
 * Front for Bluetooth links. It starts the listening server thread on construction and a client
 * thread for each outgoing connect. It forwards connected sockets, errors and disconnects from
 * both sides to a single IConnectionListener. The inconnect set blocks a second outgoing attempt
 * to an address while one is pending or live.
 */
package com.quararix.android.apps.battleship.communication.connection.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.quararix.android.apps.battleship.communication.connection.IConnectionListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class BluetoothConnectionManager implements IBluetoothConnectListener {
	private static final String TAG = "BluetoothConnectionManager";
	private IConnectionListener listener;
	private BluetoothServerThread serverThread;
	/**
	 * Synchronized because client threads, the server thread and callers of connect all touch it;
	 * only outgoing attempts are added, and incoming connections never enter it.
	 */
	private Set<String> inconnect = Collections.synchronizedSet(new HashSet<String>());
	
	/**
	 * Callbacks use listener without a null check, so setListener has to run before any peer
	 * connects.
	 */
	public BluetoothConnectionManager() {
		serverThread = new BluetoothServerThread(this);
		serverThread.start();
	}
	
	public void connect(BluetoothDevice bluetoothDevice){
		if(bluetoothDevice != null){
			String address = BluetoothUtils.getAddress(bluetoothDevice);
			boolean isConnected = isConnected(address);
			// Example: calling connect twice for the same device starts one thread, because the
			// second call finds the address still in inconnect.
			if(!isConnected){
				inconnect.add(address);
				BluetoothClientThread clientThread = new BluetoothClientThread(bluetoothDevice, this);
				clientThread.start();
			}
		}
	}
	
	@Override
	public void manageConnectedSocket(BluetoothSocket socket, boolean isServer) {
		BluetoothConnection connection = new BluetoothConnection(socket, isServer);
		listener.onConnected(connection);
	}

	@Override
	public void onDisconnect(String address) {
		listener.disconnect(address);
		inconnect.remove(address);
	}

	@Override
	public void onException(Exception e, String address) {
		listener.onException(e, address);
		inconnect.remove(address);
	}
	
	public void setListener(IConnectionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Stops the server thread.
	 */
	public void destroy() {
		serverThread.close();
	}
	
	protected boolean isConnected(String address){
		return inconnect.contains(address);
	}
}
