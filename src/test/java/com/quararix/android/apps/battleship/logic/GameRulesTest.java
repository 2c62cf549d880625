/*
 * Checks Game's rules on a fixed board and records every message the game reports to its listener.
 * setUp gives me a ship at (0,0)-(0,1) and one at (5,5), and gives the opponent ships at
 * (2,2)-(4,2) and (8,8) plus a mine at (0,9). Each test starts the game, drives it with makeShoot,
 * makeAirstrike and the onReceive calls, and reads the outcome from the game's shot lists, sunk
 * lists and current state. The stored player address is set to "pc" first, and one test checks
 * that a loss clears it.
 */
package com.quararix.android.apps.battleship.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.Screens;
import com.quararix.android.apps.battleship.ui.view.battlefield.HitItem;
import com.quararix.android.apps.battleship.ui.view.battlefield.Item;
import com.quararix.android.apps.battleship.ui.view.battlefield.MineItem;
import com.quararix.android.apps.battleship.ui.view.battlefield.ShipItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the battle rests on: who starts, turns, sinking and the ring around a sunk ship, mines,
 * airstrikes, radar and the computer's choice of cell.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    private Game game;
    /**
     * The listener appends to this in order, and tests read the latest entries.
     */
    private final List<String> messages = new ArrayList<String>();
    private final List<Game.GameState> states = new ArrayList<Game.GameState>();

    /**
     * Both ends are inclusive: ship(2, 2, 4, 2) needs hits at (2,2), (3,2) and (4,2), and equal
     * ends make a one-cell ship.
     */
    private static ShipItem ship(int x1, int y1, int x2, int y2) {
        return new ShipItem(new Point(x1, y1), new Point(x2, y2));
    }

    @Before
    public void setUp() {
        // Setting an address here lets the loss test see it cleared.
        BattleShipApplication.getInstance().getSettings().setPlayerAddress("pc");
        game = new Game(BattleShipApplication.getInstance(), new Handler(Looper.getMainLooper()));
        game.setListener(new GameListener() {
            public void onMessageFired(String message) {
                messages.add(message);
            }

            public void onStateChanged(Game.GameState state) {
                states.add(state);
            }

            public void onGameCanceledByTimeout(boolean isRemote) {
            }
        });
        List<Item> mine = Arrays.<Item>asList(ship(0, 0, 0, 1), ship(5, 5, 5, 5));
        List<Item> opponent = Arrays.<Item>asList(ship(2, 2, 4, 2), ship(8, 8, 8, 8), new MineItem(new Point(0, 9)));
        game.arrangeItems(mine, opponent);
    }

    @Test
    public void theHigherScoreMovesFirstAndOnEqualScoresTheOneWhoAccepted() {
        game.startGame(false, 5, 3);
        assertSame(game.myTurnGameState, game.getState());

        Game other = new Game(BattleShipApplication.getInstance(), new Handler(Looper.getMainLooper()));
        other.startGame(true, 1, 3);
        assertSame(other.opponentTurnGameState, other.getState());

        Game equal = new Game(BattleShipApplication.getInstance(), new Handler(Looper.getMainLooper()));
        equal.startGame(true, 3, 3);
        // With equal scores of 3, the side that accepted starts.
        assertSame(equal.myTurnGameState, equal.getState());
    }

    @Test
    public void aHitKeepsTheTurnAMissPassesItAndASunkShipGetsItsRingMarked() {
        game.startGame(true, 0, 0);
        game.makeShoot(2, 2);
        assertSame(game.myTurnGameState, game.getState());
        // A hit keeps my turn. "Hit" is the second-last message, so at least one more message
        // follows a hit.
        assertEquals("Hit", messages.get(messages.size() - 2));
        game.makeShoot(3, 2);
        game.makeShoot(4, 2);
        // Hitting (3,2) and (4,2) sinks the three-cell ship.
        assertEquals(1, game.getSunkOpponentShips().size());
        assertNotNull(game.detectItem(1, 1, game.getMyMissShots()));
        // Every cell around a sunk ship is marked as my miss, corners included, as (1,1) and (5,3)
        // show, but no cell of the ship is.
        assertNotNull(game.detectItem(5, 3, game.getMyMissShots()));
        assertNull(game.detectItem(3, 2, game.getMyMissShots()));

        int shots = game.getMyMissShots().size();
        game.makeShoot(1, 1);
        assertTrue(messages.contains("This cell was already shot"));
        // Shooting a marked ring cell is refused with a message: no miss is added and my turn
        // stays.
        assertEquals(shots, game.getMyMissShots().size());
        assertSame(game.myTurnGameState, game.getState());

        game.makeShoot(6, 6);
        // (6,6) is empty, so the miss passes the turn.
        assertSame(game.opponentTurnGameState, game.getState());
        // shots made out of turn are ignored
        game.makeShoot(8, 8);
        // (8,8) would sink the one-cell ship, but it is out of turn, so the sunk count stays at 1.
        assertTrue(game.getSunkOpponentShips().size() == 1);
    }

    @Test
    public void theOpponentSinkingMyShipMarksItsRingAndSinkingAllOfThemLoses() {
        game.startGame(false, 0, 0);
        game.onReceiveShoot(0, 0);
        // The opponent's hit at (0,0) keeps their turn.
        assertSame(game.opponentTurnGameState, game.getState());
        game.onReceiveShoot(0, 1);
        assertEquals(1, game.getMySunkShips().size());
        // (0,1) sinks my two-cell ship, and its ring, for example (1,2) and (1,0), becomes the
        // opponent's misses.
        assertNotNull(game.detectItem(1, 2, game.getOpponentMissShots()));
        assertNotNull(game.detectItem(1, 0, game.getOpponentMissShots()));

        game.onReceiveShoot(5, 5);
        assertSame(game.gameFinished, game.getState());
        assertEquals("You lose", messages.get(messages.size() - 1));
        // (5,5) sinks my last ship: the game ends with "You lose" as the latest message, and the
        // stored opponent address is cleared.
        assertNull(BattleShipApplication.getInstance().getSettings().getPlayerAddress());
    }

    @Test
    public void sinkingAllOpponentShipsWinsWithoutScoreAgainstTheComputer() {
        game.enableGameWithPC(new PcPlayerBrainLvl1(game));
        int score = BattleShipApplication.getInstance().getSocialManager().getCachedScore();
        game.startGame(true, 0, 0);
        // (8,8) sinks the one-cell ship, and the three shots after it sink the long one.
        game.makeShoot(8, 8);
        game.makeShoot(2, 2);
        game.makeShoot(3, 2);
        game.makeShoot(4, 2);
        assertSame(game.gameFinished, game.getState());
        assertEquals("You win", messages.get(messages.size() - 1));
        assertFalse(messages.contains("Score updated"));
        // Against the computer a win fires no "Score updated" message and leaves the cached score
        // as it was.
        assertEquals(score, BattleShipApplication.getInstance().getSocialManager().getCachedScore());
    }

    @Test
    public void shootingTheOpponentsMineDetonatesItAndPassesTheTurn() {
        game.startGame(true, 0, 0);
        // (0,9) holds the opponent's mine: hitting it detonates it, passes the turn and counts it
        // as sunk.
        game.makeShoot(0, 9);
        assertTrue(messages.contains("A mine detonated"));
        assertSame(game.opponentTurnGameState, game.getState());
        assertEquals(1, game.getOpponentSunkMines().size());
    }

    @Test
    public void aMineUnderTheLastShipLeavesTheGameFinished() {
        Game won = new Game(BattleShipApplication.getInstance(), new Handler(Looper.getMainLooper()));
        won.arrangeItems(Arrays.<Item>asList(ship(0, 0, 0, 0)),
                Arrays.<Item>asList(ship(8, 8, 8, 8), new MineItem(new Point(8, 8))));
        won.startGame(true, 0, 0);
        won.makeShoot(8, 8);
        // Even with the mine there, sinking the last ship leaves the game finished.
        assertSame(won.gameFinished, won.getState());

        // With the mine count set to 1, my mine shares (0,0) with my only ship.
        BattleShipApplication.getInstance().getSettings().setMinesCount(1);
        Game lost = new Game(BattleShipApplication.getInstance(), new Handler(Looper.getMainLooper()));
        lost.arrangeItems(Arrays.<Item>asList(ship(0, 0, 0, 0), new MineItem(new Point(0, 0))),
                Arrays.<Item>asList(ship(8, 8, 8, 8)));
        lost.startGame(false, 0, 0);
        lost.onReceiveShoot(0, 0);
        Screens.idle(10);
        // The opponent's shot there still leaves the game finished after the main looper idles.
        assertSame(lost.gameFinished, lost.getState());
        // no automatic shot after the loss
        assertTrue(lost.getMyHitShots().isEmpty());
    }

    @Test
    public void anAirstrikeCoversTheThreeByThreeBlockEachWay() {
        game.startGame(true, 0, 0);
        game.makeAirstrike(3, 3);
        for (int x = 2; x <= 4; x++) {
            for (int y = 2; y <= 4; y++) {
                assertTrue(game.detectItem(x, y, game.getMyHitShots()) != null
                        || game.detectItem(x, y, game.getMyMissShots()) != null);
            }
        }
        // The 3x3 block around (3,3) covers all three cells of the ship at (2,2)-(4,2), which
        // sinks.
        assertEquals(1, game.getSunkOpponentShips().size());
        // The strike hit, so my turn stays.
        assertSame(game.myTurnGameState, game.getState());
        // (9,9) is empty, and this miss hands the turn to the opponent for the strike below.
        game.makeShoot(9, 9);

        game.onReceiveAirstrike(5, 6);
        Screens.idle(10);
        assertNotNull(game.detectItem(5, 5, game.getOpponentHitShots()));
        for (int x = 4; x <= 6; x++) {
            for (int y = 5; y <= 7; y++) {
                assertTrue(game.detectItem(x, y, game.getOpponentHitShots()) != null
                        || game.detectItem(x, y, game.getOpponentMissShots()) != null);
            }
        }
        // The opponent's strike at (5,6) covers (4,5) to (6,7), so it hits my ship at (5,5). (3,5)
        // is outside both the block and that ship's ring, so it stays unmarked.
        assertNull(game.detectItem(3, 5, game.getOpponentMissShots()));
        // Their strike hit, so their turn stays.
        assertSame(game.opponentTurnGameState, game.getState());
    }

    @Test
    public void radarShowsUnshotShipCellsAsHits() {
        game.startGame(true, 0, 0);
        game.makeShoot(2, 2);
        List<Item> items = RadarLogic.getItems(0, 0, game);
        // The radar centred at (0,0) returns 441 items.
        assertEquals(441, items.size());
        int hits = 0;
        for (Item item : items) {
            if (item instanceof HitItem) {
                hits++;
                assertNull(game.detectItem(item.getStart().x, item.getStart().y, game.getMyHitShots()));
            }
        }
        // four ship cells and the mine, less the one already hit
        assertEquals(4, hits);
    }

    @Test
    public void theComputerShootsNextToAHitThatHasNotSunkAShip() {
        game.startGame(false, 0, 0);
        game.onReceiveShoot(0, 0);
        PcPlayerBrainLvl1 brain = new PcPlayerBrainLvl1(game);
        // (0,0) is hit, but its ship (0,0)-(0,1) still stands, so the brain aims at a neighbour;
        // the branch below tells which one it chose.
        brain.makeMove();
        // one of the two cells next to (0,0): (0,1) sinks the ship, (1,0) misses
        if (game.getOpponentHitShots().size() == 2) {
            assertEquals(new Point(0, 1), game.getOpponentHitShots().get(1).getStart());
            assertEquals(1, game.getMySunkShips().size());
        } else {
            assertEquals(new Point(1, 0), game.getOpponentMissShots().get(0).getStart());
            assertEquals(1, game.getOpponentMissShots().size());
        }
    }
}
