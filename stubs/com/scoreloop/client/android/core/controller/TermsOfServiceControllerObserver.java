/*
 * Stand-in for the Scoreloop social and score service (see RequestController).
 */
package com.scoreloop.client.android.core.controller;

public interface TermsOfServiceControllerObserver {

    void termsOfServiceControllerDidFinish(TermsOfServiceController controller, Boolean hasAccepted);
}
