/*
 * Stand-in for the Scoreloop social and score service (see controller.RequestController).
 */
package com.scoreloop.client.android.core.model;

public class SearchList {

    public static SearchList getBuddiesScoreSearchList() {
        return new SearchList();
    }
}
