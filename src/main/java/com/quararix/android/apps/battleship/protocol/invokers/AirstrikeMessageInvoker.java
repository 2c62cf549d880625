/*
 * Sends and receives airstrike coordinates. The payload is an android Point written as JSON, for
 * example {"x":4,"y":7}, which on receipt becomes game.onReceiveAirstrike(4, 7).
 */
package com.quararix.android.apps.battleship.protocol.invokers;

import android.graphics.Point;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.logic.Game;
import com.quararix.android.apps.battleship.protocol.Message;
import com.quararix.android.apps.battleship.social.ScoreloopPlayersInfoCache;
import com.google.gson.Gson;

public class AirstrikeMessageInvoker extends BaseMessageInvoker {

   public void send(String address, int x, int y) {
      send(address, new Point(x, y));
   }
   
   public void send(String address, Point point) {
      Gson gson = new Gson();
      String jsonMessage = gson.toJson(point);
      super.sendMessage(jsonMessage, address);
   }
   
   @Override
   public void onReceive(Message message, String address) {
      String jsonMessage = message.getData();
      Gson gson = new Gson();
      Point point = gson.fromJson(jsonMessage, Point.class);
      BattleShipApplication application = BattleShipApplication.getInstance();
      Game game = application.getGame();
      // Acts only while a game exists, the payload parsed to a point, and the sender matches the
      // opponent address kept in settings; airstrikes from any other sender are ignored.
      if (game != null && point != null
            && ScoreloopPlayersInfoCache.isAddressEqual(address, application.getSettings().getPlayerAddress())) {
         game.onReceiveAirstrike(point.x, point.y);
      }
   }
   
}
