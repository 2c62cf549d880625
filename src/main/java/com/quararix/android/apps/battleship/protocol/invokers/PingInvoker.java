/*
 * Receives keep-alive pings, announces each one inside the app with ACTION_PING and the sender's
 * address, and logs the gap since the previous ping. Sending carries an empty payload.
 */
package com.quararix.android.apps.battleship.protocol.invokers;

import android.content.Intent;
import android.util.Log;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.protocol.Message;

public class PingInvoker extends BaseMessageInvoker {
   
   public static final String ACTION_PING = "com.quararix.android.apps.battleship.protocol.invorkers.PingInvorker.ACTION_PING";
   public static final String ACTION_PING_LOST = "com.quararix.android.apps.battleship.protocol.invorkers.PingInvorker.ACTION_PING_LOST";
   public static final String KEY_ADDRESS = "KEY_ADDRESS"; 
   private static final String TAG = "PingInvorker";
   
   public static final int PING_TIMEOUT = 1000;
   /**
    * Kept per instance, so the gap is measured only across pings handled by the same invoker
    * object.
    */
   private long lastPingTime = 0;
   
   @Override
   public void onReceive(Message message, String address) {
      Intent intent = new Intent(ACTION_PING);
      intent.putExtra(KEY_ADDRESS, address);
      BattleShipApplication.getInstance().sendBroadcast(intent);
      final long currentTime = System.currentTimeMillis();
      // Measures delay beyond the expected interval: pings 1250 ms apart log 250. On the first
      // ping lastPingTime is 0, so the log shows nearly the whole current clock value.
      long timeSpent = (currentTime - lastPingTime) - PING_TIMEOUT;
      Log.v(TAG, "ping from " + address + " time=" + timeSpent);
      lastPingTime = currentTime;
   }
   
   public void sendMessage(String address) {
      super.sendMessage("", address);
   }
   

}
