/*
 * Handles game invitations. Sending encodes the local PlayerSocialInfo as JSON and broadcasts
 * ACTION_INVITED inside the app. Receiving caches the sender's info, then either raises
 * ACTION_INVITE for the UI when no opponent is set or declines with a cancel-invite message. In
 * both cases it replies with the local player's cached social info.
 */
package com.quararix.android.apps.battleship.protocol.invokers;

import android.content.Intent;
import android.text.TextUtils;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.protocol.Message;
import com.quararix.android.apps.battleship.social.PlayerSocialInfo;
import com.quararix.android.apps.battleship.social.SocialManager;
import com.google.gson.Gson;

public class InviteMessageInvoker extends BaseMessageInvoker {
   public static final String ACTION_INVITE = "com.quararix.android.apps.battleship.protocol.invorkers.InviteMessageInvorker.ACTION_INVITE";
   public static final String ACTION_INVITED = "com.quararix.android.apps.battleship.protocol.invorkers.InviteMessageInvorker.ACTION_INVITED";
   
   private static final String KEY_PLAYER_NAME = "playerName";
   private static final String KEY_ADDRESS = "address";
     
   public void sendMessage(PlayerSocialInfo data, String address) {
      Gson gson = new Gson();
      String json = gson.toJson(data);
      super.sendMessage(json, address);
      
      // The broadcast follows the send whatever its outcome, since the base sendMessage returns
      // nothing; it also fires for a "pc" address, where nothing is sent.
      Intent intent = new Intent(ACTION_INVITED).putExtra(KEY_ADDRESS, address);
      BattleShipApplication.getInstance().sendBroadcast(intent);
   }
   
   @Override
   public void onReceive(Message message, String address) {
      
      String jsonMessage = message.getData();
      Gson gson = new Gson();
      PlayerSocialInfo data = gson.fromJson(jsonMessage, PlayerSocialInfo.class);
      //cache playerInfo
      BattleShipApplication.getInstance().getPlayersCacheService().putPlayerInfo(address, data);
      // An empty opponent address in settings is taken as not playing, so the invite can be
      // offered; any set address, including "pc", leads to a decline.
      String currectPlayerAddress = BattleShipApplication.getInstance().getSettings().getPlayerAddress();
      
      if(TextUtils.isEmpty(currectPlayerAddress)) {
         Intent intent = new Intent(ACTION_INVITE).putExtra(KEY_PLAYER_NAME, data.getName()).putExtra(KEY_ADDRESS, address );
         BattleShipApplication.getInstance().sendBroadcast(intent);
      } else {
         // cancel as I'm playing with somebody else
         new CancelInviteMessageInvoker().sendMessage(address);
      }
      // Runs on both branches, so even a declined inviter receives this player's name, avatar URL
      // and score.
      SocialManager socialManager = BattleShipApplication.getInstance().getSocialManager();
      PlayerSocialInfo dataCurrent = new PlayerSocialInfo();
      dataCurrent.setName(socialManager.getCachedPlayerName());
      dataCurrent.setImage(socialManager.getCachedAvatarUrl());
      dataCurrent.setScore(socialManager.getCachedScore());
      
      //send cached info
      new PlayerInfoMessageInvoker().sendMessage(dataCurrent, address);
   }
   

}
