package com.quararix.android.apps.battleship.logic;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.R;
import com.quararix.android.apps.battleship.protocol.invokers.SurrenderMessageInvoker;
import com.quararix.android.apps.battleship.ui.view.battlefield.HitItem;
import com.quararix.android.apps.battleship.ui.view.battlefield.Item;
import com.quararix.android.apps.battleship.ui.view.battlefield.MissItem;

import java.util.List;

/**
 * Class describing the one state of Battleship game
 *
 */
public abstract class BaseGameState implements IBattleshipGame {

    /**
     * Shared owning game. States switch turns only through game.setState, passing one of the
     * game's own state instances.
     */
    protected Game game;

    public BaseGameState(Game game) {
        this.game = game;
    }

    /**
     * {@inheritDoc}
     */
    public void makeAirstrike(int xPosition, int yPosition) {
        // Default for every action is to throw, so a state accepts only the actions it overrides.
        // An action arriving in the wrong state fails loudly and leaves the board unchanged.
        throw new RuntimeException("Couldn't make Airstrike in this state");
    }

    /**
     * {@inheritDoc}
     */
    public void makeMineShoot(int xPosition, int yPosition) {
        throw new RuntimeException("Couldn't make Mine Shoot in this state");
    }

    /**
     * {@inheritDoc}
     */
    public void makeShoot(int xPosition, int yPosition) {
        throw new RuntimeException("Couldn't make shoot in this state");
    }

    /**
     * {@inheritDoc}
     */
    public void onOpponentLeaveGame() {
        // An opponent leaving counts as a win here. The cached score is raised by one and sent
        // before the link is dropped and the game moves to finished.
        fireMessage(R.string.message_opponent_surrender);
        int score = BattleShipApplication.getInstance().getSocialManager().getCachedScore();
        score++;
        BattleShipApplication.getInstance().getSocialManager().sendScore(score);
        fireMessage(R.string.message_score_updated);
        disconnect();
        game.setState(game.gameFinished);
    }

    /**
     * {@inheritDoc}
     */
    public void onReceiveAirstrike(int x, int y) {
        throw new RuntimeException("Couldn't receive Airstrike in this state");
    }

    /**
     * {@inheritDoc}
     */
    public void onReceiveMineShoot(int x, int y) {
        throw new RuntimeException("Couldn't receive Mine Shoot in this state");
    }

    /**
     * {@inheritDoc}
     */
    public void onReceiveShoot(int xPosition, int yPosition) {
        throw new RuntimeException("Couldn't receive shoot in this state");
    }

    /**
     * {@inheritDoc}
     */
    public void onReceiveShootResult(ShootResult shootResult) {
        throw new RuntimeException("Couldn't receive shoot result in this state");
    }

    /**
     * {@inheritDoc}
     */
    public void sendShootResult() {
        throw new RuntimeException("Couldn't send shoot result in this state");
    }

    /**
     * {@inheritDoc}
     */
    public void startGame(boolean myTurn, int myScore, int opponentScore) {
        throw new RuntimeException("Couldn't start game in this state");
    }

    /**
     * {@inheritDoc}
     */
    public void surrender() {
        // The surrender notice is sent before disconnect, because disconnect clears the stored
        // player address that the invoker reads.
        fireMessage(R.string.message_player_surrender);
        String address = BattleShipApplication.getInstance().getSettings().getPlayerAddress();
        new SurrenderMessageInvoker().sendMessage(address);
        disconnect();
        game.setState(game.gameFinished);
    }

    /**
     * Disconnects from the opponent
     */
    protected void disconnect() {
        // Read the address before clearing it. After this method the settings hold null until a
        // new opponent address is set.
        String address = BattleShipApplication.getInstance().getSettings().getPlayerAddress();
        BattleShipApplication.getInstance().getServer().disconnect(address);
        BattleShipApplication.getInstance().getSettings().setPlayerAddress(null);
    }

    /**
     * Fire message to interface
     *
     * @param stringId - string id in string resource
     * @param objects - parameters for message
     */
    protected void fireMessage(int stringId, Object... objects) {
        game.fireMessage(stringId, objects);
    }

    /**
     * Gets the field letter for the given index
     *
     * @param number - given number
     *
     * @return letter from the letter resource array at the 'number' position
     */
    protected String getFieldLetter(int number) {
        // number is a zero-based row index; outside the resource array's length this throws
        // ArrayIndexOutOfBoundsException.
        return game.context.getResources().getStringArray(R.array.message_letter)[number];
    }

    /**
     * Marks the one-cell ring around the item as misses in the given shot lists so those cells
     * count as already shot, skipping cells that already hold a shot. Coordinates can reach -1 or
     * pass the board edge, and nothing here clamps them.
     */
    protected void markAreaAroundItem(Item item, List<MissItem> missShots, List<HitItem> hitShots) {
        for (int i = item.getStart().x - 1; i <= item.getEnd().x + 1; i++) {
            for (int j = item.getStart().y - 1; j <= item.getEnd().y + 1; j++) {
                MissItem missShot = game.detectItem(i, j, missShots);
                HitItem hitShot = game.detectItem(i, j, hitShots);
                if (missShot == null && hitShot == null) {
                    missShots.add(new MissItem(i, j));
                }
            }
        }
    }
}
