/*
 * Sends a cancel-game message with an empty payload and, on receipt, cancels the running game when
 * the message comes from the current opponent.
 */
package com.quararix.android.apps.battleship.protocol.invokers;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.logic.Game;
import com.quararix.android.apps.battleship.protocol.Message;
import com.quararix.android.apps.battleship.settings.BattleShipSettings;
import com.quararix.android.apps.battleship.social.ScoreloopPlayersInfoCache;

public class CancelGameMessageInvoker extends BaseMessageInvoker {

   public static final String ACTION_CANCEL_GAME = "om.quararix.android.apps.battleship.protocol.invorkers.CancelGameMessageInvorker.ACTION_CANCEL_GAME";
   public static final String KEY_ADDRESS = "address";
   
   public void sendMessage(String address) {
      // The payload is an empty string; the receiver only needs the action.
      super.sendMessage("", address);
   }
   
   @Override
   public void onReceive(Message message, String address) {
      BattleShipApplication application = BattleShipApplication.getInstance();
      Game game = application.getGame();
      BattleShipSettings settings = application.getSettings();
      // With no game, or with a sender other than the opponent address in settings, the message is
      // ignored; cancelGame is called with true on this receive path.
      if(game != null 
            && ScoreloopPlayersInfoCache.isAddressEqual(address, settings.getPlayerAddress())) {
         game.cancelGame(true);
      }
   }
   

}
