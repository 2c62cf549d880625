/*
 * Gives UI code a plain method interface to the background service. Most calls pack their
 * arguments into an intent with one of the service's action names and start the service, which
 * then does the work on its own thread. Extras use the keys declared here, and the service reads
 * them back with the same keys. Invites and invite cancellations skip the service and are sent
 * directly through protocol invokers.
 */
package com.quararix.android.apps.battleship.service;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.communication.discovery.PlayerDevice;
import com.quararix.android.apps.battleship.protocol.invokers.CancelInviteMessageInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.InviteMessageInvoker;
import com.quararix.android.apps.battleship.social.PlayerSocialInfo;
import com.quararix.android.apps.battleship.social.SocialManager;

public class BattleShipServiceHelper implements IBattleShipService {
	/**
	 * Must equal the literal extra name that the service reads for devices and message data.
	 */
	public static final String KEY_DATA = "data";
	public static final String KEY_ADDRESS = "KEY_ADDRESS";
	public static final String KEY_ACTION = "KEY_ACTION";
	private Context context;

	public BattleShipServiceHelper(Context c) {
		this.context = c;
	}

	@Override
	public void enableBluetooth() {
		Intent discoverableIntent = new Intent(
				BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		// Needed because the context may not be an activity, and starting an activity from any
		// other context requires a new task.
		discoverableIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A duration of 0 asks Android for discoverability with no timeout.
		discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION,
				0);
		context.startActivity(discoverableIntent);
	}

	@Override
	public void discoverBluetoothStart() {
		Intent intent = new Intent(context, BattleShipService.class);
		intent.setAction(BattleShipService.ACTION_DISCOVER_START);
		// startService also creates the service on first use; repeated calls only deliver another
		// intent.
		context.startService(intent);
	}

	@Override
	public void discoverBluetoothStop() {
		Intent intent = new Intent(context, BattleShipService.class);
		intent.setAction(BattleShipService.ACTION_DISCOVER_STOP);
		context.startService(intent);
	}

	@Override
	public void discoverBluetoothGet() {
		Intent intent = new Intent(context, BattleShipService.class);
		intent.setAction(BattleShipService.ACTION_DISCOVER_GET_LIST);
		context.startService(intent);
	}

	@Override
	public void connect(String address) {
		Intent intent = new Intent(context, BattleShipService.class);
		intent.setAction(BattleShipService.ACTION_CONNECT);
		// Only the address is sent. The service resolves it against the discovered devices and
		// falls back to a direct connection attempt.
		intent.putExtra(KEY_ADDRESS, address);
		context.startService(intent);
	}
	
	@Override
	public void connect(PlayerDevice player) {
		Intent intent = new Intent(context, BattleShipService.class);
		intent.setAction(BattleShipService.ACTION_CONNECT);
		// PlayerDevice goes in as a Parcelable extra, which the service reads back with
		// getParcelableExtra.
		intent.putExtra(KEY_DATA, player);
		context.startService(intent);
	}

	@Override
	public void sendMessage(String message, String address) {
		Intent intent = new Intent(context, BattleShipService.class);
		intent.setAction(BattleShipService.ACTION_SEND);
		intent.putExtra(KEY_DATA, message);
		intent.putExtra(KEY_ADDRESS, address);
		context.startService(intent);
	}
	
	@Override
	public void sendMessage(String action, String message, String address) {
		Intent intent = new Intent(context, BattleShipService.class);
		intent.setAction(BattleShipService.ACTION_SEND_ACTION);
		intent.putExtra(KEY_DATA, message);
		intent.putExtra(KEY_ACTION, action);
		intent.putExtra(KEY_ADDRESS, address);
		context.startService(intent);
	}

	@Override
	public void invite(PlayerDevice player) {
		String address = player.getAddress();
		SocialManager manager = BattleShipApplication.getInstance().getSocialManager();
		// The invite carries the player's cached name, avatar and score, and is sent to the
		// device's address without going through the service.
		PlayerSocialInfo info = new PlayerSocialInfo();
		info.setName(manager.getCachedPlayerName());
		info.setImage(manager.getCachedAvatarUrl());
		info.setScore(manager.getCachedScore());
		new InviteMessageInvoker().sendMessage(info, address);
	}

	@Override
	public void disconnect(String address) {
		Intent intent = new Intent(context, BattleShipService.class);
		intent.setAction(BattleShipService.ACTION_DISCONNECT);
		intent.putExtra(KEY_ADDRESS, address);
		context.startService(intent);
	}

	@Override
	public void startServer() {
		Intent intent = new Intent(context, BattleShipService.class);
		// With an empty action the service performs no task. The call only makes sure the service
		// is running, with its discovery managers created and its ping receiver registered.
		intent.setAction("");
		context.startService(intent);
	}

	@Override
	public void cancelInvite(String address) {
		new CancelInviteMessageInvoker().sendMessage(address);
	}

	@Override
	public void confirmInvite(String address) {
	}

}
