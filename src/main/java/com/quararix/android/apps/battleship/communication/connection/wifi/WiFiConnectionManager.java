/*
 * Coordinates WiFi connections in both directions: the constructor starts a WiFiServerThread that
 * accepts incoming connections, and connectTo starts a WiFiClientThread for an outgoing one. Both
 * kinds of thread call back into manageConnectedSocket, onException and onDisconnect, which
 * forward to the one listener if it is set. connectionsInWork holds the addresses of outgoing
 * connections in progress: connectTo adds an address and the callbacks remove it, so a second
 * connectTo to the same address returns false until the first attempt ends. destroy closes the
 * server thread's socket and frees its port.
 */
package com.quararix.android.apps.battleship.communication.connection.wifi;

import com.quararix.android.apps.battleship.communication.connection.IConnectionListener;
import com.quararix.android.apps.battleship.communication.discovery.PlayerDevice;
import com.quararix.android.apps.battleship.model.Player;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class WiFiConnectionManager {
    
    private IConnectionListener listener;
    
    private Set<String> connectionsInWork;
    private WiFiServerThread serverThread;

    public WiFiConnectionManager() {
        // Client and server threads remove addresses while connectTo adds them.
        connectionsInWork = Collections.synchronizedSet(new HashSet<String>());
        serverThread = new WiFiServerThread(this);
        serverThread.start();
    }
    
    public boolean connectTo(PlayerDevice device) {
        boolean connected = false;
        // Non-WiFi devices return false without starting a thread.
        if (device.getDeviceType() == Player.Type.WIFI) {
            String address = device.getWifiDevice().getAddress();
            // add is the check too, so two calls cannot both take the same address.
            if (connectionsInWork.add(address)) {
                WiFiClientThread clientThread = new WiFiClientThread(device, this);
                clientThread.start();
                connected = true;
            }
        }
        return connected;
    }

    public IConnectionListener getListener() {
        return listener;
    }

    public void manageConnectedSocket(WiFiConnection connection) {
        // With no listener the connection goes unused, and the calling thread closes it as soon as
        // this returns.
        if (listener != null) {
            listener.onConnected(connection);
        }
    }
    
    public void setListener(IConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Stops the server thread and frees its port.
     */
    public void destroy() {
        serverThread.close();
    }

    void onDisconnect(String address) {
        connectionsInWork.remove(address);
        if (listener != null) {
            listener.disconnect(address);
        }
        
    }

    /**
     * Server-side errors pass a null address, whose removal from the set does nothing.
     */
    void onException(Exception exception, String address) {
        if (listener != null) {
            listener.onException(exception, address);
        }
        // Removed after the listener is notified, so a connectTo made from inside the listener's
        // onException for the same address is still refused.
        connectionsInWork.remove(address);
    }

}
