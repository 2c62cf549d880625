/*
 * Prompts the user to accept or decline a game invitation from the player at the address in its
 * launch extras. Accepting sends a start-game message and opens ship arrangement, and declining
 * asks the server to cancel the invite. It also closes itself after CLOSE_DELAY, on a
 * cancel-invite broadcast naming the same address, on a show-state reply saying it is not needed,
 * and on every pause. isConfirmed and isCanceled record how it ended, so onStop sends a decline
 * only for the other endings.
 */
package com.quararix.android.apps.battleship.ui.invite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.R;
import com.quararix.android.apps.battleship.protocol.invokers.StartGameInvoker;
import com.quararix.android.apps.battleship.ui.BaseActivity;
import com.quararix.android.apps.battleship.ui.arrangement.ShipsArrangementActivity;

public class InviteDialog extends BaseActivity implements View.OnClickListener, Runnable {
    /**
     * The ACTION_SHOW_NEED broadcast carries KEY_ADDRESS and a ResultReceiver under
     * KEY_REQUEST_RECEIVER, and the reply bundle answers under KEY_SHOW_NEED.
     */
    public static final String ACTION_SHOW_NEED = "ACTION_SHOW_NEED";
    public static final String KEY_SHOW_NEED = "KEY_SHOW_NEED";
    public static final String KEY_REQUEST_RECEIVER = "KEY_REQUEST_RECEIVER";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_PLAYER_NAME = "playerName";

    /**
     * Milliseconds for postDelayed: 30 * 1000 = 30 000 ms, i.e. 30 seconds. PlayersAdapter reuses
     * it for its invitation timeout.
     */
    public static final long CLOSE_DELAY = 30 * 1000;

    private String address;

    private Handler handler;
    private IntentFilter intentFilter;

    private boolean isConfirmed = false;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    if (action
                            .equalsIgnoreCase("om.quararix.android.apps.battleship.protocol.invorkers.CancelInviteMessageInvorker.ACTION_CANCEL_INVITE")) {
                        String cancelAdress = intent.getStringExtra(KEY_ADDRESS);
                        // Addresses compare ignoring case, and the broadcast must carry
                        // KEY_ADDRESS for this call to succeed.
                        if (cancelAdress.equalsIgnoreCase(address)) {
                            // Marked cancelled so onStop does not send a decline for an invitation
                            // the other side withdrew.
                            isCanceled = true;
                            finish();
                        }
                    }
                }
            }
        }
    };

    private boolean isCanceled = false;

    public static void show(Context context, String name, String address) {

        final Intent intent = new Intent(context, InviteDialog.class).putExtra(KEY_PLAYER_NAME,
                name).putExtra(KEY_ADDRESS, address);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (R.id.cancel == v.getId()) {
            BattleShipApplication.getInstance().getServer().cancelInvite(address);
            // Already cancelled, so onStop sends no second cancel.
            isCanceled = true;
            finish();
        } else if (R.id.confirm == v.getId()) {
            // isConfirmed is set before finish so that onStop, which runs later, skips the
            // decline.
            new StartGameInvoker().sendMessage(address);
            ShipsArrangementActivity.show(this, address, true);
            isConfirmed = true;
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invite);

        init();

        Button cancel = findViewById(R.id.cancel);
        Button confirm = findViewById(R.id.confirm);

        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);

        intentFilter = new IntentFilter();
        intentFilter
                .addAction("om.quararix.android.apps.battleship.protocol.invorkers.CancelInviteMessageInvorker.ACTION_CANCEL_INVITE");

        // closes the dialog automatically after the delay
        handler = new Handler();
        handler.postDelayed(this, CLOSE_DELAY);

    }

    @Override
    public void run() {
        finish();
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause to pair with the registration in onResume. Finishing
        // here means the dialog does not return to the foreground.
        unregisterReceiver(receiver);
        super.onPause();
        finish();
    }

    @Override
    protected void onResume() {
        registerReceiver(receiver, intentFilter);
        requestShowState();
        super.onResume();
    }

    @Override
    protected void onStop() {

        // Timeout, back or pause arrive here neither confirmed nor cancelled. The decline is sent
        // only when the address equals the settings' player address, ignoring case.
        if (!isConfirmed && !isCanceled) {
            if (address.equalsIgnoreCase(BattleShipApplication.getInstance().getSettings()
                    .getPlayerAddress())) {
                BattleShipApplication.getInstance().getServer().cancelInvite(address);
            }
        }

        // Drops the pending auto-close so run() cannot call finish after the activity has stopped.
        handler.removeCallbacks(this);
        super.onStop();
    }

    private void init() {
        TextView message = findViewById(R.id.message);
        String playerName = getIntent().getStringExtra(KEY_PLAYER_NAME);
        address = getIntent().getStringExtra(KEY_ADDRESS);

        String who = TextUtils.isEmpty(playerName) ? address : playerName;

        String formated = String.format(getString(R.string.invite_message), who);
        message.setText(formated);
    }

    /**
     * Whatever answers this broadcast through the ResultReceiver decides whether the dialog stays.
     * With no answer nothing happens, and the dialog waits for the user or the timeout.
     */
    private void requestShowState() {
        Intent intent = new Intent(ACTION_SHOW_NEED);
        intent.putExtra(KEY_ADDRESS, address);
        // With a null Handler, onReceiveResult runs on whichever thread calls send.
        intent.putExtra(KEY_REQUEST_RECEIVER, new ResultReceiver(null) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle result) {

                // A reply without KEY_SHOW_NEED reads as false and closes the dialog. isCanceled
                // keeps onStop from also sending a decline.
                boolean needShow = result.getBoolean(KEY_SHOW_NEED, false);

                if (!needShow) {
                    isCanceled = true;
                    finish();
                }
            }
        });

        sendBroadcast(intent);
    }
}
