package com.quararix.android.apps.battleship;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
