package com.quararix.android.apps.battleship.logic;

/**
 * Events from Game class
 */
public interface GameListener {
    /**
     * Calls when message was fired by the game and should be shown to the user
     * @param message
     */
    void onMessageFired(String message);

    /**
     * Calls when state was changed
     *
     * @param state - new state
     */
    void onStateChanged(Game.GameState state);

    /**
     * Calls when game was canceled by timeout
     *
     * @param isRemote - value passed by the game on cancel
     */
    void onGameCanceledByTimeout(boolean isRemote);
}
