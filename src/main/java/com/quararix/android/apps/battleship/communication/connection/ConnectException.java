/*
 * Checked exception for a failed connection attempt; BluetoothClientThread wraps the IOException
 * from a failed connect in it.
 */
package com.quararix.android.apps.battleship.communication.connection;

public class ConnectException extends Exception {
	public ConnectException() {
		super();
	}
	
	public ConnectException(final String detailMessage) {
		super(detailMessage);
	}
	
	public ConnectException(final String detailMessage, final Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	public ConnectException(final Throwable throwable) {
		super(throwable);
	}
	
}
