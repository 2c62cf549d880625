/*
 * Confirmation screen for cancelling the current game with another player, launched with that
 * player's name and address as extras, either plainly or for a result. On confirm it sends a
 * cancel-game message to the address, cancels the local game and returns RESULT_CANCELED. The
 * cancel button, back, or leaving the foreground all end in RESULT_OK. A flag set by the buttons
 * keeps finish from overwriting the result they chose.
 */
package com.quararix.android.apps.battleship.ui.invite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.R;
import com.quararix.android.apps.battleship.protocol.invokers.CancelGameMessageInvoker;
import com.quararix.android.apps.battleship.ui.BaseActivity;

public class CancelGameDialog extends BaseActivity implements View.OnClickListener {
    public static final String ACTION_SHOW_NEED = "ACTION_SHOW_NEED";
    public static final String KEY_SHOW_NEED = "KEY_SHOW_NEED";
    public static final String KEY_REQUEST_RECEIVER = "KEY_REQUEST_RECEIVER";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_PLAYER_NAME = "playerName";

    public static final long CLOSE_DELAY = 30 * 1000;

    private String address;

    /**
     * True once a button has set the result, so finish does not replace it with its RESULT_OK
     * default.
     */
    private boolean isResultSeted = false;

    public static void show(Context context, String name, String address) {

        final Intent intent = new Intent(context, CancelGameDialog.class)
                .putExtra(KEY_PLAYER_NAME, name).putExtra(KEY_ADDRESS, address);
        context.startActivity(intent);
    }

    public static void showForResult(Activity context, String name, String address, int requestCode) {
        final Intent intent = new Intent(context, CancelGameDialog.class)
                .putExtra(KEY_PLAYER_NAME, name).putExtra(KEY_ADDRESS, address);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        // Any close not made by a button, such as back or the finish in onPause, reports RESULT_OK
        // like the cancel button does.
        if (!isResultSeted) {
            setResult(RESULT_OK, null);
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        if (R.id.cancel == v.getId()) {
            setResult(RESULT_OK, null);
            isResultSeted = true;
            finish();
        } else if (R.id.confirm == v.getId()) {
            // The peer is told before the local game is cancelled, and both happen before the
            // result is set.
            new CancelGameMessageInvoker().sendMessage(address);
            BattleShipApplication.getInstance().getGame().cancelGame(false);
            setResult(RESULT_CANCELED, null);
            isResultSeted = true;
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancel_game);

        init();

        Button cancel = findViewById(R.id.cancel);
        Button confirm = findViewById(R.id.confirm);

        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    private void init() {
        TextView message = findViewById(R.id.message);
        String playerName = getIntent().getStringExtra(KEY_PLAYER_NAME);
        address = getIntent().getStringExtra(KEY_ADDRESS);

        // A null or empty name shows the address instead.
        String who = TextUtils.isEmpty(playerName) ? address : playerName;

        // cancel_game_message is a format string whose placeholder receives who.
        String formated = String.format(getString(R.string.cancel_game_message), who);
        message.setText(formated);
    }
}
