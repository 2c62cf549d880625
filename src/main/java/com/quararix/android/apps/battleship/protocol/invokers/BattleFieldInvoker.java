/*
 * Exchanges board item lists. Outgoing items are encoded by ItemDTO, and a received list is
 * decoded and handed to the ships arrangement together with the sender's address.
 */
package com.quararix.android.apps.battleship.protocol.invokers;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.protocol.Message;
import com.quararix.android.apps.battleship.ui.view.battlefield.Item;

import java.util.List;

public class BattleFieldInvoker extends BaseMessageInvoker {

  
   public void sendMessage(List<Item> items, String address) {
      String jsonMessage = ItemDTO.toString(items);
      super.sendMessage(jsonMessage, address);
   }
   
   @Override
   public void onReceive(Message message, String fromAddress) {
      String jsonMessage = message.getData();
      // Unknown item types are dropped during decoding, so items may be shorter than the list that
      // was sent.
      List<Item> items = ItemDTO.fromString(jsonMessage);
      BattleShipApplication application = BattleShipApplication.getInstance();
      application.getShipsArrangement().setOpponentItems(items, fromAddress);
   }

}
