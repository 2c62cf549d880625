/*
 * Stand-in for the Scoreloop social and score service (see RequestController). The real service
 * shows its terms to the player; here query stands in for the player's tap on accept.
 */
package com.scoreloop.client.android.core.controller;

import android.app.Activity;

import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.TermsOfService;

public class TermsOfServiceController {

    private TermsOfServiceControllerObserver observer;

    public TermsOfServiceController(TermsOfServiceControllerObserver observer) {
        this.observer = observer;
    }

    public void query(Activity activity) {
        Session.getCurrentSession().getUsersTermsOfService().setStatus(TermsOfService.Status.ACCEPTED);
        observer.termsOfServiceControllerDidFinish(this, Boolean.TRUE);
    }
}
