/*
 * Plays WiFi games between the app and a Peer, a test double of the other phone that listens on
 * the second loopback address, advertises itself by JmDNS and exchanges one JSON message per line.
 * setUp starts the app side, registers the peer and waits until the players screen lists it, and
 * tearDown closes both. Each test calls startBattle, which drives the invitation and the exchange
 * of fields. After that, peer.send pushes the opponent's moves in, peer.await checks what the app
 * sends out, and AppService.waitFor keeps the app running until each expected state arrives.
 */
package com.quararix.android.apps.battleship;

import static com.quararix.android.apps.battleship.Screens.history;
import static com.quararix.android.apps.battleship.Screens.openStarted;
import static com.quararix.android.apps.battleship.Screens.playerRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.quararix.android.apps.battleship.logic.Game;
import com.quararix.android.apps.battleship.logic.GameFinishedState;
import com.quararix.android.apps.battleship.logic.MyTurnGameState;
import com.quararix.android.apps.battleship.logic.OpponentTurnGameState;
import com.quararix.android.apps.battleship.protocol.Message;
import com.quararix.android.apps.battleship.protocol.invokers.AirstrikeMessageInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.BattleFieldInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.CancelGameMessageInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.InviteMessageInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.ItemDTO;
import com.quararix.android.apps.battleship.protocol.invokers.PingInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.PlayerInfoMessageInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.ShootMessageInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.StartGameInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.SurrenderMessageInvoker;
import com.quararix.android.apps.battleship.social.PlayerSocialInfo;
import com.quararix.android.apps.battleship.ui.arrangement.ShipsArrangementActivity;
import com.quararix.android.apps.battleship.ui.battle.BattleActivity;
import com.quararix.android.apps.battleship.ui.battle.SurrenderDialog;
import com.quararix.android.apps.battleship.ui.invite.CancelGameDialog;
import com.quararix.android.apps.battleship.ui.invite.ReconnectDialog;
import com.quararix.android.apps.battleship.ui.players.PlayersSearchActivity;
import com.quararix.android.apps.battleship.ui.view.battlefield.Item;
import com.quararix.android.apps.battleship.ui.view.battlefield.ShipItem;
import com.scoreloop.client.android.core.model.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A game over WiFi with a peer found by JmDNS, from the invitation to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiGameTest {

    /**
     * The peer's fleet has three cells in all. An airstrike at (1,1) covers x and y from 0 to 2,
     * which takes both cells of the two-cell ship, and a shot at (5,5) then sinks the last ship.
     */
    private static final String PEER = "Peer phone";
    /** The peer's fleet: a two-cell ship and a one-cell ship. */
    private static final List<Item> PEER_FLEET = Arrays.<Item>asList(
            new ShipItem(new Point(0, 0), new Point(1, 0)), new ShipItem(new Point(5, 5), new Point(5, 5)));

    private final Gson gson = new Gson();
    private AppService app;
    private Peer peer;
    private PlayersSearchActivity players;

    @Before
    public void setUp() throws Exception {
        // Puts a fresh Session in the static currentSession field, so the score written after a
        // win can be read back from Session.getCurrentSession.
        ReflectionHelpers.setStaticField(Session.class, "currentSession", new Session());
        app = AppService.start("127.0.0.1");
        peer = Peer.advertise(PEER);
        players = Robolectric.buildActivity(PlayersSearchActivity.class).setup().get();
        // The peer's row appears only after its JmDNS advertisement has been found, so tests must
        // not look for it earlier.
        app.waitFor("the peer to be listed", () -> playerRow(players, PEER) != null);
    }

    @After
    public void tearDown() throws Exception {
        peer.close();
        app.stop();
    }

    private Game game() {
        return BattleShipApplication.getInstance().getGame();
    }

    /** Invites the peer, which accepts; both fields are exchanged and the battle opens. */
    private BattleActivity startBattle() {
        playerRow(players, PEER).findViewById(R.id.invite).performClick();
        // The peer answers the invitation only after it has received one, by sending its profile
        // and then the start message.
        peer.await(app, InviteMessageInvoker.class);
        PlayerSocialInfo profile = new PlayerSocialInfo();
        profile.setName(PEER);
        peer.send(PlayerInfoMessageInvoker.class, gson.toJson(profile));
        peer.send(StartGameInvoker.class, "");
        app.waitFor("the arrangement", () -> shadowOf(players).peekNextStartedActivity() != null);
        ShipsArrangementActivity arrangement = openStarted(players, ShipsArrangementActivity.class);

        arrangement.findViewById(R.id.auto_build).performClick();
        arrangement.findViewById(R.id.ready).performClick();
        Message myField = peer.await(app, BattleFieldInvoker.class);
        // The app's auto-built field arrives at the peer as 10 items.
        assertEquals(10, ItemDTO.fromString(myField.getData()).size());
        // The battle must not open until the peer's own field has come in.
        assertTrue(shadowOf(arrangement).peekNextStartedActivity() == null);

        peer.send(BattleFieldInvoker.class, ItemDTO.toString(PEER_FLEET));
        app.waitFor("the battle", () -> shadowOf(arrangement).peekNextStartedActivity() != null);
        BattleActivity battle = openStarted(arrangement, BattleActivity.class);
        // Which side moves first is settled after the battle opens, so the test waits for either
        // turn state.
        app.waitFor("the first move", () -> game().getState() instanceof OpponentTurnGameState
                || game().getState() instanceof MyTurnGameState);
        return battle;
    }

    /**
     * A cell is free when it holds none of my ships and the peer has not shot at it yet, so a shot
     * there is a miss.
     */
    private boolean myCellFree(int x, int y) {
        return game().detectItem(x, y, game().getMyShips()) == null
                && game().detectItem(x, y, game().getOpponentHitShots()) == null
                && game().detectItem(x, y, game().getOpponentMissShots()) == null;
    }

    private void peerShoots(int x, int y) {
        // The JSON is written by hand with the keys xPosition and yPosition. shoot expects the
        // app's own shots in the same form.
        peer.send(ShootMessageInvoker.class, "{\"xPosition\":" + x + ",\"yPosition\":" + y + "}");
    }

    /** The peer misses, so the move passes to me. */
    private void peerMisses() {
        // Fires at the first free cell, scanning x then y, and waits until the miss hands the move
        // to me. If no free cell is left, it sends nothing.
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                if (myCellFree(x, y)) {
                    peerShoots(x, y);
                    app.waitFor("my turn", () -> game().getState() instanceof MyTurnGameState);
                    return;
                }
            }
        }
    }

    private void shoot(BattleActivity battle, int x, int y) {
        Gestures.tapCell(battle.findViewById(R.id.opponentField), x, y);
        Message shot = peer.await(app, ShootMessageInvoker.class);
        assertEquals("{\"xPosition\":" + x + ",\"yPosition\":" + y + "}", shot.getData());
    }

    @Test
    public void aWholeGameWithThePeerToAWinRaisesTheScore() throws Exception {
        BattleShipApplication.getInstance().getSettings().setAirstrikeCount(1);
        BattleActivity battle = startBattle();
        // equal scores, and I invited: the peer moves first
        assertTrue(game().getState() instanceof OpponentTurnGameState);

        // the peer's airstrike is resolved on my field
        peer.send(AirstrikeMessageInvoker.class, gson.toJson(new Point(8, 8)));
        // Cell (7,7) is the top-left corner of the 3x3 block around (8,8), so once it is marked,
        // the airstrike has been resolved.
        app.waitFor("the airstrike", () -> game().detectItem(7, 7, game().getOpponentHitShots()) != null
                || game().detectItem(7, 7, game().getOpponentMissShots()) != null);
        assertTrue(history(battle).contains("Airstrike at I9"));
        // If the strike hit one of my ships, the peer still holds the move, so it misses once to
        // hand it over.
        if (game().getState() instanceof OpponentTurnGameState) {
            peerMisses();
        }

        // pings go to the opponent every second
        Screens.idle(1100);
        peer.await(app, PingInvoker.class);

        // my airstrike goes to the peer and hits its two-cell ship
        ((CheckBox) battle.findViewById(R.id.airstrike)).setChecked(true);
        Gestures.tapCell(battle.findViewById(R.id.opponentField), 1, 1);
        assertEquals(gson.toJson(new Point(1, 1)), peer.await(app, AirstrikeMessageInvoker.class).getData());
        // One ship is sunk as soon as the airstrike is sent, before any reply from the peer.
        assertEquals(1, game().getSunkOpponentShips().size());

        shoot(battle, 5, 5);
        app.waitFor("the end", () -> game().getState() instanceof GameFinishedState);
        Screens.idle(10);
        List<String> messages = history(battle);
        assertTrue(messages.contains("You win"));
        assertEquals("Score updated", messages.get(messages.size() - 1));
        // A win raises the score from 0 to 1, both in the social manager's cache and in the
        // Session installed in setUp.
        assertEquals(1, BattleShipApplication.getInstance().getSocialManager().getCachedScore());
        assertEquals(1, Session.getCurrentSession().getScore().getResult().intValue());
        assertNull(BattleShipApplication.getInstance().getSettings().getPlayerAddress());
    }

    @Test
    public void losingEndsTheGameAndPlayAgainInvitesThePeerAgain() {
        BattleActivity battle = startBattle();
        // Each ship is covered by the rectangle from its start to its end, so the nested loops
        // send one shot per cell of that ship.
        for (ShipItem ship : game().getMyShips()) {
            for (int x = ship.getStart().x; x <= ship.getEnd().x; x++) {
                for (int y = ship.getStart().y; y <= ship.getEnd().y; y++) {
                    peerShoots(x, y);
                }
            }
        }
        app.waitFor("the end", () -> game().getState() instanceof GameFinishedState);
        Screens.idle(10);
        assertTrue(history(battle).contains("You lose"));
        View playAgain = battle.findViewById(R.id.playAgain);
        assertEquals(View.VISIBLE, playAgain.getVisibility());
        playAgain.performClick();
        // Play again sends a new invitation straight to the same peer.
        peer.await(app, InviteMessageInvoker.class);
        assertTrue(battle.isFinishing());
    }

    @Test
    public void thePeersSurrenderWinsAndMineIsSent() {
        BattleActivity battle = startBattle();
        peer.send(SurrenderMessageInvoker.class, "");
        app.waitFor("the end", () -> game().getState() instanceof GameFinishedState);
        Screens.idle(10);
        assertTrue(history(battle).contains("The opponent left the game"));
        // The peer's surrender counts as my win, so the cached score becomes 1.
        assertEquals(1, BattleShipApplication.getInstance().getSocialManager().getCachedScore());
        // The first battle is finished before a second one starts, so that openStarted works on
        // the new activity.
        battle.finish();

        battle = startBattle();
        battle.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        openStarted(battle, SurrenderDialog.class);
        // The dialog is not built here. Delivering RESULT_OK to the battle is enough to send the
        // surrender.
        shadowOf(battle).receiveResult(new Intent(battle, SurrenderDialog.class), Activity.RESULT_OK, null);
        peer.await(app, SurrenderMessageInvoker.class);
        assertTrue(game().getState() instanceof GameFinishedState);
    }

    @Test
    public void fiveQuietMinutesAskToCancelTheGameAndThePeerCanCancelToo() {
        BattleActivity battle = startBattle();
        // Idling the whole delay brings up the cancel dialog while the peer keeps silent.
        Screens.idle(BattleActivityDelay.CANCEL_GAME_DELAY);
        CancelGameDialog dialog = openStarted(battle, CancelGameDialog.class);
        dialog.findViewById(R.id.cancel).performClick();
        // The dialog's own result code is passed on by hand. After cancel, the game goes on and
        // the move stays with the peer.
        shadowOf(battle).receiveResult(new Intent(battle, CancelGameDialog.class), shadowOf(dialog).getResultCode(), null);
        assertTrue(game().getState() instanceof OpponentTurnGameState);

        // keeping the game restarts the wait
        Screens.idle(BattleActivityDelay.CANCEL_GAME_DELAY);
        dialog = openStarted(battle, CancelGameDialog.class);
        dialog.findViewById(R.id.confirm).performClick();
        peer.await(app, CancelGameMessageInvoker.class);
        assertTrue(game().getState() instanceof GameFinishedState);
        assertTrue(history(battle).contains("Game cancelled"));
        battle.finish();

        // In the third battle the peer cancels, and the only sign of it is a toast.
        startBattle();
        peer.send(CancelGameMessageInvoker.class, "");
        app.waitFor("the end", () -> game().getState() instanceof GameFinishedState);
        Screens.idle(10);
        assertEquals("The opponent cancelled the game", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedReconnectOpensTheReconnectDialog() throws Exception {
        BattleActivity battle = startBattle();
        // The miss gives me the move, so the tap below tries to send a shot to the closed peer.
        peerMisses();
        peer.close();
        Gestures.tapCell(battle.findViewById(R.id.opponentField), 9, 9);
        BattleShipApplication application = BattleShipApplication.getInstance();
        // The reconnect dialog is started from the application, not from the battle screen, so its
        // intent is read from the application's shadow.
        app.waitFor("the reconnect dialog", () -> shadowOf(application).peekNextStartedActivity() != null);
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(ReconnectDialog.class.getName(), intent.getComponent().getClassName());

        ReconnectDialog dialog = Robolectric.buildActivity(ReconnectDialog.class, intent).setup().get();
        dialog.findViewById(R.id.confirm).performClick();
        // With the peer still closed, confirming the retry fails again and the dialog is started
        // once more.
        app.waitFor("the dialog again", () -> shadowOf(application).peekNextStartedActivity() != null);
        dialog = Robolectric.buildActivity(ReconnectDialog.class, shadowOf(application).getNextStartedActivity())
                .setup().get();
        // Cancelling the retry ends the game and starts the players screen.
        dialog.findViewById(R.id.cancel).performClick();
        Screens.idle(10);
        assertTrue(game().getState() instanceof GameFinishedState);
        assertEquals(PlayersSearchActivity.class.getName(),
                shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pingsFromThePeerAreBroadcastAndTheirLossIsToldAfterFifteenSeconds() throws Exception {
        startBattle();
        peer.send(PingInvoker.class, "");
        BattleShipApplication application = BattleShipApplication.getInstance();
        // The pings map of the service's ping receiver is read by reflection, so the test can see
        // that the ping was recorded.
        Map<String, Long> pings = ReflectionHelpers.getField(
                ReflectionHelpers.getField(app.service(), "pingReceiver"), "pings");
        app.waitFor("the ping to reach the receiver", () -> has(application, PingInvoker.ACTION_PING)
                && !pings.isEmpty());
        // the receiver measures the silence by the wall clock, from the ping's arrival
        Thread.sleep(15100);
        Screens.idle(15000);
        assertTrue(has(application, PingInvoker.ACTION_PING_LOST));
    }

    /**
     * Scans every broadcast the application has sent for one whose action matches.
     */
    private static boolean has(BattleShipApplication application, String action) {
        for (Intent intent : shadowOf(application).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** BattleActivity's wait for the opponent, five minutes. */
    private static final class BattleActivityDelay {
        /**
         * 5 * 60 * 1000 is 300000 ms, or five minutes. The extra 100 ms make 300100 ms, so idling
         * this long passes the battle's wait.
         */
        static final long CANCEL_GAME_DELAY = 5 * 60 * 1000 + 100;
    }
}
