/*
 * Runs the players screen and the game service under Robolectric, with Bluetooth on and one named
 * remote phone. RecordingAdapter keeps the last server socket the app opens, so a test can connect
 * the phone to it. The test then plays that phone through the socket's streams with Peer, sending
 * invokers' messages and awaiting the app's replies. setUp waits until the screen's scan has
 * reached the service, so found-device broadcasts sent later are taken. waitFor pumps started
 * intents and idles the main looper while it polls each condition.
 */
package com.quararix.android.apps.battleship;

import static com.quararix.android.apps.battleship.Screens.history;
import static com.quararix.android.apps.battleship.Screens.openStarted;
import static com.quararix.android.apps.battleship.Screens.playerRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Point;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.quararix.android.apps.battleship.logic.Game;
import com.quararix.android.apps.battleship.logic.GameFinishedState;
import com.quararix.android.apps.battleship.logic.MyTurnGameState;
import com.quararix.android.apps.battleship.protocol.invokers.BattleFieldInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.InviteMessageInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.ItemDTO;
import com.quararix.android.apps.battleship.protocol.invokers.PlayerInfoMessageInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.ShootMessageInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.StartGameInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.SurrenderMessageInvoker;
import com.quararix.android.apps.battleship.social.PlayerSocialInfo;
import com.quararix.android.apps.battleship.ui.arrangement.ShipsArrangementActivity;
import com.quararix.android.apps.battleship.ui.battle.BattleActivity;
import com.quararix.android.apps.battleship.ui.invite.InviteDialog;
import com.quararix.android.apps.battleship.ui.players.PlayersSearchActivity;
import com.quararix.android.apps.battleship.ui.view.battlefield.Item;
import com.quararix.android.apps.battleship.ui.view.battlefield.ShipItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

/**
 * Bluetooth discovery and play; the device is Robolectric's Bluetooth and the other phone is
 * played by the test on the sockets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothTest.RecordingAdapter.class)
public class BluetoothTest {

    /** Robolectric's adapter, keeping the last server socket that the app listens on. */
    @Implements(BluetoothAdapter.class)
    public static class RecordingAdapter extends ShadowBluetoothAdapter {
        /**
         * volatile because the app may open its server socket on a thread other than the test's,
         * and the test thread polls this field.
         */
        static volatile BluetoothServerSocket lastServer;

        @Implementation
        @Override
        protected BluetoothServerSocket listenUsingInsecureRfcommWithServiceRecord(String name, UUID uuid) {
            // The socket still comes from Robolectric, so the app listens exactly as it would
            // without this shadow; the only change is that it is recorded.
            lastServer = super.listenUsingInsecureRfcommWithServiceRecord(name, uuid);
            return lastServer;
        }
    }

    private static final String PHONE = "BT phone";
    private BluetoothAdapter adapter;
    private BluetoothDevice phone;
    private AppService app;
    private PlayersSearchActivity players;

    @Before
    public void setUp() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // A fixed address gives a device the shadow can name; the tests find its row by that name.
        phone = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(phone).setName(PHONE);
        app = AppService.start();
        players = Robolectric.buildActivity(PlayersSearchActivity.class).setup().get();
        // the screen's scan has reached the service: its receiver takes found devices from now on
        app.waitFor("the scan to start", () -> adapter.isDiscovering());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Sends ACTION_FOUND with the device, as the system does during discovery; only a receiver
     * registered at that moment sees it.
     */
    private void found(BluetoothDevice device) {
        BattleShipApplication.getInstance().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    @Test
    public void aScanListsFoundDevicesUntilDiscoveryFinishes() {
        found(phone);
        app.waitFor("the phone to be listed", () -> playerRow(players, PHONE) != null);
        ImageView channel = playerRow(players, PHONE).findViewById(R.id.chanel);
        // getCreatedFromResId tells which drawable resource the image was made from, here the
        // Bluetooth icon.
        assertEquals(R.drawable.ic_bluetooth, shadowOf(channel.getDrawable()).getCreatedFromResId());

        // After discovery has finished, a device found later must not be listed. The idle, pump,
        // idle sequence gives any late handling time to run before the null check.
        BattleShipApplication.getInstance().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        Screens.idle(10);
        BluetoothDevice late = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(late).setName("Late phone");
        found(late);
        Screens.idle(10);
        app.pump();
        Screens.idle(10);
        assertNull(playerRow(players, "Late phone"));

        // Bluetooth search off: no Bluetooth player is listed
        players.findViewById(R.id.bluetooth).performClick();
        // Unticking the Bluetooth box takes the phone's row off the list.
        app.waitFor("the phone to leave the list", () -> playerRow(players, PHONE) == null);

        // with the adapter off, ticking the box asks to make the phone discoverable
        shadowOf(adapter).setEnabled(false);
        players.findViewById(R.id.bluetooth).performClick();
        // With the adapter off, the click starts the system's discoverable request instead of a
        // scan.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE,
                shadowOf(players).getNextStartedActivity().getAction());
        CheckBox box = players.findViewById(R.id.bluetooth);
        // Checked by polling, because the box is expected to read unchecked only after the service
        // and the main looper have run.
        app.waitFor("the box to follow the setting", () -> !box.isChecked());

        // This is a static switch on the shadow; from here the click reports a toast instead of
        // asking the system.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        players.findViewById(R.id.bluetooth).performClick();
        assertEquals("This device has no Bluetooth", ShadowToast.getTextOfLatestToast());
    }

    private Game game() {
        return BattleShipApplication.getInstance().getGame();
    }

    @Test
    public void aConnectingPhoneInvitesAndTheGameRunsOverTheSocket() throws Exception {
        // The static field may still hold a socket from an earlier test, so the wait lasts until a
        // different one is recorded.
        BluetoothServerSocket before = RecordingAdapter.lastServer;
        app.waitFor("a fresh server socket", () -> RecordingAdapter.lastServer != before);
        // deviceConnected makes the phone connect to the app's listening socket and returns the
        // socket the app accepts.
        BluetoothSocket socket = shadowOf(RecordingAdapter.lastServer).deviceConnected(phone);
        // The sink collects what the app writes and the feeder supplies what the app reads, so the
        // peer reads the app's messages and writes its own.
        Peer peer = Peer.over(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());

        PlayerSocialInfo info = new PlayerSocialInfo();
        info.setName(PHONE);
        // The invite carries the phone's PlayerSocialInfo as JSON, and the app answers with its
        // own player info before showing the dialog.
        peer.send(InviteMessageInvoker.class, new Gson().toJson(info));
        peer.await(app, PlayerInfoMessageInvoker.class);
        app.waitFor("the invite dialog", () -> shadowOf(players).peekNextStartedActivity() != null);
        InviteDialog dialog = openStarted(players, InviteDialog.class);
        dialog.findViewById(R.id.confirm).performClick();
        // Confirming the invite makes the app send the start of the game to the phone.
        peer.await(app, StartGameInvoker.class);

        ShipsArrangementActivity arrangement = openStarted(dialog, ShipsArrangementActivity.class);
        arrangement.findViewById(R.id.auto_build).performClick();
        arrangement.findViewById(R.id.ready).performClick();
        // Ready sends the app's field first; the peer answers with a field holding one ship from
        // (3,3) to (3,4).
        peer.await(app, BattleFieldInvoker.class);
        peer.send(BattleFieldInvoker.class, ItemDTO.toString(Arrays.<Item>asList(
                new ShipItem(new Point(3, 3), new Point(3, 4)))));
        app.waitFor("the battle", () -> shadowOf(arrangement).peekNextStartedActivity() != null);
        BattleActivity battle = openStarted(arrangement, BattleActivity.class);

        // equal scores, and I accepted: I move first
        app.waitFor("my turn", () -> game().getState() instanceof MyTurnGameState);
        Gestures.tapCell(battle.findViewById(R.id.opponentField), 3, 3);
        // The tap on (3,3), where the peer's ship begins, goes out as this exact JSON of the cell.
        assertEquals("{\"xPosition\":3,\"yPosition\":3}", peer.await(app, ShootMessageInvoker.class).getData());

        // A surrender needs no payload, so the data is empty.
        peer.send(SurrenderMessageInvoker.class, "");
        app.waitFor("the end", () -> game().getState() instanceof GameFinishedState);
        Screens.idle(10);
        // The idle lets the main looper post the surrender note into the battle history before it
        // is read.
        assertTrue(history(battle).contains("The opponent left the game"));
        // the game's end closes the link
        app.waitFor("the link to close", () -> !socket.isConnected());
    }

    @Test
    public void invitingAListedDeviceConnectsToItAsAClient() {
        found(phone);
        app.waitFor("the phone to be listed", () -> playerRow(players, PHONE) != null);
        playerRow(players, PHONE).findViewById(R.id.invite).performClick();
        // Reads the service listener's private connections map, which is keyed by device address.
        Map<String, Object> connections = ReflectionHelpers.getField(
                ReflectionHelpers.getField(app.service(), "listener"), "connections");
        // The click only starts the connection, so the test waits for the phone's address to
        // appear in the map.
        app.waitFor("the connection", () -> connections.containsKey(phone.getAddress()));
        // Two hops: the map entry's socket field holds a wrapper, and that wrapper's own socket
        // field holds the BluetoothSocket.
        Object connection = ReflectionHelpers.getField(connections.get(phone.getAddress()), "socket");
        BluetoothSocket socket = ReflectionHelpers.getField(connection, "socket");
        Peer peer = Peer.over(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        // As the inviter, the app speaks first, sending its own player info, whose name is
        // "Player".
        PlayerSocialInfo me = new Gson().fromJson(peer.await(app, InviteMessageInvoker.class).getData(),
                PlayerSocialInfo.class);
        assertEquals("Player", me.getName());
    }
}
