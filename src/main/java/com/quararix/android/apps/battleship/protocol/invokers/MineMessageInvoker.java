/*
 * Sends and receives mine hits as a JSON-encoded android Point, for example {"x":1,"y":5}, which
 * on receipt calls game.onReceiveMineShoot(1, 5).
 */
package com.quararix.android.apps.battleship.protocol.invokers;

import android.graphics.Point;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.logic.Game;
import com.quararix.android.apps.battleship.protocol.Message;
import com.quararix.android.apps.battleship.social.ScoreloopPlayersInfoCache;
import com.google.gson.Gson;

public class MineMessageInvoker extends BaseMessageInvoker {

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
      // The mine is applied only while a game exists, the payload parsed to a point, and the
      // sender equals the opponent address held in settings; otherwise nothing happens.
      if (game != null && point != null
            && ScoreloopPlayersInfoCache.isAddressEqual(address, application.getSettings().getPlayerAddress())) {
         game.onReceiveMineShoot(point.x, point.y);
      }
   }

}
