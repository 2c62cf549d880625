/*
 * Holds both players' item layouts for the board being set up with one opponent address, and
 * notifies listeners when the opponent is ready or cancels. createNewBoard clears both layouts and
 * stores the address, and the setters then fill the layouts in. Notifications are posted to the
 * Handler, so listeners run later on that handler's looper thread, not inside the caller.
 */
package com.quararix.android.apps.battleship.logic;

import android.os.Handler;

import com.quararix.android.apps.battleship.ui.view.battlefield.Item;

import java.util.ArrayList;
import java.util.List;

public class ShipsArrangementLogic {
    public interface Listener {
        public void onCancelInvite(String address);
        public void onOpponentReady(List<Item> items, String address);
    }

    private List<Item> playerItems = null;
    private List<Item> opponentItems = null;
    private List<Listener> listeners = new ArrayList<Listener>();
    private String address = null;
    /**
     * A no-argument Handler binds to the looper of the creating thread, so this object must be
     * built on a thread that has one.
     */
    private Handler handler = new Handler();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void createNewBoard(String address) {
        playerItems = null;
        opponentItems = null;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public List<Item> getOpponentItems() {
        return opponentItems;
    }

    public List<Item> getPlayerItems() {
        return playerItems;
    }

    public void onCancelInvite(final String address) {
        handler.post(new Runnable() {
            public void run() {
                // The listener list is read when the runnable runs, so a listener added after the
                // post but before it runs is called too.
                for (Listener listener : listeners) {
                    listener.onCancelInvite(address);
                }
            }
        });
    }

    /**
     * The field is set at once while listeners hear later; they get the address argument, which
     * may differ from the one getAddress returns.
     */
    public void setOpponentItems(final List<Item> opponentItems, final String address) {
        this.opponentItems = opponentItems;
        handler.post(new Runnable() {
            public void run() {
                for (Listener listener : listeners) {
                    listener.onOpponentReady(opponentItems, address);
                }
            }
        });
    }

    public void setPlayerItems(List<Item> playerItems) {
        this.playerItems = playerItems;
    }
}
