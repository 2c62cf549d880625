/*
 * Stand-in for the Scoreloop social and score service (see RequestController): answers with the
 * score kept for the user, if any.
 */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.SearchList;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

import java.util.ArrayList;
import java.util.List;

public class ScoresController extends RequestController {

    private List<Score> scores = new ArrayList<Score>();

    public ScoresController(RequestControllerObserver observer) {
        super(observer);
    }

    public List<Score> getScores() {
        return scores;
    }

    public void loadRangeForUser(User user) {
        scores = new ArrayList<Score>();
        Score score = Session.getCurrentSession().getScore();
        if (score != null && user.equals(score.getUser())) {
            scores.add(score);
        }
        answer();
    }

    /**
     * Both setters are ignored here; in Scoreloop they set how many scores load and from which
     * list.
     */
    public void setRangeLength(int length) {
    }

    public void setSearchList(SearchList searchList) {
    }
}
