/*
 * Stand-in for the Scoreloop social and score service (see controller.RequestController). The
 * terms start pending.
 */
package com.scoreloop.client.android.core.model;

public class TermsOfService {

    public enum Status { PENDING, ACCEPTED, REJECTED }

    private Status status = Status.PENDING;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
