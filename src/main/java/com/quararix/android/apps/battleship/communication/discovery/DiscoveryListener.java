/*
 * Callbacks a discovery source uses to report scan start, device updates, scan stop and lack of
 * support.
 */
package com.quararix.android.apps.battleship.communication.discovery;

import java.util.ArrayList;

public interface DiscoveryListener {
    
    public void onStart();
    public void onUpdate(ArrayList<PlayerDevice> devices);
    public void onStop(ArrayList<PlayerDevice> devices);
    public void notSupported();
    
}
