/*
 * Checks the app's start: the splash screen must start nothing within 1900 ms, then start the
 * players screen and finish itself by 2100 ms. It then builds the players screen from that intent
 * and expects "Computer" as the name in the grid's first row.
 */
package com.quararix.android.apps.battleship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.quararix.android.apps.battleship.ui.players.PlayersSearchActivity;
import com.quararix.android.apps.battleship.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The app's start: the splash screen opens the players screen after two seconds, and the computer
 * player is listed there. Run alone, this is how the app is started here.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensPlayersScreenWithComputerPlayer() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The two looper steps add up to 2100 ms, bracketing the two-second delay from both sides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PlayersSearchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        PlayersSearchActivity players = Robolectric.buildActivity(PlayersSearchActivity.class, next).setup().get();
        GridView grid = players.findViewById(R.id.gridView);
        // The grid is measured and laid out at 320x400 before its adapter is asked for row 0.
        grid.measure(0, 0);
        grid.layout(0, 0, 320, 400);
        TextView name = grid.getAdapter().getView(0, null, grid).findViewById(R.id.name);
        assertEquals("Computer", name.getText().toString());
    }
}
