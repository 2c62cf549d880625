/*
 * Reuses ExitDialog's button handling with a different layout. It needs its own startForResult
 * because the inherited one would launch ExitDialog.
 */
package com.quararix.android.apps.battleship.ui.battle;

import android.app.Activity;
import android.content.Intent;

import com.quararix.android.apps.battleship.R;
import com.quararix.android.apps.battleship.ui.dialog.ExitDialog;

/**
 * Asks whether to surrender. Confirm returns RESULT_OK, cancel RESULT_CANCELED.
 */
public class SurrenderDialog extends ExitDialog {

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SurrenderDialog.class), requestCode);
    }

    @Override
    protected int getLayout() {
        // This layout must hold the cancel and confirm ids, because the inherited onCreate looks
        // both up.
        return R.layout.dialog_surrender;
    }
}
