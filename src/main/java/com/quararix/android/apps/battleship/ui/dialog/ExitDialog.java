package com.quararix.android.apps.battleship.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quararix.android.apps.battleship.R;
import com.quararix.android.apps.battleship.ui.BaseActivity;

/**
 * Activity shown as a dialog that asks whether to leave the game. Confirm returns RESULT_OK,
 * cancel RESULT_CANCELED.
 */
public class ExitDialog extends BaseActivity implements View.OnClickListener {

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ExitDialog.class), requestCode);
    }

    @Override
    public void onClick(View v) {
        setResult(R.id.confirm == v.getId() ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    /**
     * The layout must hold the cancel and confirm buttons.
     */
    protected int getLayout() {
        return R.layout.dialog_exit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
    }
}
