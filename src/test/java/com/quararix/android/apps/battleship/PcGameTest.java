/*
 * Plays whole battles against the computer through the real screens under Robolectric, then checks
 * the history list, the game state and the settings. Every test begins with startBattle, which
 * goes from the players screen through the random arrangement to the battle. Moves alternate
 * between tapping cells on the opponent's field and waitForMyTurn, which advances the main
 * looper's clock until the turn comes back or the game ends. All state is read from the
 * application's single Game and BattleShipSettings objects, so the checks see exactly what the
 * activities changed.
 */
package com.quararix.android.apps.battleship;

import static com.quararix.android.apps.battleship.Screens.history;
import static com.quararix.android.apps.battleship.Screens.idle;
import static com.quararix.android.apps.battleship.Screens.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ToggleButton;

import com.quararix.android.apps.battleship.logic.Game;
import com.quararix.android.apps.battleship.logic.GameFinishedState;
import com.quararix.android.apps.battleship.logic.MyTurnGameState;
import com.quararix.android.apps.battleship.settings.BattleShipSettings;
import com.quararix.android.apps.battleship.ui.arrangement.ShipsArrangementActivity;
import com.quararix.android.apps.battleship.ui.battle.BattleActivity;
import com.quararix.android.apps.battleship.ui.battle.SurrenderDialog;
import com.quararix.android.apps.battleship.ui.players.PlayersSearchActivity;
import com.quararix.android.apps.battleship.ui.view.battlefield.Item;
import com.quararix.android.apps.battleship.ui.view.battlefield.ShipItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The game against the computer, driven from the players screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PcGameTest {

    private BattleShipSettings settings() {
        return BattleShipApplication.getInstance().getSettings();
    }

    private Game game() {
        return BattleShipApplication.getInstance().getGame();
    }

    /** Players screen, play on the computer row, random field, Ready: the battle. */
    private BattleActivity startBattle() {
        // Each screen is built from the intent its predecessor started, so the order matters: the
        // computer row's play button must be clicked before the arrangement can be opened, and
        // Ready must be pressed before the battle intent exists.
        PlayersSearchActivity players = Screens.openPlayersScreen();
        Screens.playerRow(players, "Computer").findViewById(R.id.play).performClick();
        ShipsArrangementActivity arrangement = openStarted(players, ShipsArrangementActivity.class);
        arrangement.findViewById(R.id.auto_build).performClick();
        arrangement.findViewById(R.id.ready).performClick();
        // Ready must close the arrangement screen itself, not just start the battle on top of it.
        assertTrue(arrangement.isFinishing());
        return openStarted(arrangement, BattleActivity.class);
    }

    private void waitForMyTurn() {
        // Each pass idles the main looper for 1000 ms, so the wait is capped at 200 simulated
        // seconds. It stops early on my turn or at the end of the game, so the loops below never
        // spin on a finished game.
        for (int i = 0; i < 200 && !(game().getState() instanceof MyTurnGameState)
                && !(game().getState() instanceof GameFinishedState); i++) {
            idle(1000);
        }
    }

    /**
     * A cell counts as shot when it is in either my hit list or my miss list, which also covers
     * cells marked around a sunk ship.
     */
    private boolean isShot(int x, int y) {
        return game().detectItem(x, y, game().getMyHitShots()) != null
                || game().detectItem(x, y, game().getMyMissShots()) != null;
    }

    /**
     * Scans column by column, x first and then y, and returns the first unshot cell whose ship
     * presence equals withShip. For example, withShip false on a fresh field gives (0,0) unless a
     * ship lies there. It returns null when no such cell is left.
     */
    private Point freeCell(boolean withShip) {
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                boolean ship = game().detectItem(x, y, game().getOpponentShips()) != null;
                if (ship == withShip && !isShot(x, y)) {
                    return new Point(x, y);
                }
            }
        }
        return null;
    }

    private void shoot(BattleActivity battle, Point cell) {
        // The 10 ms idle lets the main looper handle the tap and any messages it posts before the
        // caller checks the state.
        Gestures.tapCell(battle.findViewById(R.id.opponentField), cell.x, cell.y);
        idle(10);
    }

    private static void sleep(long millis) {
        try {
            // Wraps the interruption in an AssertionError so the tests need no throws clause.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void wholeGameToAWinThenPlayAgain() {
        BattleActivity battle = startBattle();
        // While the battle runs, the settings hold "pc" as the player address. The check at the
        // end of the game expects it to be cleared.
        assertEquals("pc", settings().getPlayerAddress());
        waitForMyTurn();

        // a miss hands the move to the computer, which answers about a second later
        shoot(battle, freeCell(false));
        assertTrue(history(battle).contains("Miss"));
        // Totals the computer's shots on my field. With 900 ms idled there is no change, and after
        // 200 ms more (1100 ms in all) the total has grown, which pins the answer between those
        // two times.
        int before = game().getOpponentHitShots().size() + game().getOpponentMissShots().size();
        idle(900);
        assertEquals(before, game().getOpponentHitShots().size() + game().getOpponentMissShots().size());
        idle(200);
        assertTrue(game().getOpponentHitShots().size() + game().getOpponentMissShots().size() > before);

        // taps on the opponent's field count only on my turn
        if (!(game().getState() instanceof MyTurnGameState)) {
            int shots = game().getMyMissShots().size();
            shoot(battle, freeCell(false));
            assertEquals(shots, game().getMyMissShots().size());
        }

        while (!(game().getState() instanceof GameFinishedState)) {
            waitForMyTurn();
            if (game().getState() instanceof MyTurnGameState) {
                shoot(battle, freeCell(true));
            }
        }
        List<String> messages = history(battle);
        assertTrue(messages.contains("Ship sunk"));
        assertEquals("You win", messages.get(messages.size() - 1));
        assertEquals(game().getOpponentShips().size(), game().getSunkOpponentShips().size());
        // the cells around a sunk ship are marked as shot
        ShipItem sunk = game().getSunkOpponentShips().get(0);
        // Takes the cell diagonally before the ship's start, clamped to 0. A ship starting at
        // (3,4) gives (2,3); a ship at (0,0) gives (0,0) itself, and that case is skipped because
        // it is the ship's own cell.
        Point around = new Point(Math.max(0, sunk.getStart().x - 1), Math.max(0, sunk.getStart().y - 1));
        if (!around.equals(sunk.getStart())) {
            assertTrue(isShot(around.x, around.y));
        }
        // Finishing the game clears the stored player address. Play again still targets the
        // computer, because it carries "pc" in the KEY_ADDRESS extra.
        assertNull(settings().getPlayerAddress());

        View playAgain = battle.findViewById(R.id.playAgain);
        assertEquals(View.VISIBLE, playAgain.getVisibility());
        playAgain.performClick();
        Intent next = shadowOf(battle).getNextStartedActivity();
        assertEquals(ShipsArrangementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pc", next.getStringExtra("KEY_ADDRESS"));
        assertTrue(battle.isFinishing());
    }

    @Test
    public void losingEveryShipSaysYouLose() {
        BattleActivity battle = startBattle();
        while (!(game().getState() instanceof GameFinishedState)) {
            waitForMyTurn();
            if (game().getState() instanceof MyTurnGameState) {
                shoot(battle, freeCell(false));
            }
        }
        List<String> messages = history(battle);
        assertEquals("You lose", messages.get(messages.size() - 1));
        assertEquals(game().getMyShips().size(), game().getMySunkShips().size());
        // my sunk ships have the cells around them marked on my field too
        ShipItem sunk = game().getMySunkShips().get(0);
        // Picks the column just after the ship's end, or the one before its start when the end
        // sits in column 9. A ship ending at x=9 and starting at x=7 gives x=6. The row is the
        // start row.
        int x = sunk.getEnd().x + 1 < 10 ? sunk.getEnd().x + 1 : sunk.getStart().x - 1;
        assertTrue(game().detectItem(x, sunk.getStart().y, game().getOpponentMissShots()) != null
                || game().detectItem(x, sunk.getStart().y, game().getOpponentHitShots()) != null);
    }

    @Test
    public void radarAirstrikeSoundAndSurrender() {
        // The counts must be set before startBattle, so that the battle screen starts with two
        // radars and two airstrikes.
        settings().setRadarsCount(2);
        settings().setAirstrikeCount(2);
        BattleActivity battle = startBattle();
        waitForMyTurn();
        // The sound player's SoundPool is read by reflection so that its Robolectric shadow can
        // report which resources were played.
        SoundPool pool = ReflectionHelpers.getField(BattleShipApplication.getInstance().getSoundPlayer(), "mSoundPool");

        // radar: shows the opponent's cells for three seconds, once, and takes one radar
        View radar = battle.findViewById(R.id.radar);
        View opponentField = battle.findViewById(R.id.opponentField);
        radar.performClick();
        assertFalse(radar.isEnabled());
        assertEquals(1, settings().getRadarsCount());
        // While the radar shows, the opponent field holds the revealed items in its tempItems
        // field. It is null once the display ends.
        List<Item> shown = ReflectionHelpers.getField(opponentField, "tempItems");
        assertEquals(441, shown.size());
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.radar));
        // The button is already disabled, so a second click must leave the count at 1.
        radar.performClick();
        assertEquals(1, settings().getRadarsCount());
        // the fade is timed by the wall clock
        sleep(3100);
        // The 3100 ms sleep passes the three-second display. The 200 ms idle then lets the main
        // looper run the update that clears the items.
        idle(200);
        assertNull(ReflectionHelpers.getField(opponentField, "tempItems"));

        // airstrike: a 3x3 block, once, takes one airstrike
        CheckBox airstrike = battle.findViewById(R.id.airstrike);
        airstrike.setChecked(true);
        int shotsBefore = game().getMyHitShots().size() + game().getMyMissShots().size();
        shoot(battle, new Point(5, 5));
        // At least nine new shots are expected, because the block covers 3x3 cells. The count may
        // be higher if cells around a sunk ship are marked too.
        assertTrue(game().getMyHitShots().size() + game().getMyMissShots().size() >= shotsBefore + 9);
        assertEquals(1, settings().getAirstrikeCount());
        assertFalse(airstrike.isEnabled());
        // The cell (5,5) reads as column F, the sixth letter for x=5, and row 6, which is y+1.
        assertTrue(history(battle).contains("Airstrike at F6"));

        // sound off: no miss or hit sound
        ((ToggleButton) battle.findViewById(R.id.soundToggle)).setChecked(false);
        assertFalse(settings().isSoundEnabled());
        // Clears the radar and airstrike sounds recorded so far, so that only the sounds of the
        // next shot are checked.
        shadowOf(pool).clearPlayed();
        // The airstrike may have handed the move to the computer, so the test waits before
        // shooting again.
        waitForMyTurn();
        shoot(battle, freeCell(false));
        assertTrue(history(battle).contains("Miss"));
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.miss));
        ((ToggleButton) battle.findViewById(R.id.soundToggle)).setChecked(true);
        waitForMyTurn();
        shoot(battle, freeCell(false));
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.miss));

        // back asks through the surrender dialog; confirm ends the game
        battle.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        SurrenderDialog dialog = openStarted(battle, SurrenderDialog.class);
        // Confirming finishes the dialog with RESULT_OK. Robolectric does not deliver that result
        // to the battle, so receiveResult passes it on by hand, and the 10 ms idle lets the battle
        // act on it.
        dialog.findViewById(R.id.confirm).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        shadowOf(battle).receiveResult(new Intent(battle, SurrenderDialog.class), Activity.RESULT_OK, null);
        idle(10);
        assertTrue(game().getState() instanceof GameFinishedState);
        assertTrue(history(battle).contains("You surrendered"));
    }
}
