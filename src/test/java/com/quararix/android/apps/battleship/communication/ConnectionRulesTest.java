/*
 * Checks the connection layer's rules without real sockets. FakeConnection stands in for
 * IConnection, giving fixed incoming bytes and recording whatever is written to it. The tests
 * cover how ConnectionListener queues messages for an address with no live connection and writes
 * them out on onConnected, what DiscoveryManagersNotifier broadcasts when it has no managers, and
 * how ScoreloopPlayersInfoCache compares addresses. They also check that game messages change the
 * game only when they come from the stored opponent's main address, and only once the main looper
 * runs.
 */
package com.quararix.android.apps.battleship.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.quararix.android.apps.battleship.communication.connection.ConnectionListener;
import com.quararix.android.apps.battleship.communication.connection.IConnection;
import com.quararix.android.apps.battleship.communication.discovery.DiscoveryManagersNotifier;
import com.quararix.android.apps.battleship.communication.discovery.PlayerDevice;
import com.quararix.android.apps.battleship.communication.discovery.wifi.WiFiDevice;
import com.quararix.android.apps.battleship.social.ScoreloopPlayersInfoCache;

import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.Screens;
import com.quararix.android.apps.battleship.logic.Game;
import com.quararix.android.apps.battleship.logic.GameFinishedState;
import com.quararix.android.apps.battleship.logic.OpponentTurnGameState;
import com.quararix.android.apps.battleship.protocol.Message;
import com.quararix.android.apps.battleship.protocol.ProtocolListener;
import com.quararix.android.apps.battleship.protocol.invokers.ShootMessageInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.SurrenderMessageInvoker;
import com.quararix.android.apps.battleship.ui.view.battlefield.Item;
import com.quararix.android.apps.battleship.ui.view.battlefield.ShipItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the connections rest on: the queue for peers not connected yet, and matching addresses by
 * their main part.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionRulesTest {

    /** A peer that sends the given lines and records what it is sent. */
    private static class FakeConnection implements IConnection {
        /**
         * Collects every byte the listener writes, which the tests read as text after onConnected.
         */
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        final InputStream incoming;
        final PlayerDevice device;

        FakeConnection(String address, String incoming) {
            // This address is what sendMessage's target and the from argument of received lines
            // are matched against.
            this.device = new PlayerDevice(new WiFiDevice(address, "peer"));
            this.incoming = new ByteArrayInputStream(incoming.getBytes());
        }

        public void close() {
        }

        public void connect() throws IOException {
        }

        public InputStream getInputStream() throws IOException {
            return incoming;
        }

        public OutputStream getOutputStream() throws IOException {
            return sent;
        }

        public boolean isConnected() {
            return true;
        }

        public PlayerDevice getDevice() {
            return device;
        }

        public boolean isServer() {
            return false;
        }
    }

    @Test
    public void messagesToAPeerNotConnectedAreQueuedAndGoOutInOrderOnceItConnects() {
        final List<String> received = new ArrayList<String>();
        ConnectionListener listener = new ConnectionListener() {
            @Override
            public void onReceiveMessage(String message, String from) {
                received.add(from + " " + message);
            }
        };
        assertFalse(listener.sendMessage("one", "10.0.0.7:9999"));
        assertFalse(listener.sendMessage("two", "10.0.0.7:9999"));
        assertFalse(listener.sendMessage("", "10.0.0.7:9999"));

        FakeConnection peer = new FakeConnection("10.0.0.7:9999", "hello\n\nbye\n");
        listener.onConnected(peer);
        // The queued messages go out in order, one per line. The empty message produces no line.
        // replace drops any '\r' the writer adds before the newline.
        assertEquals("one\ntwo\n", peer.sent.toString().replace("\r", ""));
        // The incoming lines are "hello", "" and "bye". Two reach onReceiveMessage by the time
        // onConnected returns, so the blank line is skipped, and each carries the connection's
        // address.
        assertEquals(2, received.size());
        assertEquals("10.0.0.7:9999 hello", received.get(0));

        // sent once: the queue is empty now
        FakeConnection again = new FakeConnection("10.0.0.7:9999", "");
        listener.onConnected(again);
        assertEquals("", again.sent.toString());
    }

    @Test
    public void aMessageThatCannotBeWrittenIsQueuedForTheNextConnection() {
        ConnectionListener listener = new ConnectionListener() {
            @Override
            public void onReceiveMessage(String message, String from) {
            }
        };
        // the peer has gone: each write fails
        listener.onConnected(new FakeConnection("10.0.0.7:9999", "") {
            @Override
            public OutputStream getOutputStream() {
                return new OutputStream() {
                    public void write(int b) throws IOException {
                        throw new IOException("broken pipe");
                    }
                };
            }
        });
        assertFalse(listener.sendMessage("one", "10.0.0.7:9999"));

        // the streams never opened, and connecting again fails
        listener.onConnected(new FakeConnection("10.0.0.8:9999", "") {
            @Override
            public void connect() throws IOException {
                throw new IOException("unreachable");
            }

            @Override
            public InputStream getInputStream() throws IOException {
                throw new IOException("no stream");
            }
        });
        assertFalse(listener.sendMessage("two", "10.0.0.8:9999"));

        FakeConnection again = new FakeConnection("10.0.0.7:9999", "");
        listener.onConnected(again);
        // Each later working connection receives only the message queued for its own address.
        assertEquals("one\n", again.sent.toString().replace("\r", ""));
        again = new FakeConnection("10.0.0.8:9999", "");
        listener.onConnected(again);
        assertEquals("two\n", again.sent.toString().replace("\r", ""));
    }

    @Test
    public void aNotifierWithoutManagersReportsNoScanAndNoDevice() {
        BattleShipApplication app = BattleShipApplication.getInstance();
        new DiscoveryManagersNotifier(app).sendIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Other broadcasts may already have been sent, so only the latest is examined.
        Intent update = sent.get(sent.size() - 1);
        // Passing true as the default shows that the extra is present and false.
        assertFalse(update.getBooleanExtra(DiscoveryManagersNotifier.KEY_IS_SCAN, true));
        // getParcelableArrayListExtra would give null if the extra were absent, so the empty list
        // proves it was sent.
        assertTrue(update.<PlayerDevice>getParcelableArrayListExtra(DiscoveryManagersNotifier.KEY_DEVICES).isEmpty());
    }

    @Test
    public void addressesMatchByTheirMainPartWhileBluetoothAddressesStayWhole() {
        // One ':' followed by a port is cut off. A Bluetooth MAC, which has five colons, stays
        // whole, and so does a name with no colon.
        assertEquals("192.168.0.5", ScoreloopPlayersInfoCache.getMainAddressPart("192.168.0.5:41234"));
        assertEquals("00:11:22:AA:BB:CC", ScoreloopPlayersInfoCache.getMainAddressPart("00:11:22:AA:BB:CC"));
        assertEquals("pc", ScoreloopPlayersInfoCache.getMainAddressPart("pc"));
        assertTrue(ScoreloopPlayersInfoCache.isAddressEqual("192.168.0.5:41234", "192.168.0.5:9999"));
        // Equality compares main parts, so ports are ignored, and letter case is ignored here for
        // the MAC.
        assertTrue(ScoreloopPlayersInfoCache.isAddressEqual("00:11:22:aa:bb:cc", "00:11:22:AA:BB:CC"));
        assertFalse(ScoreloopPlayersInfoCache.isAddressEqual("192.168.0.6:9999", "192.168.0.5:9999"));
        // An empty address does not match a real one.
        assertFalse(ScoreloopPlayersInfoCache.isAddressEqual("", "192.168.0.5:9999"));
    }

    @Test
    public void gameMessagesCountOnlyFromTheCurrentOpponentAndChangeTheGameOnTheScreensThread() throws Exception {
        BattleShipApplication app = BattleShipApplication.getInstance();
        app.getSettings().setPlayerAddress("10.0.0.7:9999");
        Game game = new Game(app, new Handler(Looper.getMainLooper()));
        // My one-cell ship is at (4,4) and the opponent's is at (0,0), so a single shot at (4,4)
        // ends the game.
        game.arrangeItems(Arrays.<Item>asList(new ShipItem(new Point(4, 4), new Point(4, 4))),
                Arrays.<Item>asList(new ShipItem(new Point(0, 0), new Point(0, 0))));
        app.setGame(game);
        // startGame(false, 0, 0) leaves the opponent on turn, which is what lets the shots below
        // count.
        game.startGame(false, 0, 0);

        String shot = "{\"xPosition\":4,\"yPosition\":4}";
        String action = ShootMessageInvoker.class.getName();
        new ProtocolListener().onReceiveMessage(new Gson().toJson(new Message(action, shot)), "10.0.0.8:9999");
        new SurrenderMessageInvoker().invoke(new Message(SurrenderMessageInvoker.class.getName(), ""), "10.0.0.8:9999");
        Screens.idle(10);
        assertEquals(0, game.getOpponentHitShots().size());
        // Even after the main looper idles, neither message changed anything: there is no hit and
        // it is still the opponent's turn.
        assertTrue(game.getState() instanceof OpponentTurnGameState);

        // the opponent's other connection, on another port, counts, once the screen's thread runs
        Thread reader = new Thread(() -> new ProtocolListener().onReceiveMessage(
                new Gson().toJson(new Message(action, shot)), "10.0.0.7:41234"));
        reader.start();
        reader.join();
        // The reader thread has finished, yet the shot is not applied until the main looper runs.
        assertEquals(0, game.getOpponentHitShots().size());
        Screens.idle(10);
        assertEquals(1, game.getOpponentHitShots().size());
        assertTrue(game.getState() instanceof GameFinishedState);
    }
}
