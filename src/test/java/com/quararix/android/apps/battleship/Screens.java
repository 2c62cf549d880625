package com.quararix.android.apps.battleship;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quararix.android.apps.battleship.ui.players.PlayersSearchActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the screens as a user does: opens what the app started, reads lists and history.
 */
public final class Screens {

    public static PlayersSearchActivity openPlayersScreen() {
        return Robolectric.setupActivity(PlayersSearchActivity.class);
    }

    /** Builds and shows the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openStarted(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The row of the players list whose name reads as given, bound as the list shows it. */
    public static View playerRow(Activity players, String name) {
        GridView grid = players.findViewById(R.id.gridView);
        Adapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, grid);
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    public static List<String> history(Activity battle) {
        ListView list = battle.findViewById(R.id.history);
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            result.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return result;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Screens() {
    }
}
