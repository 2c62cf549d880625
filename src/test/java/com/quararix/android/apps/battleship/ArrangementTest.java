/*
 * Opens the arrangement screen by tapping play on the Computer row of the players screen. The
 * field is then driven with Gestures strokes and taps given in cells. The tests check the item
 * count, the counters of ships left to place, the toasts for broken rules, the ready button, and
 * the mine and buy controls. Each test opens a fresh screen; the mine tests either set items
 * directly or grant one mine in the settings before opening.
 */
package com.quararix.android.apps.battleship;

import static com.quararix.android.apps.battleship.Screens.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quararix.android.apps.battleship.ui.arrangement.ShipsArrangementActivity;
import com.quararix.android.apps.battleship.ui.players.PlayersSearchActivity;
import com.quararix.android.apps.battleship.ui.purchase.PurchaseDialog;
import com.quararix.android.apps.battleship.ui.view.battlefield.BattleFieldPaint;
import com.quararix.android.apps.battleship.ui.view.battlefield.Item;
import com.quararix.android.apps.battleship.ui.view.battlefield.MineItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Ship arrangement for a game against the computer, drawn by strokes.
 */
@RunWith(RobolectricTestRunner.class)
public class ArrangementTest {

    private ShipsArrangementActivity openArrangement() {
        PlayersSearchActivity players = Screens.openPlayersScreen();
        Screens.playerRow(players, "Computer").findViewById(R.id.play).performClick();
        return openStarted(players, ShipsArrangementActivity.class);
    }

    /**
     * Reads a counter view, which shows how many ships of that size are still to place.
     */
    private static String left(ShipsArrangementActivity activity, int weapon) {
        return ((TextView) activity.findViewById(weapon)).getText().toString();
    }

    @Test
    public void strokesPlaceAndRemoveShipsAndBreakingARuleIsToldAsAToast() {
        ShipsArrangementActivity activity = openArrangement();
        BattleFieldPaint field = activity.findViewById(R.id.field);
        View ready = activity.findViewById(R.id.ready);
        assertFalse(ready.isEnabled());
        // Before any stroke, two three-cell ships are left to place.
        assertEquals("2", left(activity, R.id.weapon_3));

        // Cells (1,1) to (3,1) make one horizontal three-cell ship, so the three-cell counter
        // drops from 2 to 1.
        Gestures.stroke(field, 1, 1, 3, 1);
        assertEquals(1, field.getItems().size());
        assertEquals("1", left(activity, R.id.weapon_3));

        // a stroke across the ship removes it
        Gestures.stroke(field, 2, 0, 2, 3);
        assertEquals(0, field.getItems().size());
        // Removing the ship gives it back to its counter.
        assertEquals("2", left(activity, R.id.weapon_3));

        Gestures.stroke(field, 1, 1, 3, 1);
        // (4,2) touches the ship's end at (3,1) diagonally, so it is refused and the field keeps
        // one item.
        Gestures.tapCell(field, 4, 2);
        assertEquals("Ships must not touch", ShadowToast.getTextOfLatestToast());
        assertEquals(1, field.getItems().size());

        // Places one-cell ships at x = 0, 2, 4 and 6 on row 8, each two cells apart so none touch;
        // after these four the one-cell counter reads 0.
        for (int x = 0; x <= 6; x += 2) {
            Gestures.tapCell(field, x, 8);
        }
        assertEquals("0", left(activity, R.id.weapon_1));
        // (8,8) touches nothing, so only the size limit can refuse it, and the field keeps 1 + 4 =
        // 5 items.
        Gestures.tapCell(field, 8, 8);
        assertEquals("Too many ships of this size", ShadowToast.getTextOfLatestToast());
        assertEquals(5, field.getItems().size());
    }

    @Test
    public void aMineSetWithTheItemsKeepsShipsAwayAndIsErasedByAStroke() {
        ShipsArrangementActivity activity = openArrangement();
        BattleFieldPaint field = activity.findViewById(R.id.field);
        // The mine is placed without a gesture; the tap at (5,6) next to it is refused just as a
        // ship next to a ship would be.
        field.setItems(Arrays.<Item>asList(new MineItem(new Point(5, 5))));
        Gestures.tapCell(field, 5, 6);
        assertEquals("Ships must not touch", ShadowToast.getTextOfLatestToast());
        // The stroke from (3,5) to (7,5) crosses the mine's cell, which removes the mine and
        // clears the mine flag.
        Gestures.stroke(field, 3, 5, 7, 5);
        assertFalse(field.isMineSet());
        assertEquals(0, field.getItems().size());
    }

    @Test
    public void randomFieldEnablesReadyAndCancelCloses() {
        ShipsArrangementActivity activity = openArrangement();
        activity.findViewById(R.id.auto_build).performClick();
        // The random layout fills the field with ten items, and ready becomes enabled.
        assertEquals(10, ((BattleFieldPaint) activity.findViewById(R.id.field)).getItems().size());
        assertTrue(activity.findViewById(R.id.ready).isEnabled());
        activity.findViewById(R.id.stopGame).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutMinesTheBuyButtonOpensThePurchaseScreen() {
        ShipsArrangementActivity activity = openArrangement();
        // With no mines owned, the mine box is hidden and the buy button takes its place.
        assertEquals(View.GONE, activity.findViewById(R.id.mine).getVisibility());
        View buy = activity.findViewById(R.id.mine_by);
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        openStarted(activity, PurchaseDialog.class);
    }

    @Test
    public void withMinesOwnedTheMineBoxPlacesOneMineOfOneCell() {
        // Set before the screen opens, so the screen starts with one mine owned.
        BattleShipApplication.getInstance().getSettings().setMinesCount(1);
        ShipsArrangementActivity activity = openArrangement();
        BattleFieldPaint field = activity.findViewById(R.id.field);
        CheckBox mine = activity.findViewById(R.id.mine);
        assertEquals(View.VISIBLE, mine.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mine_by).getVisibility());

        mine.setChecked(true);
        // A two-cell stroke while the mine box is ticked is refused, because a mine must be placed
        // with a single tap.
        Gestures.stroke(field, 1, 1, 2, 1);
        assertEquals("A mine takes one cell", ShadowToast.getTextOfLatestToast());
        Gestures.tapCell(field, 5, 5);
        assertTrue(field.isMineSet());
        assertEquals("TYPE_MINE", field.getItems().get(0).getType());
        // Once the only owned mine is placed, the box unticks and is disabled.
        assertFalse(mine.isChecked());
        assertFalse(mine.isEnabled());
    }
}
