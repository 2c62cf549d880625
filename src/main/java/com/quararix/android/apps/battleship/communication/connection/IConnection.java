/*
 * Transport contract that ConnectionListener drives: it reads and writes lines through the
 * streams, retries through connect and keys connections by the device address.
 */
package com.quararix.android.apps.battleship.communication.connection;

import com.quararix.android.apps.battleship.communication.discovery.PlayerDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IConnection{
	
	void close() throws IOException;
	
	void connect() throws IOException;
	
	InputStream getInputStream() throws IOException;
	
	OutputStream  getOutputStream() throws IOException;
	
	boolean isConnected();
	
	PlayerDevice getDevice();
	
	boolean isServer();
	
}
