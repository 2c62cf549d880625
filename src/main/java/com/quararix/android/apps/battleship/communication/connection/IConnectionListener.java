/*
 * Callbacks a transport uses to hand over connected sockets, report errors and drop a peer by
 * address.
 */
package com.quararix.android.apps.battleship.communication.connection;

public interface IConnectionListener{

	void onConnected(IConnection connection);
	
	void disconnect(String from);
	
	void onException(Exception e, String address);
}
