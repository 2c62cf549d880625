/*
 * Contract for a discovery source: attach a listener, start and stop scanning, create and destroy.
 */
package com.quararix.android.apps.battleship.communication.discovery;

public interface DiscoveryManager {

    public void setDiscoveryListener(DiscoveryListener listener);
    
    public void start();
    public void stop();
    public void create();
    public void destroy();
    
    
}
