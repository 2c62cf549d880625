/*
 * Withdraws an invitation on both sides: the sending side sends, disconnects and notifies, while
 * the receiving side only notifies.
 */
package com.quararix.android.apps.battleship.protocol.invokers;

import android.content.Intent;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.protocol.Message;

public class CancelInviteMessageInvoker extends BaseMessageInvoker {

   public static final String ACTION_CANCEL_INVITE = "om.quararix.android.apps.battleship.protocol.invorkers.CancelInviteMessageInvorker.ACTION_CANCEL_INVITE";
   public static final String KEY_ADDRESS = "address";
   
   public void sendMessage(String address) {
      super.sendMessage("", address);
      // The cancel message is handed to the server before the connection to that address is
      // dropped.
      BattleShipApplication.getInstance().getServer().disconnect(address);
      // The literal "address" extra key equals KEY_ADDRESS, so receivers read both broadcasts the
      // same way.
      Intent intent = new Intent(ACTION_CANCEL_INVITE).putExtra("address", address);
      BattleShipApplication.getInstance().sendBroadcast(intent);
      BattleShipApplication.getInstance().getShipsArrangement().onCancelInvite(address);
   }
   
   @Override
   public void onReceive(Message message, String address) {
      // Unlike sendMessage, receiving does not disconnect; only the broadcast goes out and the
      // ships arrangement is told.
      Intent intent = new Intent(ACTION_CANCEL_INVITE);
      intent.putExtra(KEY_ADDRESS, address );
      BattleShipApplication.getInstance().sendBroadcast(intent);
      BattleShipApplication.getInstance().getShipsArrangement().onCancelInvite(address);
   }

}
