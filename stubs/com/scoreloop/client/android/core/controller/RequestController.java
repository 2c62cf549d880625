/*
 * Stand-in for the Scoreloop social and score service, which cannot be had here. The service is
 * kept in memory for the process: one local user, its terms of service and its score. Requests
 * are answered at once, on the caller's thread.
 */
package com.scoreloop.client.android.core.controller;

public abstract class RequestController {

    private RequestControllerObserver observer;

    protected RequestController(RequestControllerObserver observer) {
        this.observer = observer;
    }

    protected void answer() {
        observer.requestControllerDidReceiveResponse(this);
    }
}
