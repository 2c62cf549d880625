package com.quararix.android.apps.battleship;

import com.google.gson.Gson;
import com.quararix.android.apps.battleship.protocol.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * The other phone, played by the test on this machine's second loopback address: it can
 * advertise itself by JmDNS and take the app's connection, or connect to the app's port 9999, and
 * it reads and writes one JSON message a line.
 */
public final class Peer {

    public static final String ADDRESS = "127.0.0.2";
    private static final String TYPE = "_enterrabattleship._tcp.local.";

    private final Gson gson = new Gson();
    private ServerSocket server;
    private JmDNS jmdns;
    private volatile Socket socket;
    private BufferedReader in;
    private PrintWriter out;

    /** Listens on its own port and advertises it under the game's service type. */
    public static Peer advertise(String name) throws IOException {
        Peer peer = new Peer();
        peer.server = new ServerSocket(0, 5, InetAddress.getByName(ADDRESS));
        peer.jmdns = JmDNS.create(InetAddress.getByName(ADDRESS));
        peer.jmdns.registerService(ServiceInfo.create(TYPE, name, peer.server.getLocalPort(), ""));
        peer.acceptInBackground();
        return peer;
    }

    /** Connects to the app's port from the second loopback address, once the app listens there. */
    public static Peer connectToApp() throws Exception {
        Peer peer = new Peer();
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            try {
                peer.use(new Socket(InetAddress.getByName("127.0.0.1"), 9999, InetAddress.getByName(ADDRESS), 0));
                return peer;
            } catch (ConnectException refused) {
                if (System.currentTimeMillis() > deadline) {
                    throw refused;
                }
                Thread.sleep(20);
            }
        }
    }

    /** A peer on other streams, such as a Bluetooth socket's. */
    public static Peer over(java.io.InputStream fromApp, java.io.OutputStream toApp) {
        Peer peer = new Peer();
        peer.in = new BufferedReader(new InputStreamReader(fromApp));
        peer.out = new PrintWriter(toApp, true);
        return peer;
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The address the app lists this peer under. */
    public String address() {
        return ADDRESS + ":" + port();
    }

    private void acceptInBackground() {
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        use(server.accept());
                    }
                } catch (IOException closed) {
                }
            }
        }.start();
    }

    private synchronized void use(Socket accepted) throws IOException {
        in = new BufferedReader(new InputStreamReader(accepted.getInputStream()));
        out = new PrintWriter(accepted.getOutputStream(), true);
        socket = accepted;
    }

    public boolean isConnected() {
        return socket != null;
    }

    public synchronized void send(Class<?> invoker, String data) {
        out.println(gson.toJson(new Message(invoker.getName(), data)));
    }

    /**
     * The next message of the given invoker, if one has come; pings and messages of other
     * invokers before it are read and dropped.
     */
    public synchronized Message poll(Class<?> invoker) throws IOException {
        while (in != null && in.ready()) {
            Message message = gson.fromJson(in.readLine(), Message.class);
            if (message != null && invoker.getName().equals(message.getAction())) {
                return message;
            }
        }
        return null;
    }

    /** Waits, with the app running, for the next message of the given invoker. */
    public Message await(AppService app, final Class<?> invoker) {
        final Message[] got = new Message[1];
        app.waitFor(invoker.getSimpleName(), () -> (got[0] = poll(invoker)) != null);
        return got[0];
    }

    public void closeConnection() throws IOException {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public void close() throws IOException {
        closeConnection();
        if (server != null) {
            server.close();
        }
        if (jmdns != null) {
            jmdns.close();
        }
    }
}
