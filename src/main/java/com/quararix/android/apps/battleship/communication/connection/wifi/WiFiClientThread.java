/*
 * Opens an outgoing TCP connection to a WiFi player device on its own thread and passes the result
 * to the WiFiConnectionManager that created it. The constructor accepts only devices that carry a
 * WiFiDevice and a non-null manager, and caches the device's address, which is the key the manager
 * uses to track connections in progress. run connects to the device's IP and port, reports a
 * failed connect as a ConnectException, and otherwise hands the connection to
 * manageConnectedSocket. Once that returns or throws, or after a failed connect, closeSocket
 * closes the socket and reports the disconnect, which frees the address in the manager.
 */
package com.quararix.android.apps.battleship.communication.connection.wifi;

import com.quararix.android.apps.battleship.communication.connection.ConnectException;
import com.quararix.android.apps.battleship.communication.discovery.PlayerDevice;
import com.quararix.android.apps.battleship.communication.discovery.wifi.WiFiDevice;

import java.io.IOException;
import java.net.Socket;

public class WiFiClientThread extends Thread {
    
    private PlayerDevice device;
    private WiFiDevice wifiDevice;
    private WiFiConnectionManager connectionManager;
    
    private String address;

    public WiFiClientThread(PlayerDevice device, WiFiConnectionManager connectionManager) {
        if (device.getWifiDevice() == null) {
            throw new IllegalArgumentException("This class intended for work only with wifi device");
        }
        if (connectionManager == null) {
            throw new IllegalArgumentException("Connection manager could not be null");
        }
        
        this.device = device;
        this.connectionManager = connectionManager;
        
        wifiDevice = device.getWifiDevice();
        
        // Cached so every callback reports the same key that connectTo added to the manager's
        // in-progress set.
        address = wifiDevice.getAddress();
    }

    @Override
    public void run() {
        Socket connectionSocket = null;
        WiFiConnection connection = null;
        
        try {
            // Blocks this thread, not the caller of connectTo, until the connection succeeds or
            // fails.
            connectionSocket = new Socket(wifiDevice.getIp(), wifiDevice.getPort());
            connection = new WiFiConnection(connectionSocket, false, device);
        } catch (IOException exception) {
            connectionManager.onException(new ConnectException(exception), address);
            // The socket may be null here if the Socket constructor itself threw; closeSocket
            // handles that and still reports the disconnect.
            closeSocket(connectionSocket);
            return;
        }
        
        try {
            // The listener's onConnected runs on this thread, and the socket stays open only until
            // it returns.
            connectionManager.manageConnectedSocket(connection);
        } catch (Exception exception) {
            connectionManager.onException(exception, address);
        } finally {
            closeSocket(connectionSocket);
        }
    }
    
    private void closeSocket(Socket connectionSocket) {
        if (connectionSocket != null) {
            try {
                connectionSocket.close();
            } catch (IOException exception) {
                connectionManager.onException(exception, address);
            }
        }
        // Called even when no socket was opened, so the address always leaves the in-progress set
        // after a failed connect.
        connectionManager.onDisconnect(address);
    }
}
