/*
 * Keeps one line-based text channel per remote address over IConnection sockets, and queues
 * outgoing messages for peers that cannot be reached. onConnected blocks its calling thread. It
 * registers the socket under its address, opens a reader and writer, flushes that address's queue
 * and calls the onCreate hook. It then passes each non-empty received line to onReceiveMessage
 * until the connection leaves the map or the stream ends. sendMessage writes to the registered
 * writer, tries one reconnect on failure and otherwise queues the text. disconnect removes a
 * connection by address and closes it.
 */
package com.quararix.android.apps.battleship.communication.connection;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Log;

import com.quararix.android.apps.battleship.ELog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class ConnectionListener implements IConnectionListener {
	private static final String TAG = "ConnectionListener";
	/**
	 * Unsent messages per address, in send order; resendMessages drains them when that address
	 * connects.
	 */
	private HashMap<String, ArrayList<String>> messages = new HashMap<String, ArrayList<String>>();
	/**
	 * Live connections by address; an entry being present is what keeps its read loop in
	 * onConnected running.
	 */
	private HashMap<String, Connection> connections = new HashMap<String, Connection>();
	
	public abstract void onReceiveMessage(String message, String from);
	
	@Override
	public void disconnect(String from){
		if(TextUtils.isEmpty(from)){
			return;
		}
		Connection connection = connections.get(from);
		// Removing the entry first makes this connection's read loop stop at its next pass, even
		// if closing fails.
		connections.remove(from);
		
		if(connection != null){
			close(connection);
			ELog.e("disconneced from " + from);
		}
	}
	
	/**
	 * Each resource is closed separately, so a failure closing the socket still closes the reader
	 * and writer. The streams are null when opening them failed.
	 */
	private void close(Connection connection){
		if(connection.socket != null){
			try {
				connection.socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(connection.reader != null){
			try {
				connection.reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(connection.writer != null){
			connection.writer.close();
		}
	}
	
	@Override
	public void onConnected(IConnection socket){
		Connection connection = new Connection();
		connection.socket = socket;
		String from = getAddress(socket);
		ELog.e("connected to " + from);
		// A new connection from an address already in the map replaces the old entry, and the old
		// read loop then ends because its Connection is no longer a value.
		connections.put(from, connection);
		
		BufferedReader in;
		PrintWriter out;
		try {
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			out = new PrintWriter(socket.getOutputStream());
			connection.reader = in;
			connection.writer = out;
			// Resending runs only after the writer is set, since sendMessageNoCache needs it;
			// messages that still fail go back into the queue.
			resendMessages(from);
			onCreate(socket);
			// Membership is checked by identity, as Connection keeps Object equality.
			while (connections.containsValue(connection)) {
				String str = receiveMessage(connection);
				ELog.e("receive from " + from + " str=" + str);
				if(!TextUtils.isEmpty(str)){
					onReceiveMessage(str, from);
				}
				// A null line means end of stream or a read error already reported by
				// receiveMessage, so the loop stops; empty lines are skipped but keep it going.
				if(connection.reader != null && connection.writer != null && str != null){
					continue;
				}else{
					break;
				}
			}
		} catch (IOException e) {
			onException(e, from);
		}
		onDisconnected();
	}
	
	protected void onCreate(IConnection connection){
		
	}
	
	public void onException(Exception e, String from){
		if(!TextUtils.isEmpty(from)){
			Log.e(TAG, from + " - " + e.toString());
		}
	}
	
	// PRIVATE CLASS ---------------------------------------------------------------------------------
	private class Connection {
		IConnection socket;
		private BufferedReader reader;
		private PrintWriter writer;
	}
	
	private void onDisconnected(){
		
	}
		
	/**
	 * Returns null at end of stream, or after reporting a read IOException through onException.
	 */
	public String receiveMessage(Connection connection){
		String str = null;
		try {
			str = connection.reader.readLine();
		} catch (IOException e) {
			String address = getAddress(connection.socket);
			onException(e, address);
		}
		return str;
	}
	
	private void resendMessages(String address){
		ArrayList<String> msgs = messages.get(address);
		if(msgs != null && msgs.size() > 0){
			// A message that still cannot be written is queued again, in its order.
			messages.remove(address);
			for(String msg: msgs){
				if(!sendMessageNoCache(msg, address)){
					saveMessage(msg, address);
				}
			}
		}
	}
	
	/**
	 * Returns true only when the text was written without error; an empty address or text is
	 * dropped without queueing. Example: with no connection for address A, the write fails, no
	 * reconnect is tried, the text joins A's queue and false is returned; it is sent when A next
	 * connects.
	 */
	public boolean sendMessage(String str, String address){
		if(TextUtils.isEmpty(address)){
			return false;
		}
		if(TextUtils.isEmpty(str)){
			return false;
		}
		boolean send = sendMessageNoCache(str, address);
		try{
			Connection connection = connections.get(address);
			if(!send && connection != null && connection.socket != null){
				// One reconnect on the registered socket; any exception closes and drops that
				// connection, and the text is still queued below.
				connection.socket.connect();
				send = sendMessageNoCache(str, address);
			}
		}catch (Exception e) {
			ELog.e(e.toString());
			Connection connection = connections.get(address);
			if(connection != null && connection.socket != null){
				close(connection);
			}
			connections.remove(address);
		}
		if(!send){
			saveMessage(str, address);
		}else{
			return true;
		}
		return false;
	}
	
	/**
	 * Prefers the platform BluetoothDevice address over the PlayerDevice's own address; null when
	 * the connection or its device is null.
	 */
	protected String getAddress(IConnection connection){
		String address = null;
		if(connection != null && connection.getDevice() != null){
			BluetoothDevice bluetoothDevice = connection.getDevice().getBluetoothDevice();
			address = connection.getDevice().getAddress();
			if(bluetoothDevice != null){
				address = bluetoothDevice.getAddress();
			}
		}
		return address;
	}
	
	private void saveMessage(String str, String address){
		ArrayList<String> list = messages.get(address);
		if(list == null){
			list = new ArrayList<String>();
		}
		list.add(str);
		messages.put(address, list);
	}
	
	/**
	 * Never reconnects or queues. Returns false when the address has no connection, or the writer
	 * has hit an error, before this write or in it.
	 */
	private boolean sendMessageNoCache(String str, String address){
		boolean send = false;
		if(!TextUtils.isEmpty(address)){
			Connection connection = connections.get(address);
			if(connection != null){
				PrintWriter out = connection.writer;
				if (out != null && !out.checkError()) {
					out.println(str);
					out.flush();
					ELog.e("-send to " + address + " str=" + str);
					// PrintWriter hides a failed write; checkError tells of it.
					send = !out.checkError();
				}
			}
		}
		return send;
	}
}
