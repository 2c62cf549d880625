/*
 * Stand-in for the Scoreloop social and score service (see controller.RequestController): the
 * one session of the process, with its local user, terms of service and kept score.
 */
package com.scoreloop.client.android.core.model;

public class Session {

    private static Session currentSession = new Session();

    private User user = new User("Player");
    private TermsOfService termsOfService = new TermsOfService();
    private Score score;

    public static Session getCurrentSession() {
        return currentSession;
    }

    public Score getScore() {
        return score;
    }

    public User getUser() {
        return user;
    }

    public TermsOfService getUsersTermsOfService() {
        return termsOfService;
    }

    public void setScore(Score score) {
        this.score = score;
    }
}
