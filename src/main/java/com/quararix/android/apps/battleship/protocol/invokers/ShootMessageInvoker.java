package com.quararix.android.apps.battleship.protocol.invokers;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.logic.Game;
import com.quararix.android.apps.battleship.protocol.Message;
import com.quararix.android.apps.battleship.social.ScoreloopPlayersInfoCache;
import com.google.gson.Gson;

public class ShootMessageInvoker extends BaseMessageInvoker {

   /**
    * Field names become the JSON keys, so both peers must keep xPosition and yPosition unchanged.
    */
   private static class ShootInfoDTO{
      int xPosition;
      int yPosition;
   }
   
   public void send(String address, int xPosition, int yPosition) {
      ShootInfoDTO shootInfoDTO = new ShootInfoDTO();
      shootInfoDTO.xPosition = xPosition;
      shootInfoDTO.yPosition = yPosition;
      Gson gson = new Gson();
      String jsonMessage = gson.toJson(shootInfoDTO);
      super.sendMessage(jsonMessage, address);
   }

   @Override
   public void onReceive(Message message, String address) {
      String jsonMessage = message.getData();
      Gson gson = new Gson();
      final ShootInfoDTO shootInfoDTO = gson.fromJson(jsonMessage, ShootInfoDTO.class);
      BattleShipApplication application = BattleShipApplication.getInstance();
      final Game game = application.getGame();
      // Ignored when no game is running, when the payload is empty, or when the sender is not the
      // current opponent stored in settings. The shot runs on the game's handler, the screen's
      // thread, so the game's lists never change while the screen walks them.
      if (game != null && shootInfoDTO != null
            && ScoreloopPlayersInfoCache.isAddressEqual(address, application.getSettings().getPlayerAddress())) {
         game.getHandler().post(new Runnable() {
            public void run() {
               game.onReceiveShoot(shootInfoDTO.xPosition, shootInfoDTO.yPosition);
            }
         });
      }
   }

}
