/*
 * Shows the splash layout for two seconds, then opens player search and closes; the delayed step
 * is this activity's run posted on a Handler.
 */
package com.quararix.android.apps.battleship.ui.splash;

import android.os.Bundle;
import android.os.Handler;

import com.quararix.android.apps.battleship.R;
import com.quararix.android.apps.battleship.ui.BaseActivity;
import com.quararix.android.apps.battleship.ui.players.PlayersSearchActivity;

public class SplashActivity extends BaseActivity implements Runnable {
    private static final long SPLASH_DALAY = 2 * 1000;
    private Handler handler = new Handler();

    @Override
    public void finish() {
        // Dropping the pending run on every finish keeps the search screen from opening after the
        // splash has already closed.
        handler.removeCallbacks(this);
        super.finish();
    }

    @Override
    public void run() {
        PlayersSearchActivity.show(this);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        handler.postDelayed(this, SPLASH_DALAY);
    }
}
