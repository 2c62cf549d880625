/*
 * Finds nearby Bluetooth devices and reports them to a DiscoveryListener as fresh PlayerDevice
 * lists. start() checks the app setting, the adapter and its enabled state, clears the list,
 * registers mReceiver and begins adapter discovery. Each found device is appended and followed by
 * an update. A finished discovery or a failed start leads to stop(), which cancels discovery,
 * unregisters the receiver and reports the final list. The inScan flag pairs each register with
 * exactly one unregister.
 */
package com.quararix.android.apps.battleship.communication.discovery.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.communication.discovery.DiscoveryListener;
import com.quararix.android.apps.battleship.communication.discovery.DiscoveryManager;
import com.quararix.android.apps.battleship.communication.discovery.PlayerDevice;

import java.util.ArrayList;
import java.util.Set;

public class BluetoothDiscoveryManager implements DiscoveryManager {

	private Context context;

	private BluetoothAdapter bluetoothAdapter;

	private ArrayList<BluetoothDevice> devices;
	private DiscoveryListener listener; 

	/**
	 * True from the start of a scan until stop(); it keeps start() from registering mReceiver
	 * twice and stop() from unregistering a receiver that was never registered.
	 */
	private boolean inScan = false; 

	/** Проверка процесса сканирования **/
	public boolean isScan() {
		return inScan; 
	}

	/** Проверка является ли сейчас процесс сканирования **/
	public static boolean isDiscovering() { 
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

		return (adapter == null) ? false : adapter.isDiscovering(); 
	}

	/** Проверка активен ли адаптер **/
	public static boolean isEnabled() { 
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

		return (adapter == null) ? false : adapter.isEnabled(); 
	}

	/** Проверка наличия интерфейса и запрос на его включение **/
	public static boolean switchState(Activity vActivity, int requestCode) {
		// Returns false only when the device has no adapter; if the adapter is off it launches the
		// system enable request, whose answer arrives in the activity's onActivityResult, and
		// returns true without waiting for it.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			return false; 
		}
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			vActivity.startActivityForResult(enableBtIntent, requestCode);
		}
		return true; 
	}


	private BroadcastReceiver scanModeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			int scanMode = intent.getExtras().getInt(BluetoothAdapter.EXTRA_SCAN_MODE);
			// Acts only when both the action is a scan-mode change and the new mode is connectable
			// plus discoverable; then it starts a scan or reports no support.
			if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action) && BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE == scanMode) {

				if (bluetoothAdapter == null) {
					notifyNotSupported();
				} else {
					start();
				}
			}
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// There is no duplicate check, so a device reported twice appears twice in the
				// list.
				devices.add(device);
				notifyUpdated();
			}

			if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// The end of discovery ends the scan through stop(), which sends the final list in
				// onStop.
				stop();
			}
			if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
			}
		}
	};

	public BluetoothDiscoveryManager(Context context) {
		this.context = context;

		//Инициализация 
		devices = new ArrayList<BluetoothDevice>();

		//Получим BluetoothAdapter
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		//Обработка ситуации когда нет интерфейса на устройстве
		if (bluetoothAdapter == null) {
			notifyNotSupported();
		}
	}

	/**
	 * Returns the live field, so callers see later additions and the clear() at each new scan.
	 */
	public ArrayList<BluetoothDevice> getDevices() {
		return devices;
	}

	@Override
	public void create() {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void setDiscoveryListener(DiscoveryListener listener) {
		this.listener = listener;
	}

	@Override
	public void start() {
		// With search disabled in the settings, the call returns without any listener callback.
		if (!BattleShipApplication.getInstance().getSettings().isBluetoothSearchEnabled()) {
			return;
		}
		if (bluetoothAdapter == null) {
			notifyNotSupported();
			return; 
		}
		if (bluetoothAdapter.isEnabled() == false) {
			// The adapter is off: the listener gets the current list, no scan starts and inScan
			// stays false.
			notifyUpdated(); 
			return; 
		}
		if (inScan == false) {
			inScan = true; 
			// Очищаем список устройств
			devices.clear();
			//Регистрируем широковещательные сообщения из канала Bluetooth устройства
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			// The receiver is registered before startDiscovery so the first broadcasts are not
			// missed.
			context.registerReceiver(mReceiver, filter);

			//Начинаем сканировать устройства
			boolean isStarted = bluetoothAdapter.startDiscovery();
			if (isStarted) {
				notifyStart();
			} else {
				// inScan is already true, so stop() really unregisters and sends onStop; the
				// notifyUpdated below then still follows, giving the listener onStop and then
				// onUpdate with the empty list.
				stop();
			}
			// Уведомим объект, у которого установлен обработчик
			// события
			notifyUpdated();
		}
	}

	@Override
	public void stop() {
		// Repeated calls, such as a discovery-finished broadcast after a manual stop, do nothing.
		if (inScan) {
			inScan = false; 
			if (bluetoothAdapter == null) {
				notifyNotSupported(); 
			} else {
				bluetoothAdapter.cancelDiscovery();
				context.unregisterReceiver(mReceiver);
				notifyStop();
			}
		}
	}

	/**
	 * Builds a new list on each call, so listeners get a snapshot of the list at that moment.
	 */
	private ArrayList<PlayerDevice> createPlayerDevicesList(ArrayList<BluetoothDevice> bluetoothList) {
		ArrayList<PlayerDevice> playerDevices = new ArrayList<PlayerDevice>();
		for (BluetoothDevice btDevice : bluetoothList) {
			playerDevices.add(new PlayerDevice(btDevice));
		}
		return playerDevices;
	}

	//*******************************************************//
	// Сервисные методы.
	//*******************************************************//
	private void notifyNotSupported() {
		if (listener != null) {
			listener.notSupported();
		}
	}

	private void notifyStart() {
		if (listener != null) {
			listener.onStart();
		}
	}

	private void notifyStop() {
		if (listener != null) {
			listener.onStop(createPlayerDevicesList(devices));
		}
	}

	private void notifyUpdated() {
		if (listener != null) {
			listener.onUpdate(createPlayerDevicesList(devices));
		}
	}

	//Добавление в общий список спаренных устройств
	private void showPairedDevices() {
		// Appends bonded devices to the discovery list without clearing it or notifying the
		// listener; the adapter must be non-null here.
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				devices.add(device);
			}
		}
	}
}
