/*
 * Asks whether to connect again to the player at a given address or to give up the game. show
 * starts it only when that address matches the player address stored in settings, and adds
 * FLAG_ACTIVITY_NEW_TASK so a non-activity Context can start it. Confirm asks the server to
 * connect. Cancel ends the game and opens player search, but only if a game exists and the address
 * still matches at click time. Both buttons finish the dialog.
 */
package com.quararix.android.apps.battleship.ui.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.R;
import com.quararix.android.apps.battleship.logic.Game;
import com.quararix.android.apps.battleship.settings.BattleShipSettings;
import com.quararix.android.apps.battleship.social.ScoreloopPlayersInfoCache;
import com.quararix.android.apps.battleship.ui.BaseActivity;
import com.quararix.android.apps.battleship.ui.players.PlayersSearchActivity;

public class ReconnectDialog extends BaseActivity implements View.OnClickListener {

    public static final String KEY_ADDRESS = "address";
    public static final String KEY_PLAYER_NAME = "playerName";

    private String address;

    public static void show(Context context, String name, String address) {

        String currentAddress = BattleShipApplication.getInstance().getSettings().getPlayerAddress();

        // Any other address returns without showing anything, e.g. a request for a player other
        // than the stored one.
        if (!ScoreloopPlayersInfoCache.isAddressEqual(currentAddress, address)) {
            return;
        }

        final Intent intent = new Intent(context, ReconnectDialog.class).putExtra(
                KEY_PLAYER_NAME, name).putExtra(KEY_ADDRESS, address).addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        BattleShipApplication application = BattleShipApplication.getInstance();
        if (R.id.cancel == v.getId()) {
            Game game = application.getGame();

            BattleShipSettings settings = application.getSettings();
            String currentAddress = settings.getPlayerAddress();

            // The stored address is read again at click time. If it is empty or different, or
            // there is no game, cancel just closes the dialog.
            if (game != null && !TextUtils.isEmpty(currentAddress)
                    && ScoreloopPlayersInfoCache.isAddressEqual(currentAddress, address)) {
                game.cancelGame(false);
                PlayersSearchActivity.show(this);
            }

            finish();
        } else if (R.id.confirm == v.getId()) {

            application.getServer().connect(address);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reconnect);

        init();

        Button cancel = findViewById(R.id.cancel);
        Button confirm = findViewById(R.id.confirm);

        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);

    }

    private void init() {
        TextView message = findViewById(R.id.message);
        String playerName = getIntent().getStringExtra(KEY_PLAYER_NAME);
        address = getIntent().getStringExtra(KEY_ADDRESS);

        // A missing name is looked up in the player cache by address, and the cache's answer goes
        // into reconnect_message as it is.
        if (TextUtils.isEmpty(playerName)) {
            ScoreloopPlayersInfoCache cache = BattleShipApplication.getInstance()
                    .getPlayersCacheService();
            playerName = cache.getPlayerName(address);
        }

        String formated = String.format(getString(R.string.reconnect_message), playerName);
        message.setText(formated);
    }
}
