/*
 * Merges the results of several discovery managers into a single broadcast. Each manager gets its
 * own CustomDiscoveryListener, indexed by its position, whose callbacks replace that listener's
 * device list and scanning flag and then call sendIntent. sendIntent joins all the lists and
 * reports scanning as true if any manager is scanning, and sends both as an ACTION_UPDATE
 * broadcast. getDevice searches the same lists by address, ignoring case. Each change and read of
 * the lists and flags happens under one lock. The constructor that takes only a Context sets up no
 * managers, so its lists stay empty.
 */
package com.quararix.android.apps.battleship.communication.discovery;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryManagersNotifier {
    
    public static final String ACTION_UPDATE = "com.example.android.BluetoothChat.discover.IntentListener.ACTION_UPDATE";
    public static final String KEY_DEVICES = "KEY_DEVICES";
    public static final String KEY_IS_SCAN = "KEY_IS_SCAN";

    private List<DiscoveryManager> discoveryManagers;
    private List<CustomDiscoveryListener> listeners;
    /**
     * Slot i belongs to the manager at position i; the array is sized once in the constructor and
     * never grows.
     */
    private boolean[] scanning;
    
    /**
     * Guards the scanning flags and every listener's device list, since managers may call back on
     * their own threads.
     */
    private Object lock = new Object();
    
    private Context context;

    public DiscoveryManagersNotifier(Context context) {
        this.discoveryManagers = new ArrayList<>();
        this.listeners = new ArrayList<>();
        this.context = context;
        scanning = new boolean[0];
    }
    
    public DiscoveryManagersNotifier(Context context, List<DiscoveryManager> discoveryManagers) {
        this.discoveryManagers = new ArrayList<>();
        this.listeners = new ArrayList<>();
        this.context = context;
        
        this.discoveryManagers.addAll(discoveryManagers);
        scanning = new boolean[discoveryManagers.size()];
        CustomDiscoveryListener listener;
        
        // Passes the index so each listener writes only its own slot in scanning.
        for (int i = 0, count = discoveryManagers.size(); i < count; i++) {
            listener = new CustomDiscoveryListener(i);
            discoveryManagers.get(i).setDiscoveryListener(listener);
            listeners.add(listener);
        }
    }
    
    public PlayerDevice getDevice(String address) {
        // The lists are cleared and refilled under lock by the managers' callbacks.
        synchronized (lock) {
            for (CustomDiscoveryListener listener : listeners) {
                ArrayList<PlayerDevice> devices = listener.getDevices();
                for (PlayerDevice device : devices) {
                    // Matching ignores case, so "aa:bb:cc:dd:ee:ff" finds a device reporting
                    // "AA:BB:CC:DD:EE:FF"; the first match in manager order wins if two managers
                    // report the same address.
                    if (device.getAddress().equalsIgnoreCase(address)) {
                        return device;
                    }
                }
            }
        }
        return null;
    }
    
    public void sendIntent() {
        synchronized (lock) {
            
            boolean scanningStatus = false;
            
            // Any single true flag is enough: flags {false, true} report scanning as true, and an
            // empty array reports false.
            for (int i = 0; i < scanning.length; i++) {
                if (scanning[i]) {
                    scanningStatus = true;
                    break;
                }
            }
            
            ArrayList<PlayerDevice> devices = new ArrayList<>();
            for (CustomDiscoveryListener listener : listeners) {
                devices.addAll(listener.getDevices());
            }
            
            Intent intent = new Intent(ACTION_UPDATE);

            intent.putExtra(KEY_DEVICES, devices);
            intent.putExtra(KEY_IS_SCAN, scanningStatus);
            
            context.sendBroadcast(intent);
        }
    }
    
    private class CustomDiscoveryListener implements DiscoveryListener {
        
        private final int number;
        
        private ArrayList<PlayerDevice> devices = new ArrayList<>();
        
        public CustomDiscoveryListener(int number) {
            this.number = number;
        }

        /**
         * Returns the live list, so callers must read it while holding lock, as getDevice and
         * sendIntent do.
         */
        public ArrayList<PlayerDevice> getDevices() {
            return devices;
        }

        public int getNumber() {
            return number;
        }

        @Override
        public void notSupported() {
            Toast.makeText(context, "not suported", Toast.LENGTH_LONG).show();
            sendIntent();
        }

        @Override
        public void onStart() {
            synchronized (lock) {
                // Old results are dropped when a scan starts, so the broadcast sent next shows no
                // devices for this manager.
                devices.clear();
                
                scanning[number] = true;

                // sendIntent takes the same lock again, which Java monitors allow on the same
                // thread.
                sendIntent();
            }
        }

        @Override
        public void onStop(ArrayList<PlayerDevice> devices) {
            synchronized (lock) {
                scanning[number] = false;
                
                this.devices.clear();
                // Copies the elements into this listener's own list, so later changes to the
                // caller's list do not affect the stored results.
                this.devices.addAll(devices);
                
                sendIntent();
            }
        }

        @Override
        public void onUpdate(ArrayList<PlayerDevice> devices) {
            synchronized (lock) {
                this.devices.clear();
                this.devices.addAll(devices);
                
                sendIntent();
            }
        }
    }
}
