/*
 * Runs the game's background work as a started service. Callers send intents whose action names a
 * task, and each intent is queued onto one background handler thread, so tasks run in arrival
 * order off the main thread. Discovery requests go to a Bluetooth and a WiFi discovery manager,
 * and connection requests go to the matching connection manager. Send and disconnect requests go
 * through one shared protocol listener, which both connection managers also report to. onCreate
 * builds every collaborator that onIntent and onDestroy use, and it registers a ping receiver for
 * the service's lifetime.
 */
package com.quararix.android.apps.battleship.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.communication.connection.ConnectException;
import com.quararix.android.apps.battleship.communication.connection.bluetooth.BluetoothConnectionManager;
import com.quararix.android.apps.battleship.communication.connection.wifi.WiFiConnectionManager;
import com.quararix.android.apps.battleship.communication.discovery.DiscoveryManager;
import com.quararix.android.apps.battleship.communication.discovery.DiscoveryManagersNotifier;
import com.quararix.android.apps.battleship.communication.discovery.PlayerDevice;
import com.quararix.android.apps.battleship.communication.discovery.bluetooth.BluetoothDiscoveryManager;
import com.quararix.android.apps.battleship.communication.discovery.wifi.WiFiDevice;
import com.quararix.android.apps.battleship.communication.discovery.wifi.WiFiDiscoveryManager;
import com.quararix.android.apps.battleship.protocol.Message;
import com.quararix.android.apps.battleship.protocol.ProtocolListener;
import com.quararix.android.apps.battleship.protocol.invokers.PingThread;
import com.quararix.android.apps.battleship.social.ScoreloopPlayersInfoCache;
import com.quararix.android.apps.battleship.ui.NotifyManager;
import com.quararix.android.apps.battleship.ui.invite.ReconnectDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BattleShipService extends Service {
	public static final String ACTION_DISCOVER_START = "ACTION_DISCOVER_START";
	public static final String ACTION_DISCOVER_STOP = "ACTION_DISCOVER_STOP";
	public static final String ACTION_DISCOVER_GET_LIST = "ACTION_DISCOVER_GET_LIST";
	public static final String ACTION_CONNECT = "ACTION_CONNECT";
	public static final String ACTION_SEND = "ACTION_SEND";
	public static final String ACTION_SEND_ACTION = "ACTION_SEND_ACTION";
	public static final String ACTION_CONFIRM_INVITE = "ACTION_CONFIRM_INVITE";
	/**
	 * The intent action string differs from the constant's name. Senders and this service both use
	 * the constant, so only the value must stay distinct from the other actions.
	 */
	public static final String ACTION_DISCONNECT = "ACTION_CANCEL_INVITE";
	/**
	 * Built over the same manager list as the discovery managers; it supplies the device list on
	 * request and resolves an address to a known device during connect.
	 */
	private DiscoveryManagersNotifier notifier;
	private List<DiscoveryManager> managers;
	private HandlerThread thread;
	/**
	 * Every intent's work is posted to this handler, so it must exist before any intent arrives;
	 * it is created in onCreate, which Android runs before any onStartCommand.
	 */
	private Handler handler;
	private BluetoothConnectionManager bluetoothConnectionManager;
	private WiFiConnectionManager wifiConnectionManager;
	private PingThread pingThread;
	private PingReceiver pingReceiver;
    
	/**
	 * Both connection managers use this as their event listener, and onIntent calls it directly to
	 * send messages and to disconnect.
	 */
	private ProtocolListener listener = new ProtocolListener() {
    	
    	@Override
		public void disconnect(String address) {
			// Tells the UI that the link ended, reported as an exception, before the base class
			// performs the disconnect.
			NotifyManager ui = BattleShipApplication.getInstance().getNotifyManager();
			ui.sendConnectionException(new Exception("disconnected"), address);
			super.disconnect(address);
		}
    	
		@Override
		public void onException(final Exception e, final String address) {
			// Only connection failures open the reconnect dialog for the address; other exceptions
			// are not acted on here.
			if (e instanceof ConnectException) {
                ReconnectDialog.show(BattleShipService.this, null,
                        address);
			}
		}
    };

	public BattleShipService() {
		// The list exists before onCreate, so both discovery managers and the notifier share the
		// same instance.
		managers = new ArrayList<DiscoveryManager>();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		pingThread = new PingThread();
	    pingThread.start();
		managers.add(new BluetoothDiscoveryManager(this));
		managers.add(new WiFiDiscoveryManager(this));
		notifier = new DiscoveryManagersNotifier(this, managers);
		bluetoothConnectionManager = new BluetoothConnectionManager();
		bluetoothConnectionManager.setListener(listener);
		wifiConnectionManager = new WiFiConnectionManager();
		wifiConnectionManager.setListener(listener);
		// Managers are created only after the notifier has been built over them.
		for (DiscoveryManager manager : managers) {
			manager.create();
		}
		pingReceiver = new PingReceiver();
		registerReceiver(pingReceiver, PingReceiver.getIntentFilter());
		// This thread serializes intent handling; it has to be started before the Handler can take
		// its looper.
		thread = new HandlerThread("");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	@Override
	public void onDestroy() {
		for (DiscoveryManager manager : managers) {
			manager.destroy();
		}
		unregisterReceiver(pingReceiver);
		bluetoothConnectionManager.destroy();
		wifiConnectionManager.destroy();
		// Thread.stop is not supported on Android; quit ends the looper and with it the thread.
		thread.quit();
		pingThread.stop();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onIntent(intent);
		// Sticky means the system restarts the service after killing it, possibly with a null
		// intent, which the posted task ignores.
		return START_STICKY;
	}

	protected void onIntent(final Intent intent) {
		// Work runs on the handler thread, so a slow connect delays later intents but never blocks
		// the caller.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (intent == null) {
					return;
				}
				String action = intent.getAction();
				// An empty action, as sent by the helper's startServer, does nothing beyond
				// keeping the service running.
				if (!TextUtils.isEmpty(action)) {
					if (action.equals(ACTION_DISCOVER_START)) {
						for (DiscoveryManager manager : managers) {
							manager.start();
						}
					}

					if (action.equals(ACTION_DISCOVER_STOP)) {
						for (DiscoveryManager manager : managers) {
							manager.stop();
						}
					}

					if (action.equals(ACTION_DISCOVER_GET_LIST)) {
						notifier.sendIntent();
					}

					if (action.equals(ACTION_CONNECT)) {
						// A device passed in the intent is preferred; otherwise the address extra
						// is looked up among the discovered devices.
						PlayerDevice player = intent
								.getParcelableExtra("data");
                        String address = null;
                        if (player == null) {
                            address = intent.getStringExtra(BattleShipServiceHelper.KEY_ADDRESS);
                            player = notifier.getDevice(address);
                        }
                        
                        if(player == null) {
                        	// With no known device the failure is still reported, and then a
                        	// connection is attempted from the address alone. A null address, or
                        	// the text null, ends the task here.
                        	listener.onException(new IOException("no device now"), address);
                        	if(TextUtils.isEmpty(address) || "null".equals(address)) {
                        		return;
                        	}
                        	
                        	// Any string shaped like six colon-separated pairs, such as
                        	// 00:11:22:33:44:55, is taken as a Bluetooth address; anything else is
                        	// treated as a WiFi host.
                        	boolean isBluetooth = address.matches("..:..:..:..:..:..");
                        	
                        	if(isBluetooth) {
                        		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        		// Without a default Bluetooth adapter no connection is attempted.
                        		if(bluetoothAdapter != null) {
                        			BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        							bluetoothConnectionManager.connect(device);
                        		}
                        	} else {
                        		//wifi
                        		String suggestedAddress = ScoreloopPlayersInfoCache.getMainAddressPart(address) + ":9999";
                        		// The WiFi target is the main part of the given address with port
                        		// 9999 appended.
                        		WiFiDevice wifi = new WiFiDevice(suggestedAddress, "");
								PlayerDevice device = new PlayerDevice(wifi);
                                wifiConnectionManager.connectTo(device);
                        	}
                        } else {
                        	// A known device is handed to both connection managers in turn,
                        	// Bluetooth first.
                        	bluetoothConnectionManager.connect(player.getBluetoothDevice());
                        	wifiConnectionManager.connectTo(player);
                        }
					}

					if (action.equals(ACTION_SEND)) {
						String data = intent.getStringExtra("data");
						String address = intent
								.getStringExtra(BattleShipServiceHelper.KEY_ADDRESS);
						// Raw data goes out as it is; ACTION_SEND_ACTION instead wraps the data
						// together with an action name in a Message.
						listener.sendMessage(data, address);
					}
					
					if (action.equals(ACTION_SEND_ACTION)) {
						String data = intent.getStringExtra("data");
						String messageAction = intent
								.getStringExtra(BattleShipServiceHelper.KEY_ACTION);
						String address = intent
								.getStringExtra(BattleShipServiceHelper.KEY_ADDRESS);
                        Message message = new Message(messageAction, data);
                        listener.sendMessage(message, address);
					}

					if (action.equals(ACTION_DISCONNECT)) {
                        String address = intent.getStringExtra(BattleShipServiceHelper.KEY_ADDRESS);
                        // Goes through the listener, so the UI is told of the disconnection as
                        // well.
                        listener.disconnect(address);
					}
				}
			}

		});
	}

}
