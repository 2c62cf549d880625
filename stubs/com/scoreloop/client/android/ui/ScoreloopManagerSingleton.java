/*
 * Stand-in for the Scoreloop social and score service's UI manager; it does nothing.
 */
package com.scoreloop.client.android.ui;

import android.content.Context;

public class ScoreloopManagerSingleton {

    public static void init(Context context, String secret) {
    }

    public static void destroy() {
    }
}
