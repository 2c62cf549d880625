/*
 * Stand-in for the Scoreloop social and score service (see RequestController).
 */
package com.scoreloop.client.android.core.controller;

public interface RequestControllerObserver {

    void requestControllerDidFail(RequestController controller, Exception exception);

    void requestControllerDidReceiveResponse(RequestController controller);
}
