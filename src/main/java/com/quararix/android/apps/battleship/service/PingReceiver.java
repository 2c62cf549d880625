/*
 * Detects lost peers from ping broadcasts. Each ping records its arrival time for the sending
 * address and schedules a check 15 seconds later. If no newer ping has refreshed that address by
 * then, the entry is dropped and a ping-lost broadcast carrying the address is sent.
 */
package com.quararix.android.apps.battleship.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.quararix.android.apps.battleship.BattleShipApplication;

import java.util.HashMap;

public class PingReceiver extends BroadcastReceiver {
	private static final String TAG = "PingReceiver";
	private static final long MAX_DELAY_TIME = 15000;
	/**
	 * Holds the latest ping time per address. onReceive writes it, and the delayed checks read it
	 * on the thread that received the ping.
	 */
	private HashMap<String, Long> pings = new HashMap<String, Long>();

	public static IntentFilter getIntentFilter() {
		return new IntentFilter(
				"com.quararix.android.apps.battleship.protocol.invorkers.PingInvorker.ACTION_PING");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String address = intent.getStringExtra(BattleShipServiceHelper.KEY_ADDRESS);
		Long time = System.currentTimeMillis();
		pings.put(address, time);
		Log.v(TAG, "ping from " + address);
		Handler hand = new Handler();
		hand.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (pings.containsKey(address)) {
					Long prevtime = pings.get(address);
					Long currentTime = System.currentTimeMillis();
					Long period = currentTime - prevtime; 
					Log.v(TAG, "ping from " + address + " check " + period);
					// Each ping schedules its own check, so only the newest ping decides. Pings at
					// 0 and 5000 ms give a check at 15000 ms that sees a 10000 ms gap, so there is
					// no loss; the check at 20000 ms decides.
					if(period > MAX_DELAY_TIME) {
						pings.remove(address);
						onPingLost(context, address);
					}
				}
			}
		}, MAX_DELAY_TIME);
	}

	public void onPingLost(Context context, String address) {
		String singlePlayerId = BattleShipApplication.getInstance().getSettings().getPlayerAddress();
		// No broadcast is sent when the stored player address is empty or equals pc in any letter
		// case.
		if(!TextUtils.isEmpty(singlePlayerId) && !"pc".equalsIgnoreCase(singlePlayerId)) {
			Intent intent = new Intent("com.quararix.android.apps.battleship.protocol.invorkers.PingInvorker.ACTION_PING_LOST");
			intent.putExtra(BattleShipServiceHelper.KEY_ADDRESS, address);
			context.sendBroadcast(intent);
			Log.i(TAG, "ping lost " + address);
		}
	}

}
