/*
 * Stand-in for the Scoreloop social and score service (see controller.RequestController).
 */
package com.scoreloop.client.android.core.model;

import java.util.Map;

public class Score {

    private Double result;
    private User user;

    public Score(Double result, Map<String, Object> context) {
        this.result = result;
    }

    public Double getResult() {
        return result;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
