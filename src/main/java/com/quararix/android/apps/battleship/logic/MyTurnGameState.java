/*
 * Resolves the local player's shots and airstrikes against the opponent ships and mines held by
 * the shared Game, recording each result in the game's own hit and miss lists. The outcome is
 * worked out locally first, the turn is then passed or kept through game.setState, and only
 * afterwards is the move sent to the opponent address stored in settings. Sinking is checked with
 * Game.isShipSunk, and the player wins once the sunk opponent ships match the placed ones in
 * number.
 */
package com.quararix.android.apps.battleship.logic;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.R;
import com.quararix.android.apps.battleship.protocol.invokers.AirstrikeMessageInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.ShootMessageInvoker;
import com.quararix.android.apps.battleship.ui.view.battlefield.HitItem;
import com.quararix.android.apps.battleship.ui.view.battlefield.Item;
import com.quararix.android.apps.battleship.ui.view.battlefield.MineItem;
import com.quararix.android.apps.battleship.ui.view.battlefield.MissItem;
import com.quararix.android.apps.battleship.ui.view.battlefield.ShipItem;

/**
 * Class describing the one state of Battleship game: player's turn
 *
 */
public class MyTurnGameState extends BaseGameState {

    public MyTurnGameState(Game game) {
        super(game);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void makeAirstrike(int x, int y) {
        // The row letter comes from y and the column number from x+1, so a strike at x=0, y=2 is
        // announced with the third letter and "1".
        fireMessage(R.string.airstrike_shoot, getFieldLetter(y), "" + (x+1));
        boolean isMiss = true;
        // Each cell of the 3x3 block centred on (x, y) is resolved in turn; nothing clamps the
        // edges, so a strike at x=0 also probes column -1.
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                int xPosition = x + i, yPosition = y + j;
                MissItem missShoot = game.detectItem(xPosition, yPosition, game.myMissShots);
                HitItem hitShoot= game.detectItem(xPosition, yPosition, game.myHitShots);
                ShipItem ship = game.detectItem(xPosition, yPosition, game.opponentShips);
                MineItem mine = game.detectItem(xPosition, yPosition, game.opponentMines);
                // An empty cell, or one already shot, is recorded as a miss, so striking over an
                // earlier hit adds a MissItem on that cell rather than a second hit.
                if ((ship == null && mine == null) ||
                    missShoot != null ||
                    hitShoot != null) {
                    game.myMissShots.add(new MissItem(xPosition, yPosition));
                } else {
                    // One cell holding a ship or a mine is enough to make the whole strike count
                    // as a hit.
                    isMiss = false;
                    game.myHitShots.add(new HitItem(xPosition, yPosition));
                    if (ship != null) {
                        if (game.isShipSunk(ship, game.myHitShots)) {
                            fireMessage(R.string.message_hit_destroyer);
                            game.opponentSunkShips.add(ship);
                            // When this wins the game, the loop still runs over the remaining
                            // cells of the block.
                            if (game.opponentSunkShips.size() == game.opponentShips.size()) {
                                fireMessage(R.string.message_you_win);
                                increaseScoreIfWin();
                                game.setState(game.gameFinished);
                            } else {
                                markAreaAroundShip(ship);
                            }
                        } else {
                            fireMessage(R.string.message_hit);
                        }
                    }

                    if (mine != null) {
                        if (game.isShipSunk(mine, game.myHitShots)) {
                            fireMessage(R.string.message_mine_hit);
                            game.opponentSunkMines.add(mine);
                            markAreaAroundShip(mine);
                        } else {
                            fireMessage(R.string.message_hit);
                        }
                    }
                }
            }
        }
        // If every one of the nine cells missed, the turn passes; otherwise it stays with the
        // player. The finished check keeps a win from being overwritten by either branch.
        if (isMiss) {
            if (game.getState() != game.gameFinished) {
                fireMessage(R.string.message_miss);
                fireMessage(R.string.message_opponent_move);
                game.setState(game.opponentTurnGameState);
            }
        } else {
            if (game.getState() != game.gameFinished) {
                fireMessage(R.string.message_your_move);
                game.setState(this);
            }
        }
        // The strike is sent even after a win, and only after the local state has changed.
        AirstrikeMessageInvoker shoot = new AirstrikeMessageInvoker();
        shoot.send(BattleShipApplication.getInstance().getSettings().getPlayerAddress(), x, y);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void makeShoot(int xPosition, int yPosition) {
        fireMessage(R.string.message_shoot, getFieldLetter(yPosition), "" + (xPosition+1));
        boolean performShootMessage = true;
        MissItem missShoot = game.detectItem(xPosition, yPosition, game.myMissShots);
        HitItem hitShoot = game.detectItem(xPosition, yPosition, game.myHitShots);
        ShipItem ship = game.detectItem(xPosition, yPosition, game.opponentShips);
        MineItem mine = game.detectItem(xPosition, yPosition, game.opponentMines);
        // A repeated cell keeps the turn and sends nothing to the opponent.
        if (missShoot != null || hitShoot != null) {
            fireMessage(R.string.message_repeated_move);
            game.setState(this);
            performShootMessage = false;
        } else {
            // Both earlier lookups are null here, so this branch is taken only when the cell holds
            // neither ship nor mine.
            if ((ship == null && mine == null) ||
                missShoot != null ||
                hitShoot != null) {
                fireMessage(R.string.message_miss);
                fireMessage(R.string.message_opponent_move);
                game.myMissShots.add(new MissItem(xPosition, yPosition));
                game.setState(game.opponentTurnGameState);
            } else {
                // The hit is recorded before the sink check so the current cell counts: a two-cell
                // ship with one cell already hit sinks on this shot.
                game.myHitShots.add(new HitItem(xPosition, yPosition));
                if (ship != null) {
                    if (game.isShipSunk(ship, game.myHitShots)) {
                        fireMessage(R.string.message_hit_destroyer);
                        game.opponentSunkShips.add(ship);
                        // With ten placed ships, the tenth sunk ship ends the game here.
                        if (game.opponentSunkShips.size() == game.opponentShips.size()) {
                            fireMessage(R.string.message_you_win);
                            increaseScoreIfWin();
                            game.setState(game.gameFinished);
                        } else {
                            fireMessage(R.string.message_your_move);
                            markAreaAroundShip(ship);
                            game.setState(this);
                        }
                    } else {
                        fireMessage(R.string.message_hit);
                        fireMessage(R.string.message_your_move);
                        game.setState(this);
                    }
                }

                // A cell can hold both a ship and a mine. The mine branch runs after the ship
                // branch, so its setState is the final one unless the ship won the game.
                // Detonating a mine passes the turn.
                if (mine != null) {
                    if (game.isShipSunk(mine, game.myHitShots)) {
                        fireMessage(R.string.message_mine_detonate);
                        game.opponentSunkMines.add(mine);
                        if (game.getState() != game.gameFinished) {
                            game.setState(game.opponentTurnGameState);
                        }
                        markAreaAroundShip(mine);
                    } else {
                        fireMessage(R.string.message_hit);
                        fireMessage(R.string.message_your_move);
                        game.setState(this);
                    }
                }
            }
        }
        // False only for a repeated cell; every fresh shot is sent after local resolution.
        if (performShootMessage) {
            sendShootToOpponent(xPosition, yPosition);
        }
    }

    /**
     * Games against the PC change no score; otherwise the cached score plus one is sent.
     */
    private void increaseScoreIfWin() {
        if (!game.isGameWithPC()) {
            int score = BattleShipApplication.getInstance().getSocialManager().getCachedScore();
            score++;
            BattleShipApplication.getInstance().getSocialManager().sendScore(score);
            fireMessage(R.string.message_score_updated);
        }
    }

    /**
     * The ring is added to the player's own shot lists, so later shots there are reported as
     * repeated moves.
     */
    private void markAreaAroundShip(Item ship) {
        markAreaAroundItem(ship, game.myMissShots, game.myHitShots);
    }

    /**
     * Send message to opponent, that this player perform shoot at (xPosition, yPosition)
     *
     * @param xPosition
     * @param yPosition
     */
    private void sendShootToOpponent(int xPosition, int yPosition) {
        ShootMessageInvoker shoot = new ShootMessageInvoker();
        shoot.send(BattleShipApplication.getInstance().getSettings().getPlayerAddress(), xPosition, yPosition);
    }
}
