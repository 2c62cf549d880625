package com.quararix.android.apps.battleship.protocol;

/**
 * Contract for handlers that each receive every decoded incoming message along with its sender
 * address.
 */
public interface IMessageInvoker {
    void invoke(Message message, String fromAddress);
}
