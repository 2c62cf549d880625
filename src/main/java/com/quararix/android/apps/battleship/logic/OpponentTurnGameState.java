/*
 * Handles the local side while the opponent shoots: incoming single shots and 3x3 airstrikes are
 * checked against own ships and mines, recorded as opponent hits or misses, and the game state is
 * switched. A hit on a ship keeps the opponent on turn, and a miss hands the turn over. Sinking
 * one of one's own mines also hands the turn over and then fires an automatic shot at an opponent
 * ship cell not yet shot, found first by random picks and then by a full scan. The make* overrides
 * do nothing in this state.
 */
package com.quararix.android.apps.battleship.logic;

import com.quararix.android.apps.battleship.R;
import com.quararix.android.apps.battleship.ui.view.battlefield.HitItem;
import com.quararix.android.apps.battleship.ui.view.battlefield.Item;
import com.quararix.android.apps.battleship.ui.view.battlefield.MineItem;
import com.quararix.android.apps.battleship.ui.view.battlefield.MissItem;
import com.quararix.android.apps.battleship.ui.view.battlefield.ShipItem;

public class OpponentTurnGameState extends BaseGameState {
    /**
     * Board edge length; shootEliveShipForce scans x and y over 0..9 with it.
     */
    private static final int FIELD_SIZE = 10;

    public OpponentTurnGameState(Game game) {
        super(game);
    }

    @Override
    public void onReceiveShoot(final int xPosition, final int yPosition) {
        // The row letter comes from y and the column is shown 1-based, so a shot at x = 4 is
        // announced as "5".
        fireMessage(R.string.message_shoot, getFieldLetter(yPosition), String.valueOf(xPosition + 1));
        // A cell can hold both a mine and a ship, so both are looked up and both branches below
        // can run for one shot.
        MineItem mine = game.detectItem(xPosition, yPosition, game.myMines);
        ShipItem item = game.detectItem(xPosition, yPosition, game.myShips);
        if (item == null && mine == null) {
            fireMessage(R.string.message_miss);
            fireMessage(R.string.message_your_move);
            game.opponentMissShots.add(new MissItem(xPosition, yPosition));
            game.setState(game.myTurnGameState);
        } else {
            // The hit is stored before isShipSunk runs, so the cell just struck counts toward
            // sinking.
            game.opponentHitShots.add(new HitItem(xPosition, yPosition));
            if (item != null) {
                boolean issunk = game.isShipSunk(item, game.opponentHitShots);
                if (issunk) {
                    fireMessage(R.string.message_hit_destroyer);
                    game.mySunkShips.add(item);
                    markAreaAroundShip(item);
                    // The game is lost only when the sunk count reaches the number of own ships,
                    // e.g. 10 of 10.
                    if (game.myShips.size() == game.mySunkShips.size()) {
                        fireMessage(R.string.message_you_lose);
                        disconnect();
                        game.setState(game.gameFinished);
                    } else {
                        fireMessage(R.string.message_opponent_move);
                        // Setting the same state again keeps the opponent on turn after a sinking
                        // hit.
                        game.setState(game.opponentTurnGameState);
                    }
                } else {
                    fireMessage(R.string.message_hit);
                    fireMessage(R.string.message_opponent_move);
                    game.setState(game.opponentTurnGameState);
                }
            }
            // A mine uses the same sinking test as a ship: it counts as gone once its cells are
            // all in opponentHitShots.
            if (mine != null) {
                boolean issunk = game.isShipSunk(mine, game.opponentHitShots);
                if (issunk) {
                    game.mySunkMines.add(mine);
                    markAreaAroundShip(mine);
                    fireMessage(R.string.message_mine_detonate);
                    // The state is set first. The automatic shot is only posted to the handler and
                    // runs later. A game that the ship on this cell lost stays finished.
                    if (game.getState() != game.gameFinished) {
                        game.setState(game.myTurnGameState);
                        // Only queues a shot on the handler; it runs later, with myTurnGameState
                        // already current.
                        shootEliveShip();
                    }
                }
            }
        }
    }


    @Override
    public void onReceiveAirstrike(final int xPosition, int yPosition) {
        fireMessage(R.string.airstrike_shoot, getFieldLetter(yPosition), String.valueOf(xPosition + 1));
        // Stays true unless at least one newly struck cell in the 3x3 block holds a ship or a
        // mine.
        boolean isMiss = true;
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                int tmpX = xPosition + x;
                int tmpY = yPosition + y;
                ShipItem ship = game.detectItem(tmpX, tmpY, game.myShips);
                MineItem mine = game.detectItem(tmpX, tmpY, game.myMines);
                MissItem miss = game.detectItem(tmpX, tmpY, game.opponentMissShots);
                HitItem hit = game.detectItem(tmpX, tmpY, game.opponentHitShots);
                // Cells shot before are skipped, so a repeated airstrike neither records a hit
                // twice nor announces it again.
                if (miss != null || hit != null) continue;
                if (ship == null && mine == null) {
                    game.opponentMissShots.add(new MissItem(tmpX, tmpY));
                } else {
                    isMiss = false;
                    game.opponentHitShots.add(new HitItem(tmpX, tmpY));
                    if (ship != null) {
                        boolean issunk = game.isShipSunk(ship, game.opponentHitShots);
                        if (issunk) {
                            fireMessage(R.string.message_hit_destroyer);
                            game.mySunkShips.add(ship);
                            markAreaAroundShip(ship);
                            // The loss check runs inside the loop and the remaining cells are
                            // still processed, which is why the state changes below test for
                            // gameFinished.
                            if (game.myShips.size() == game.mySunkShips.size()) {
                                fireMessage(R.string.message_you_lose);
                                disconnect();
                                game.setState(game.gameFinished);
                            }
                        } else {
                            fireMessage(R.string.message_hit);
                        }
                    }
                    // Unlike a single shot, a mine struck by an airstrike is only recorded and
                    // marked; no automatic return shot is fired.
                    if (mine != null) {
                        fireMessage(R.string.message_mine_hit);
                        boolean issunk = game.isShipSunk(mine, game.opponentHitShots);
                        if (issunk) {
                            game.mySunkMines.add(mine);
                            markAreaAroundShip(mine);
                        }
                    }
                }
            }
        }
        // The turn passes only if no new cell was a hit, e.g. all nine cells were empty or already
        // shot.
        if (isMiss) {
            fireMessage(R.string.message_your_move);
            if (game.getState() != game.gameFinished)
                game.setState(game.myTurnGameState);
        } else {
            // Any new hit keeps the opponent on turn, unless the game has just been lost.
            if (game.getState() != game.gameFinished)
                game.setState(OpponentTurnGameState.this);
        }
    }

    /**
     * Passes the opponent's shot lists to the base helper, so cells it marks around the item are
     * stored as shots made against this player.
     */
    private void markAreaAroundShip(Item item) {
        markAreaAroundItem(item, game.opponentMissShots, game.opponentHitShots);
    }

    /**
     * The random search runs first and the full scan is the fallback; if neither finds a cell, no
     * shot is posted.
     */
    public void shootEliveShip() {
        if (shootEliveShipRandom()) return;
        shootEliveShipForce();
    }

    /**
     * Scans column by column, x outer and y inner, and stops at the first cell tryShootCorrect
     * accepts.
     */
    public boolean shootEliveShipForce() {
        for (int x = 0; x < FIELD_SIZE; x++) {
            for (int y = 0; y < FIELD_SIZE; y++) {
                if (tryShootCorrect(x, y))
                    return true;
            }
        }
        return false;
    }

    /**
     * Makes 100 random picks that may repeat, so it can fail even while target cells remain;
     * shootEliveShip then falls back to the scan.
     */
    public boolean shootEliveShipRandom() {
        boolean hitShooted = false;
        for (int i = 0; i < FIELD_SIZE * FIELD_SIZE; i++) {
            int x = (int) (Math.random() * FIELD_SIZE);
            int y = (int) (Math.random() * FIELD_SIZE);
            if (!tryShootCorrect(x, y))
                continue;
            hitShooted = true;
            break;
        }
        return hitShooted;
    }

    /**
     * Accepts only a cell holding an opponent ship that this player has neither hit nor missed. It
     * returns true as soon as the shot is posted, before game.makeShoot runs.
     */
    public boolean tryShootCorrect(final int x, final int y) {
        boolean result = false;
        HitItem hit = game.detectItem(x, y, game.myHitShots);
        MissItem miss = game.detectItem(x, y, game.myMissShots);
        ShipItem ship = game.detectItem(x, y, game.opponentShips);
        if (hit != null || miss != null || ship == null)
            return result;
        result = true;
        game.getHandler().post(new Runnable() {
            public void run() {
                game.makeShoot(x, y);
            }
        });

        return result;
    }

    /**
     * These three overrides are empty, so shot requests reaching this state have no effect.
     */
    @Override
    public void makeAirstrike(int xPosition, int yPosition) {
    }

    @Override
    public void makeShoot(int xPosition, int yPosition) {
    }

    @Override
    public void makeMineShoot(int xPosition, int yPosition) {
    }
}
