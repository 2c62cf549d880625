package com.quararix.android.apps.battleship.logic;

/**
 * Specifies what a PC player should do when playing against the PC.
 */
public interface IPcPlayerBrain {
    /**
     * Makes move
     */
    void makeMove();
}
