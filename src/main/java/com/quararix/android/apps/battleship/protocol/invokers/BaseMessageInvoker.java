/*
 * Common base for the message handlers: each subclass's fully qualified class name serves as its
 * action tag, used both to pick incoming messages and to label outgoing ones. Subclasses implement
 * onReceive and call sendMessage.
 */
package com.quararix.android.apps.battleship.protocol.invokers;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.protocol.IMessageInvoker;
import com.quararix.android.apps.battleship.protocol.Message;

public abstract class BaseMessageInvoker implements IMessageInvoker {
   
   private static final String TAG = BaseMessageInvoker.class.getSimpleName();
   
   private String action;
   
   public BaseMessageInvoker() {
      Class<? extends BaseMessageInvoker> invokerClass = this.getClass();
      // Taken from the runtime class, so every instance of the same handler class carries the same
      // tag.
      action = invokerClass.getName();
   }

   public String getAction() {
      return action;
   }
   
   @Override
   public void invoke(Message message, String fromAddress) {
      
      // call invoker
      if (action.equals(message.getAction())) {
         onReceive(message, fromAddress);
      }
   }
   
   void sendMessage(String jsonMessage, String address) {
      // to PC we are not sending message
      if(!"pc".equalsIgnoreCase(address)) {
         // The class name sent here equals action, which is the value invoke compares
         // message.getAction() against.
         String name = this.getClass().getName();
         BattleShipApplication applicatoin = BattleShipApplication.getInstance();
         applicatoin.getServer().sendMessage(name, jsonMessage, address);
      }
   }
   public abstract void onReceive(Message message, String address);

}
