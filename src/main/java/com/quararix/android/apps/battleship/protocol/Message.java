package com.quararix.android.apps.battleship.protocol;

/**
 * One wire message: the action names the invoker that handles it, the data is its payload.
 * Gson writes and reads the two fields by name.
 */
public class Message {

    private String action;
    private String data;

    public Message(String action, String data) {
        this.action = action;
        this.data = data;
    }

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }
}
