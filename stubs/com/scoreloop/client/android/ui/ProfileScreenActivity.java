/*
 * Stand-in for the Scoreloop social and score service's profile screen: a plain screen that
 * shows the local user's name.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.scoreloop.client.android.core.model.Session;

public class ProfileScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(Session.getCurrentSession().getUser().getDisplayName());
        setContentView(name);
    }
}
