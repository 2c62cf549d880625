/*
 * Stand-in for the Scoreloop social and score service (see RequestController): answers with the
 * session's local user.
 */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

public class UserController extends RequestController {

    private User user;

    public UserController(RequestControllerObserver observer) {
        super(observer);
    }

    public User getUser() {
        return user;
    }

    public void loadUser() {
        user = Session.getCurrentSession().getUser();
        answer();
    }
}
