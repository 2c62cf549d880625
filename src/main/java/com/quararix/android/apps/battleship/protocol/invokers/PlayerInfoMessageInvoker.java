/*
 * Exchanges a player's social info as JSON. A received record is cached under the sender's
 * address, and then the server's discoverBluetoothGet is called.
 */
package com.quararix.android.apps.battleship.protocol.invokers;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.protocol.Message;
import com.quararix.android.apps.battleship.social.PlayerSocialInfo;
import com.google.gson.Gson;

public class PlayerInfoMessageInvoker extends BaseMessageInvoker {

   public void sendMessage(PlayerSocialInfo data, String address) {
      Gson gson = new Gson();
      String json = gson.toJson(data);
      super.sendMessage(json, address);      
   }
   
   @Override
   public void onReceive(Message message, String address) {
      //read message
      String jsonMessage = message.getData();
      Gson gson = new Gson();
      PlayerSocialInfo data = gson.fromJson(jsonMessage, PlayerSocialInfo.class);
      BattleShipApplication application = BattleShipApplication.getInstance();
      // Replaces whatever entry the cache held for this address; a payload that parses to null is
      // stored as null.
      application.getPlayersCacheService().putPlayerInfo(address, data);
      application.getServer().discoverBluetoothGet();
   }
   

}
