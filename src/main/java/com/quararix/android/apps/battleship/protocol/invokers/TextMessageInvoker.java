/*
 * Shows the text carried by a received message as a toast through the application's notify
 * manager. Sending adds nothing to the base invoker's behavior.
 */
package com.quararix.android.apps.battleship.protocol.invokers;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.protocol.Message;

public class TextMessageInvoker extends BaseMessageInvoker {

	@Override
	public void onReceive(Message message, String address) {
		String text = message.getData();
		BattleShipApplication.getInstance().getNotifyManager().showToast(text);
	}
	
	@Override
	public void sendMessage(String data, String address) {
		super.sendMessage(data, address);
	}

}
