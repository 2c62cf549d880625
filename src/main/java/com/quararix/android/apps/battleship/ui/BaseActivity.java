/*
 * Base activity for the game screens: it keeps the screen on while one is open and reapplies the
 * app's font override whenever a content view is set. Each setContentView overload calls
 * updateFonts after the view is attached, and subclasses can override updateFonts to use a
 * different font.
 */
package com.quararix.android.apps.battleship.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.quararix.android.apps.battleship.ui.view.Utils;

public class BaseActivity extends FragmentActivity {

    /**
     * Fonts are applied after super has set the view, because the content tree must exist before
     * it can be walked.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        updateFonts();
    }

    public void setContentView(View view) {
        super.setContentView(view);
        updateFonts();
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        updateFonts();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Intentionally does not save instance state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {}

    /**
     * The walk starts at the android.R.id.content container, so only the activity's own layout is
     * affected, not the window decor.
     */
    protected void updateFonts() {
        Utils.overrideFonts(this, getWindow().getDecorView().findViewById(android.R.id.content));
    }
}
