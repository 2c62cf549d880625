/*
 * Stand-in for the BugSense crash reporting library, which no registry here serves. It sends
 * nothing anywhere: it only writes what it is given to the log.
 */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {

    private static final String TAG = "BugSenseHandler";

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started");
    }

    public static void sendException(Exception exception) {
        Log.e(TAG, "exception", exception);
    }
}
