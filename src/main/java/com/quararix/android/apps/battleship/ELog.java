/*
 * Error-level logging gated by a private DEBUG constant; while it is false, both methods do
 * nothing.
 */
package com.quararix.android.apps.battleship;

import android.util.Log;

public class ELog {

	private static final String TAG = "ELog";
	private static final boolean DEBUG = false;
	public static void e(String log){
		if(DEBUG){
			Log.e(TAG, log);
		}
	}
	public static void e(String key, String log){
		if(DEBUG){
			Log.e(key, log);
		}
	}
	private ELog(){
	}
}
