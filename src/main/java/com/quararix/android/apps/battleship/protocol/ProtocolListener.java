/*
 * Bridges the connection layer and the game's message handlers. Incoming JSON text is decoded into
 * a Message and handed to every registered invoker, and each invoker acts only on messages whose
 * action names it. Outgoing messages are encoded back to JSON and sent through the parent
 * listener. When that send fails, the application's server is asked to connect to the address.
 */
package com.quararix.android.apps.battleship.protocol;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.communication.connection.ConnectionListener;
import com.quararix.android.apps.battleship.protocol.invokers.AirstrikeMessageInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.BattleFieldInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.CancelGameMessageInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.CancelInviteMessageInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.InviteMessageInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.MineMessageInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.PingInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.PlayerInfoMessageInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.ShootMessageInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.StartGameInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.SurrenderMessageInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.TextMessageInvoker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ProtocolListener extends ConnectionListener {

   /**
    * Filled once in the constructor; the list order is the order in which invokers see each
    * message.
    */
   private List<IMessageInvoker> invorkers = new ArrayList<IMessageInvoker>();

   public ProtocolListener() {
      invorkers.add(new TextMessageInvoker());
      invorkers.add(new InviteMessageInvoker());
      invorkers.add(new StartGameInvoker());
      invorkers.add(new PingInvoker());
      invorkers.add(new CancelInviteMessageInvoker());
      invorkers.add(new CancelGameMessageInvoker());
      invorkers.add(new PlayerInfoMessageInvoker());
      invorkers.add(new BattleFieldInvoker());
      invorkers.add(new SurrenderMessageInvoker());
      invorkers.add(new ShootMessageInvoker());
      invorkers.add(new AirstrikeMessageInvoker());
      invorkers.add(new MineMessageInvoker());
   }

   @Override
   public void onReceiveMessage(String inMessage, String fromAddress) {
      Gson gson = new Gson();
      Message message = gson.fromJson(inMessage, Message.class);
      // Gson returns null for null or empty input, so such text is dropped here and never reaches
      // the invokers.
      if (message == null) {
         return;
      }
      
      // Every invoker sees the message and each one does its own filtering by action, so a new
      // handler only takes effect once it is added to the constructor list.
      for (IMessageInvoker invoker : invorkers) {
         invoker.invoke(message, fromAddress);
      }
   }
   
   public void sendMessage(Message message, String address) {
      Gson gson = new Gson();
      String json = gson.toJson(message);
      sendMessage(json, address);
   }
   
   @Override
   public boolean sendMessage(String inMessage, String address) {
      // On failure a connect to the same address is started and false is returned; the message
      // itself is not sent again here.
      boolean sendResult = super.sendMessage(inMessage, address);
      if(!sendResult) {
         BattleShipApplication.getInstance().getServer().connect(address);
         return false;
      }
      return true;
   }
   

}
