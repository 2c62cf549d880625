/*
 * Stand-in for the Scoreloop social and score service (see controller.RequestController): a
 * local user without a picture.
 */
package com.scoreloop.client.android.core.model;

public class User {

    private String displayName;

    public User(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getImageUrl() {
        return null;
    }
}
