/*
 * Each accepted socket becomes a WiFiConnection built with true, where the client thread passes
 * false. Its PlayerDevice is built from the peer's host and port, with null as the second
 * WiFiDevice argument. Each connection is handed to a new thread that runs manageConnectedSocket,
 * closes the connection and reports the disconnect, so the accept loop does not wait on a game.
 * Errors that happen before a connection exists go to onException with a null address.
 */
package com.quararix.android.apps.battleship.communication.connection.wifi;

import com.quararix.android.apps.battleship.communication.discovery.PlayerDevice;
import com.quararix.android.apps.battleship.communication.discovery.wifi.WiFiDevice;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts incoming connections on port 9999 until close is called, handling each one on its own
 * thread.
 */
public class WiFiServerThread extends Thread {
    
    private WiFiConnectionManager connectionManager;
    /**
     * Volatile because close is called from another thread, through the manager's destroy, while
     * run sets and uses the socket.
     */
    private volatile ServerSocket server;
    private volatile boolean closed;

    public WiFiServerThread(WiFiConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    @Override
    public void run() {
        try {
            server = new ServerSocket(9999);
        } catch (IOException exception) {
            connectionManager.onException(exception, null);
            return;
        }
        while (!closed) {
            try {
                // When close shuts the socket, a blocked accept throws; the exception is reported
                // below and the loop then sees closed and ends.
                Socket clientSocket = server.accept();
                InetAddress inetAddress = clientSocket.getInetAddress();
                WiFiDevice dummyDevice = new WiFiDevice(inetAddress.getHostAddress() + 
                        ":" + clientSocket.getPort(), null);
                WiFiConnection connection = new WiFiConnection(clientSocket, true, new PlayerDevice(dummyDevice));
                startManage(connection);
            } catch (IOException exception) {
                connectionManager.onException(exception, null);
            }
        }
        // Frees the port also when close came before the socket was bound.
        close();
    }

    /**
     * Ends the accept loop and frees the port.
     */
    public void close() {
        closed = true;
        // Read once into a local variable so the null check and the close act on the same socket
        // even if run assigns the field meanwhile.
        ServerSocket server = this.server;
        if (server != null) {
            try {
                server.close();
            } catch (IOException exception) {
                connectionManager.onException(exception, null);
            }
        }
    }

    private void startManage(final WiFiConnection connection) {
        new Thread() {

            @Override
            public void run() {
                // Addresses from incoming connections are never added to the manager's set, so
                // onDisconnect here only matters for the listener.
                if (connection != null && connection.getSocket() != null) {
                    String address = connection.getDevice().getAddress();
                    try {
                        connectionManager.manageConnectedSocket(connection);
                    } catch (Exception exception) {
                        connectionManager.onException(exception, address);
                    }
                    try {
                        connection.close();
                    } catch (IOException exception) {
                        connectionManager.onException(exception, address);
                    }
                    connectionManager.onDisconnect(address);
                }
            }
        }.start();

    }
}
