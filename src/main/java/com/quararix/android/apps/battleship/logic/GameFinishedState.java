package com.quararix.android.apps.battleship.logic;

/**
 * Class describing the one state of Battleship game: game is finished
 *
 */
public class GameFinishedState extends BaseGameState {

    /**
     * Terminal state. Moves, incoming attacks, leave and surrender are ignored here, so late taps
     * or network events after the end raise no error. Shoot result, send result and start game are
     * not overridden and still throw.
     */
    public GameFinishedState(Game game) {
        super(game);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void makeAirstrike(int xPosition, int yPosition) {
        // Do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void makeMineShoot(int xPosition, int yPosition) {
        // Do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void makeShoot(int xPosition, int yPosition) {
        // Do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onOpponentLeaveGame() {
        // Do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceiveAirstrike(int x, int y) {
        // Do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceiveMineShoot(int x, int y) {
        // Do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceiveShoot(int xPosition, int yPosition) {
        // Do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void surrender() {
        // Do nothing
    }
}
