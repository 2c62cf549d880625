/*
 * Carries a surrender notice with an empty payload; on receipt the running game learns that the
 * opponent left.
 */
package com.quararix.android.apps.battleship.protocol.invokers;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.logic.Game;
import com.quararix.android.apps.battleship.protocol.Message;
import com.quararix.android.apps.battleship.social.ScoreloopPlayersInfoCache;

public class SurrenderMessageInvoker extends BaseMessageInvoker {

   public void sendMessage(String address) {
      super.sendMessage("", address);
   }

   @Override
   public void onReceive(Message data, String address) {
      //notify game
      BattleShipApplication application = BattleShipApplication.getInstance();
      Game game = application.getGame();
      // Ignored when there is no game or the sender differs from the opponent address in settings;
      // the Message argument itself is never read.
      if (game != null
            && ScoreloopPlayersInfoCache.isAddressEqual(address, application.getSettings().getPlayerAddress())) {
         game.onOpponentLeaveGame();
      }
   }

}
