/*
 * Drives the app's WiFi side under Robolectric against a peer that advertises itself under the
 * name PEER. Each test starts the app's service through AppService, often opens the players
 * screen, and then polls with waitFor, because discovery and messaging finish off the test thread.
 * setUp advertises the peer before every test, and tearDown closes it and stops whatever service
 * is held in app, so each test must store its service there. The checks cover the multicast lock
 * count, the map of found devices, the peer's row, the invite messages the peer receives and the
 * screen opened when it answers.
 */
package com.quararix.android.apps.battleship;

import static com.quararix.android.apps.battleship.Screens.playerRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quararix.android.apps.battleship.communication.discovery.wifi.WiFiDiscoveryManager;
import com.quararix.android.apps.battleship.protocol.Message;
import com.quararix.android.apps.battleship.protocol.invokers.CancelInviteMessageInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.InviteMessageInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.StartGameInvoker;
import com.quararix.android.apps.battleship.social.PlayerSocialInfo;
import com.quararix.android.apps.battleship.ui.arrangement.ShipsArrangementActivity;
import com.quararix.android.apps.battleship.ui.players.PlayersSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/**
 * WiFi discovery and inviting a peer found by JmDNS, from the players screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiInviteTest {

    /**
     * The peer advertises this name, and playerRow finds the peer's row on the players screen by
     * it.
     */
    private static final String PEER = "Peer phone";

    /**
     * Every test assigns it, either directly or through openPlayersScreen, so that tearDown can
     * stop it.
     */
    private AppService app;
    private Peer peer;
    private PlayersSearchActivity players;

    @Before
    public void setUp() throws Exception {
        // The peer is advertised before any service starts, so it is already present when
        // discovery begins.
        peer = Peer.advertise(PEER);
    }

    /** The app, with its WiFi address from the start, on the players screen with the peer listed. */
    private void openPlayersScreen() throws Exception {
        app = AppService.start("127.0.0.1");
        players = Robolectric.buildActivity(PlayersSearchActivity.class).setup().get();
        // The row appears asynchronously, so it is polled for instead of being asserted at once.
        app.waitFor("the peer to be listed", () -> playerRow(players, PEER) != null);
    }

    @After
    public void tearDown() throws Exception {
        peer.close();
        app.stop();
    }

    /** The phone's multicast locks held now. */
    private static int heldLocks() {
        WifiManager wifi = (WifiManager) BattleShipApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        // Robolectric's shadow of the WiFi manager counts the multicast locks that were acquired
        // and not yet released.
        return shadowOf(wifi).getActiveLockCount();
    }

    /** Whether a thread of the WiFi discovery (setting up or waiting for an address) still runs. */
    private static boolean discoveryThreadsRun() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Nested and anonymous classes carry the outer class name plus '$' (for example
            // WiFiDiscoveryManager$1), so this finds any live thread that such a class started.
            if (thread.getClass().getName().startsWith(WiFiDiscoveryManager.class.getName() + "$")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theServiceHoldsOneMulticastLockAndFreesItWithJmDnsWhenDestroyed() throws Exception {
        // no address yet
        AppService waiting = AppService.start();
        // Even with no address to start JmDNS on, the service already holds one lock while it
        // waits.
        assertEquals(1, heldLocks());
        waiting.stop();
        // Stopping must release that lock even though JmDNS never started.
        assertEquals(0, heldLocks());

        // destroyed while JmDNS is being set up
        AppService destroyed = AppService.start("127.0.0.1");
        destroyed.stop();
        // The service is stopped while its setup may still be running, so the count is read only
        // after those threads end and no longer touch the lock.
        destroyed.waitFor("the discovery threads to end", () -> !discoveryThreadsRun());
        assertEquals(0, heldLocks());

        // WiFi is on before the start, so registering for its state hands the service that state too
        BattleShipApplication.getInstance().sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        app = AppService.start("127.0.0.1");
        app.waitFor("the discovery threads to end", () -> !discoveryThreadsRun());
        // With WiFi reported enabled and setup complete, exactly one lock stays held while the
        // service runs.
        assertEquals(1, heldLocks());
    }

    @Test
    public void aPeerThatLeavesIsDroppedFromTheFoundDevices() throws Exception {
        openPlayersScreen();
        // Reflection reads private state: the service's managers list, and the devices map of the
        // element at index 1, which is the one that holds the listed peer.
        List<?> managers = ReflectionHelpers.getField(app.service(), "managers");
        Map<?, ?> devices = ReflectionHelpers.getField(managers.get(1), "devices");
        assertEquals(1, devices.size());
        peer.close();
        // The same map object is polled, so discovery must remove the departed peer from it in
        // place.
        app.waitFor("the peer to leave", devices::isEmpty);
    }

    /**
     * Requires the peer's row to be listed. A label that is not VISIBLE reads as "", so a hidden
     * status and an empty one compare the same.
     */
    private String status() {
        TextView status = playerRow(players, PEER).findViewById(R.id.status);
        return status.getVisibility() == View.VISIBLE ? status.getText().toString() : "";
    }

    @Test
    public void aPeerIsListedWithoutAScanOnceWifiGetsItsAddress() throws Exception {
        // No address is given, so discovery cannot start until wifiAddress supplies one below.
        app = AppService.start();
        players = Robolectric.buildActivity(PlayersSearchActivity.class).setup().get();
        // the screen's own scan has reached the service while WiFi had no address
        app.settle();
        // Only the address arrives here, with no new scan, so the service itself must react to it
        // and list the peer.
        AppService.wifiAddress("127.0.0.1");
        app.waitFor("the peer to be listed", () -> playerRow(players, PEER) != null);
    }

    @Test
    public void aListedPeerIsInvitedOverItsPortAndItsAnswersReachTheRow() throws Exception {
        openPlayersScreen();
        View row = playerRow(players, PEER);
        // The macaddress field shows the peer's address, and getCreatedFromResId shows the channel
        // icon came from ic_wifi.
        assertEquals(peer.address(), ((TextView) row.findViewById(R.id.macaddress)).getText().toString());
        ImageView channel = row.findViewById(R.id.chanel);
        assertEquals(R.drawable.ic_wifi, shadowOf(channel.getDrawable()).getCreatedFromResId());

        row.findViewById(R.id.invite).performClick();
        Message invite = peer.await(app, InviteMessageInvoker.class);
        // The invite's data is our PlayerSocialInfo as JSON; here it holds the default name
        // "Player" and score 0.
        PlayerSocialInfo me = new Gson().fromJson(invite.getData(), PlayerSocialInfo.class);
        assertEquals("Player", me.getName());
        assertEquals(0, me.getScore());
        app.waitFor("the row to show invited", () -> "Invited".equals(status()));

        peer.send(CancelInviteMessageInvoker.class, "");
        // A cancel-invite answer from the peer turns the row's status to Rejected.
        app.waitFor("the row to show rejected", () -> "Rejected".equals(status()));
        Screens.idle(3100);
        // After Screens.idle(3100) the status reads empty again, so the Rejected label is reset
        // after a delay.
        assertEquals("", status());

        // cancel on the row sends the cancel-invite message
        playerRow(players, PEER).findViewById(R.id.invite).performClick();
        peer.await(app, InviteMessageInvoker.class);
        playerRow(players, PEER).findViewById(R.id.cancel).performClick();
        peer.await(app, CancelInviteMessageInvoker.class);
        // The idle lets the row's status reset, as it did after the rejection, before the next
        // invite.
        Screens.idle(3100);

        // a peer that answers start-game gets the ship arrangement opened for it
        playerRow(players, PEER).findViewById(R.id.invite).performClick();
        peer.await(app, InviteMessageInvoker.class);
        // A start-game answer makes the players screen start ShipsArrangementActivity.
        peer.send(StartGameInvoker.class, "");
        app.waitFor("the arrangement to open", () -> shadowOf(players).peekNextStartedActivity() != null);
        Intent arrangement = shadowOf(players).getNextStartedActivity();
        assertEquals(ShipsArrangementActivity.class.getName(), arrangement.getComponent().getClassName());
        // KEY_ADDRESS holds host:port, and only the part before the first ':' is compared, so the
        // port in the extra need not match the peer's.
        assertTrue(peer.address().startsWith(arrangement.getStringExtra("KEY_ADDRESS").split(":")[0]));
    }

    @Test
    public void withWifiSearchOffThePeerIsNotListed() throws Exception {
        openPlayersScreen();
        View wifi = players.findViewById(R.id.wifi);
        // Unticking WiFi leaves no channel ticked, as the toast shows, so the peer's row is
        // removed.
        wifi.performClick();
        app.waitFor("the peer to leave the list", () -> playerRow(players, PEER) == null);
        assertEquals("No channel chosen: tick Bluetooth or WiFi",
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Ticking WiFi again brings the peer back without any other step.
        wifi.performClick();
        app.waitFor("the peer to be listed again", () -> playerRow(players, PEER) != null);
    }
}
