/*
 * Wraps one TCP socket as the IConnection to a WiFi peer. connect dials the address and port held
 * by the device's WiFiDevice, but only while the socket is not yet connected. close and the two
 * stream getters hand straight through to that socket. The server flag and the device are fixed
 * when the object is built and are only reported back.
 */
package com.quararix.android.apps.battleship.communication.connection.wifi;

import com.quararix.android.apps.battleship.communication.connection.IConnection;
import com.quararix.android.apps.battleship.communication.discovery.PlayerDevice;
import com.quararix.android.apps.battleship.communication.discovery.wifi.WiFiDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The connection to one WiFi peer over a TCP socket.
 */
public class WiFiConnection implements IConnection {

    private Socket socket;
    /**
     * Set by whoever builds the connection and only returned by isServer(); nothing in this class
     * acts on it.
     */
    private boolean isServer;
    private PlayerDevice device;

    public WiFiConnection(Socket socket, boolean isServer, PlayerDevice device) {
        this.socket = socket;
        this.isServer = isServer;
        this.device = device;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    /**
     * A socket that is not connected yet connects to the device's address; a closed one throws.
     */
    @Override
    public void connect() throws IOException {
        if (!socket.isConnected()) {
            WiFiDevice wifiDevice = device.getWifiDevice();
            // The host string is resolved when the InetSocketAddress is built, and this connect
            // has no timeout, so it blocks until the link is made or fails.
            socket.connect(new InetSocketAddress(wifiDevice.getIp(), wifiDevice.getPort()));
        }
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
        // Socket.isConnected stays true after close once a link was made, so the isClosed check is
        // what makes a closed connection report false.
        return socket.isConnected() && !socket.isClosed();
    }

    @Override
    public PlayerDevice getDevice() {
        return device;
    }

    @Override
    public boolean isServer() {
        return isServer;
    }

    public Socket getSocket() {
        return socket;
    }
}
