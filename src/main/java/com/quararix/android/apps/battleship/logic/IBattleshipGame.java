package com.quararix.android.apps.battleship.logic;

/**
 * Interface, describing method, that can be executed from the UI
 *
 */
public interface IBattleshipGame {
    /**
     * Performs an airstrike at the given position
     * @param xPosition
     * @param yPosition
     */
    void makeAirstrike(int xPosition, int yPosition);

    /**
     * Performs a mine shot at the given position
     * @param xPosition
     * @param yPosition
     */
    void makeMineShoot(int xPosition, int yPosition);

    /**
     * Standard shot
     *
     * @param xPosition
     * @param yPosition
     */
    void makeShoot(int xPosition, int yPosition);

    /**
     * Calls when opponent forfeit
     */
    void onOpponentLeaveGame();

    /**
     * Airstrike received at x, y
     * @param x
     * @param y
     */
    void onReceiveAirstrike(int x, int y);

    /**
     * Mine shot received at x, y
     * @param x
     * @param y
     */
    void onReceiveMineShoot(int x, int y);

    /**
     * Shoot was performed at xPosition, yPosition
     *
     * @param xPosition
     * @param yPosition
     */
    void onReceiveShoot(int xPosition, int yPosition);

    /**
     * Receives the result of a shot
     * @param shootResult
     */
    void onReceiveShootResult(ShootResult shootResult);

    /**
     * Sending a shot status in response to an opponent's shot
     */
    void sendShootResult();

    /**
     * Begins a new game
     * @param myTurn - if true, then the player begins first
     * @param myScores - scores of player
     * @param opponentScores - scores of opponent
     */
    void startGame(boolean myTurn, int myScores, int opponentScores);

    /**
     * Finish the game by surrender
     */
    void surrender();
}
