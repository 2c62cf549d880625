/*
 * Shows the about screen with the app version and a link to a web page whose URL comes from a
 * string resource. onCreate binds the version text, link and exit views and registers the activity
 * as their click listener. onClick either closes the screen or opens the link through an
 * ACTION_VIEW intent. updateFonts is overridden so the base class's font pass uses a bold asset
 * font here.
 */
package com.quararix.android.apps.battleship.ui.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quararix.android.apps.battleship.R;
import com.quararix.android.apps.battleship.ui.BaseActivity;
import com.quararix.android.apps.battleship.ui.view.Utils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Asset path passed to Utils.overrideFonts in place of the default font.
     */
    private static final String FONT = "font/tahomabd.TTF";

    private TextView link;
    private View exit;

    public static void show(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    /**
     * Views are compared by identity with the fields assigned in onCreate.
     */
    public void onClick(View view) {
        if (exit == view) {
            finish();
        }
        if (link == view) {
            // The URL is read from resources at click time and handed to whichever app handles
            // ACTION_VIEW.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.quararix_link_url)));
            startActivity(browserIntent);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView version = findViewById(R.id.version);
        link = findViewById(R.id.link);
        exit = findViewById(R.id.exit);
        exit.setOnClickListener(this);
        link.setOnClickListener(this);

        String softwareVersion = Utils.getSoftwareVersion(this);
        // version_prompt serves as a format string, with the software version as its only
        // argument.
        version.setText(String.format(getString(R.string.version_prompt), softwareVersion));
    }

    /**
     * BaseActivity calls this from setContentView, so it runs during onCreate before the views are
     * looked up.
     */
    @Override
    protected void updateFonts() {
        Utils.overrideFonts(this, getWindow().getDecorView().findViewById(android.R.id.content), FONT);
    }
}
