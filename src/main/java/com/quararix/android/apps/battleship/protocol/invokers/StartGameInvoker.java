/*
 * Starts a match. Sending emits an empty-payload message and broadcasts ACTION_GAME_STARTED
 * locally. Receiving accepts the start only when no opponent is set: it broadcasts
 * ACTION_START_GAME, builds a new board for the sender and shows a toast; otherwise it declines
 * with a cancel-invite message.
 */
package com.quararix.android.apps.battleship.protocol.invokers;

import android.content.Intent;
import android.text.TextUtils;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.R;
import com.quararix.android.apps.battleship.protocol.Message;

public class StartGameInvoker extends BaseMessageInvoker {

   public static final String ACTION_START_GAME = "com.quararix.android.apps.battleship.protocol.invorkers.StartGameInvorker.ACTION_START_GAME";
   public static final String ACTION_GAME_STARTED = "com.quararix.android.apps.battleship.protocol.invorkers.StartGameInvorker.ACTION_GAME_STARTED";
   public static final String KEY_ADDRESS = "KEY_ADDRESS";

   public void sendMessage(String address) {
      super.sendMessage("", address);
      
      Intent intent = new Intent(ACTION_GAME_STARTED)
            .putExtra(KEY_ADDRESS, address);
      BattleShipApplication application = BattleShipApplication.getInstance();
      application.sendBroadcast(intent);
   }

   @Override
   public void onReceive(Message message, String address) {
      Intent result = new Intent(ACTION_START_GAME);
      result.putExtra(KEY_ADDRESS, address);

      BattleShipApplication application = BattleShipApplication.getInstance();
      String currectPlayerAddress = application.getSettings().getPlayerAddress();

      // Any stored opponent address, including "pc", marks this player as busy, so the sender gets
      // a cancel-invite instead.
      if (TextUtils.isEmpty(currectPlayerAddress)) {
         application.sendBroadcast(result);
         application.getShipsArrangement().createNewBoard(address);
         String opponentName = application.getPlayersCacheService().getPlayerName(address);
         // The text is the game_start resource, one space, then the name cached for the sender by
         // the invite and player-info exchanges.
         String toastMsg = application.getString(R.string.game_start) + " " + opponentName;
         application.getNotifyManager().showToast(toastMsg);
      } else {
         new CancelInviteMessageInvoker().sendMessage(address);
      }
   }

}
