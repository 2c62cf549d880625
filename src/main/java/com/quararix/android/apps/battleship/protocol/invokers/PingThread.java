/*
 * Sends a ping to the current remote opponent about once a second on the main looper, rescheduling
 * itself after each run until stopped.
 */
package com.quararix.android.apps.battleship.protocol.invokers;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quararix.android.apps.battleship.BattleShipApplication;

public class PingThread implements Runnable {

   private Handler handler = new Handler(Looper.getMainLooper());
   
   @Override
   public void run() {
      BattleShipApplication application = BattleShipApplication.getInstance();
      String address = application.getSettings().getPlayerAddress();
      if(TextUtils.isEmpty(address) || "pc".equalsIgnoreCase(address)) {
         // no remote opponent: skip ping
      } else {
         new PingInvoker().sendMessage(address);
      }
      //run again
      start();
   }
   
   /**
    * Each call queues another pending run; stop clears all of them, because removeCallbacks
    * removes every queued post of this runnable.
    */
   public void start() {
      handler.postDelayed(this, PingInvoker.PING_TIMEOUT);
   }
   
   public void stop() {
      handler.removeCallbacks(this);
   }

}
