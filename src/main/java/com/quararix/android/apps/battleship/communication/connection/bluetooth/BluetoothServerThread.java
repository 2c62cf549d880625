/*
 * Listens for incoming Bluetooth connections on a background thread. Each pass re-reads the
 * default adapter and sleeps a second when it is missing or turned off. Otherwise it opens a fresh
 * insecure RFCOMM server socket and waits up to five seconds for one peer. It then closes the
 * server socket and hands the peer to a new thread, which passes it to the listener as the server
 * side. A timeout or accept failure is reported to the listener and retried after a one-second
 * pause.
 */
package com.quararix.android.apps.battleship.communication.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.quararix.android.apps.battleship.BattleShipApplication;

import java.io.IOException;
import java.util.UUID;

/**
 * Runs until close is called and accepts one incoming connection at a time. Each accepted socket
 * gets its own thread, so the loop can listen again.
 */
public class BluetoothServerThread extends Thread {
	private static final String TAG = "BluetoothServerThread";

	/**
	 * Must equal the UUID in BluetoothClientThread so that clients reach this service record.
	 */
	public static final String CONNECTION_UID = "067e6162-3b6f-4ae2-a171-2470b63dff00";
	private static final UUID uuid = UUID.fromString(CONNECTION_UID);
	private static final String THREAD_NAME = "BluetoothServerThread";
	private static final int UPDATE_DELAY = 1000;
	private IBluetoothConnectListener listener;
	private int ACCEPT_TIMEOUT = 5000;
	/**
	 * Volatile because close is called from another thread while the loop reads the flag on each
	 * pass.
	 */
	private volatile boolean closed;
	
	
	private BluetoothAdapter bluetoothAdapter;
	
	public BluetoothServerThread(IBluetoothConnectListener listener) {
		this.listener = listener;
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	@Override
	public void run() {
		while(!closed){
			// Re-read on each pass, so Bluetooth turned on after start is picked up.
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if(bluetoothAdapter == null){
				waitUpdate();
				continue;
			}
			if(bluetoothAdapter.isEnabled() == false){
				if(BattleShipApplication.getInstance().getSettings().isBluetoothSearchEnabled()){
				}
				waitUpdate();
				continue;
			}
			BluetoothSocket socket = null;
			BluetoothServerSocket serverSocket = null;
			String address = null;
			try {
				serverSocket = bluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord(THREAD_NAME, uuid);
				socket = serverSocket.accept(ACCEPT_TIMEOUT);
				address = BluetoothUtils.getAddress(socket);
			} catch (IOException e) {
				// On a timeout the address is still null, and closeConnection on the null socket
				// also reports an extra exception and onDisconnect(null).
				listener.onException(e, address);
				closeConnection(socket);
				closeServerConnection(serverSocket);
				waitUpdate();
				continue;
			}
			// Only the listening socket is closed; the accepted socket stays open for the session.
			closeServerConnection(serverSocket);
			
			startManage(socket);
		}
	}
	
	private void closeConnection(BluetoothSocket socket){
		String address = null;
		try {
			if(socket == null){
				listener.onException(new IOException("socket is null"), address);
			}else{
				address = BluetoothUtils.getAddress(socket);
				socket.close();
			}
		} catch (IOException e) {
			listener.onException(e, address);
		}
		listener.onDisconnect(address);
	}
	
	private void closeServerConnection(BluetoothServerSocket serverSocket){
		try {
			if(serverSocket == null){
				listener.onException(new IOException("serverSocket is null"), null);
			}else{
				serverSocket.close();
			}
		} catch (IOException e) {
			listener.onException(e, null);
		}
	}
	
	/**
	 * The handler thread closes the socket and reports onDisconnect once manageConnectedSocket
	 * returns or throws.
	 */
	private void startManage(final BluetoothSocket socket){
		new Thread() {
			@Override
			public void run() {
				String address = BluetoothUtils.getAddress(socket);
				if (socket != null) {
					try {
						listener.manageConnectedSocket(socket, true);
					} catch (Exception e) {
						listener.onException(e, address);
					}
				}
				closeConnection(socket);
			}
		}.start();
	}

	/**
	 * Ends the loop at its next pass, within about ACCEPT_TIMEOUT + UPDATE_DELAY ms.
	 */
	public void close(){
		closed = true;
	}

	/**
	 * An interrupt only cuts the pause short; the loop keeps running until close is called.
	 */
	private void waitUpdate(){
		try {
			Thread.sleep(UPDATE_DELAY);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
}
