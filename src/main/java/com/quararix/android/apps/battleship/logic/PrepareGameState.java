/*
 * Decides who moves first when the game starts and switches to the matching turn state. The higher
 * score moves first; on a tie the iConfirm flag decides.
 */
package com.quararix.android.apps.battleship.logic;

import com.quararix.android.apps.battleship.R;

public class PrepareGameState extends BaseGameState {

    public PrepareGameState(Game game) {
        super(game);
    }

    @Override
    public void startGame(boolean iConfirm, int myScore, int opponentScore) {
        fireMessage(R.string.message_game_started);
        // E.g. scores 3 and 3 with iConfirm false give the opponent the first move.
        if (myScore == opponentScore) {
            if (iConfirm) {
                fireMessage(R.string.message_your_move);
                game.setState(game.myTurnGameState);
            } else {
                fireMessage(R.string.message_opponent_moves_first);
                game.setState(game.opponentTurnGameState);
            }
        } else if (myScore > opponentScore) {
            fireMessage(R.string.message_your_move);
            game.setState(game.myTurnGameState);
        } else {
            fireMessage(R.string.message_opponent_moves_first);
            game.setState(game.opponentTurnGameState);
        }
    }
}
