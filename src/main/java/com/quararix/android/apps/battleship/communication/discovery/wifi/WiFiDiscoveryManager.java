package com.quararix.android.apps.battleship.communication.discovery.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.quararix.android.apps.battleship.communication.discovery.DiscoveryListener;
import com.quararix.android.apps.battleship.communication.discovery.DiscoveryManager;
import com.quararix.android.apps.battleship.communication.discovery.PlayerDevice;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class WiFiDiscoveryManager implements DiscoveryManager {
	public static final String TAG = "WiFiDiscoveryManager";

	/**
	 * Retry period for waiting on a Wi-Fi address, and how long a scan runs before it stops
	 * itself.
	 */
	public final static int SERVICE_INIT_TRY_PERIOD = 5 * 1000;
	public final static int AUTO_TURN_OFF_TIME = 60 * 1000;
	/**
	 * Peers find each other only if they advertise and browse this exact type.
	 */
	private final static String TYPE = "_enterrabattleship._tcp.local.";

	private Context context;
	Handler handler = new Handler();
	private JmDNS jmdns = null;
	private ServiceInfo serviceInfo; 
	private ServiceListener listener = null;
	private String deviceName = "Battleship Player";
	/**
	 * Keyed by "ip:port", so a peer that resolves again replaces its entry. JmDNS threads change it
	 * while the auto-stop timer reads it.
	 */
	private Map<String, WiFiDevice> devices;
	private Timer timer;

	private String localIp;
	private volatile boolean serviceDestroyed;

	// Multicast lock held while the jmDNS service is running.
	WifiManager.MulticastLock lock;

	public WiFiDiscoveryManager(Context context) {
		this.context = context;
		devices = new ConcurrentHashMap<String, WiFiDevice>();
	}

	public WiFiDiscoveryManager(Context context, String deviceName) {
		this.context = context;
		devices = new ConcurrentHashMap<String, WiFiDevice>();
		this.deviceName = deviceName;
	}

	@Override
	public synchronized void create() {
		// Brings the service up when Wi-Fi is enabled and tears it down when Wi-Fi is disabled.
		context.registerReceiver(wifiStateChangedReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
		initJmDnsService();
	}

	@Override
	public synchronized void destroy() {
		context.unregisterReceiver(wifiStateChangedReceiver);
		destroyJmDnsService();
	}

	@Override
	public void setDiscoveryListener(DiscoveryListener discoveryListener) {
		this.discoveryListener = discoveryListener;
	}

	@Override
	public synchronized void start() {
		//Если jmdns сервис был уничтожен, то при попытки поиска сервис пересоздается.
		if (serviceDestroyed) {
			create();
		} else {
			//Событие старта.
			if (discoveryListener != null) {
				discoveryListener.onStart();
			}

			if (!(jmdns == null)) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				} 

				// Only one auto-stop is pending, and each start() restarts the 60 s window.
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						stop();
					}
				}, AUTO_TURN_OFF_TIME);

				// The instance is kept so stop() can remove this same listener.
				jmdns.addServiceListener(TYPE, listener = new ServiceListener() {
					public void serviceAdded(ServiceEvent ev) {
						// serviceAdded carries only the name. Requesting info leads to
						// serviceResolved with the address and port.
						jmdns.requestServiceInfo(ev.getType(), ev.getName(), 1);
					}

					@Override
					public void serviceRemoved(ServiceEvent ev) {
						// A removal usually carries no address, so the device is found by the
						// service name, which is unique on the network.
						Iterator<WiFiDevice> iterator = devices.values().iterator();
						while (iterator.hasNext()) {
							if (ev.getName().equals(iterator.next().getName())) {
								iterator.remove();
							}
						}
					}

					@Override
					public void serviceResolved(ServiceEvent ev) {
						String name = ev.getName();
						Inet4Address addr = ev.getInfo().getInet4Addresses()[0];
						WiFiDevice device = new WiFiDevice(addr.getHostAddress() + ":" + ev.getInfo().getPort(), name);

						//Если найденное устройство не является локальным, то добавить в список найденных.
						if (localIp != null && !localIp.equals(addr.getHostAddress())) {
							devices.put(device.getAddress(), device);
						}

						if (discoveryListener != null) {
							discoveryListener.onUpdate(createPlayerDevicesList(devices.values()));
						}
					}
				});
			} else  {
				// With no jmdns yet, the listener gets onStop right after onStart.
				stop();
			}
		}
	}

	@Override
	public synchronized void stop() {
		if (jmdns != null) {
			// Удаляем слушателя служб.
			if (listener != null) {
				jmdns.removeServiceListener(TYPE, listener);
				listener = null;
			}
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (discoveryListener != null) {
			discoveryListener.onStop(createPlayerDevicesList(devices.values()));
		}
	}

	private ArrayList<PlayerDevice> createPlayerDevicesList(Collection<WiFiDevice> wifiDevicesList) {
		ArrayList<PlayerDevice> playerDevices = new ArrayList<PlayerDevice>();
		for (WiFiDevice wifiDevice : wifiDevicesList) {
			playerDevices.add(new PlayerDevice(wifiDevice));
		}
		return playerDevices;
	}

	private synchronized void destroyJmDnsService() {
		// Set first so the address wait loop in initJmDnsService ends.
		serviceDestroyed = true; 

		stop();

		if (jmdns != null) {
			jmdns.unregisterAllServices();
			try {
				jmdns.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			jmdns = null;
		}
		// Released also when no address came and jmdns was never created.
		if (lock != null && lock.isHeld()) {
			lock.release();
		}
	}

	private BroadcastReceiver wifiStateChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// jmDNS setup and close block on network I/O, so they run off the broadcast thread.
			new Thread() {
				public void run() {
					int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

					switch (wifiState) {
					case WifiManager.WIFI_STATE_ENABLED:
						initJmDnsService();
						break;
					case WifiManager.WIFI_STATE_DISABLED:
						destroyJmDnsService();
						break;
					default:
						break;
					}
				}
			}.start();
		}
	};

	private DiscoveryListener discoveryListener;

	private InetAddress getIpAddr() {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();

		// WifiInfo packs the first octet in the lowest byte. For example, 0x0500A8C0 gives
		// 192.168.0.5.
		byte[] ipByteArray = new byte[] { (byte) (ip & 0xff), (byte) ((ip >> 8) & 0xff), (byte) ((ip >> 16) & 0xff), (byte) ((ip >> 24) & 0xff) };

		InetAddress ipAddress = null;
		try {
			ipAddress = Inet4Address.getByAddress(ipByteArray);
		} catch (UnknownHostException e) {
		}

		// 0 means there is no address yet, and null keeps the caller waiting.
		if (ip == 0) {
			ipAddress = null;
		}

		return ipAddress;
	}

	private InetAddress getLocalIpAddress() {
		return getIpAddr(); 
	}

	private synchronized void initJmDnsService() {
		// The lock is held from here to destroy, so a second call (the sticky Wi-Fi state
		// broadcast that registering the receiver delivers) finds the service already starting.
		if (lock != null && lock.isHeld()) {
			return;
		}
		//Включим флаг работы сервиса
		serviceDestroyed = false; 

		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		lock = wifi.createMulticastLock("battleshiplock");
		// Reference counted, so every acquire needs its own release.
		lock.setReferenceCounted(true);
		lock.acquire();

		new Thread() {
			public void run() {
				try {
					InetAddress myIP; 

					// Polls every 5 s until Wi-Fi has an address or the service is destroyed.
					do {
						myIP = getLocalIpAddress();
						if (myIP == null) {
							try {
								Thread.sleep(SERVICE_INIT_TRY_PERIOD);
							} catch (InterruptedException e) {
							}
						}
					} while (myIP == null && !serviceDestroyed);

					if (myIP != null) {
						localIp = myIP.getHostAddress();

						JmDNS created = JmDNS.create(myIP);
						// destroy() may have run while JmDNS was created, or another start may
						// have set up jmdns: the new instance is then closed. Holding the lock
						// keeps destroy() out until start() has run.
						synchronized (WiFiDiscoveryManager.this) {
							if (serviceDestroyed || jmdns != null) {
								created.close();
								return;
							}
							jmdns = created;

							//Реклама сервиса
							serviceInfo = ServiceInfo.create(TYPE, deviceName, 9999, "");
							jmdns.registerService(serviceInfo);

							// serviceDestroyed is false here, so start() takes the browsing branch.
							WiFiDiscoveryManager.this.start();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
}
