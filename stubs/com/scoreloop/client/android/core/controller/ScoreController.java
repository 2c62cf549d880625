/*
 * Stand-in for the Scoreloop social and score service (see RequestController): keeps a submitted
 * score for the session's user.
 */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Session;

public class ScoreController extends RequestController {

    public ScoreController(RequestControllerObserver observer) {
        super(observer);
    }

    public void submitScore(Score score) {
        score.setUser(Session.getCurrentSession().getUser());
        Session.getCurrentSession().setScore(score);
        answer();
    }
}
