/*
 * Stand-in for the Scoreloop social and score service (see controller.RequestController).
 */
package com.scoreloop.client.android.core.model;

import android.content.Context;

import java.util.Properties;

public class Client {

    public static void init(Context context, String secret, Properties properties) {
    }
}
