/*
 * Runs one battle between the local player and an opponent, which is either remote or the computer
 * when the stored player address is "pc". start packs both ship layouts as strings and both player
 * infos into the intent, and onCreate unpacks them, builds a Game, registers itself as its
 * listener, arranges the items and starts the game. Game callbacks post their work to handler, so
 * UI changes run on the thread that created it. Taps on the opponent field arrive through onShoot.
 * While the opponent moves, a delayed runnable offers to cancel after five minutes, and any state
 * change removes it. Radar and airstrike use counts stored in settings, and each can be used only
 * once per battle.
 */
package com.quararix.android.apps.battleship.ui.battle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.R;
import com.quararix.android.apps.battleship.logic.Game;
import com.quararix.android.apps.battleship.logic.Game.GameState;
import com.quararix.android.apps.battleship.logic.GameListener;
import com.quararix.android.apps.battleship.logic.MyTurnGameState;
import com.quararix.android.apps.battleship.logic.PcPlayerBrainLvl1;
import com.quararix.android.apps.battleship.logic.RadarLogic;
import com.quararix.android.apps.battleship.protocol.invokers.InviteMessageInvoker;
import com.quararix.android.apps.battleship.protocol.invokers.ItemDTO;
import com.quararix.android.apps.battleship.settings.BattleShipSettings;
import com.quararix.android.apps.battleship.social.PlayerSocialInfo;
import com.quararix.android.apps.battleship.social.ScoreloopPlayersInfoCache;
import com.quararix.android.apps.battleship.ui.BaseActivity;
import com.quararix.android.apps.battleship.ui.arrangement.ShipsArrangementActivity;
import com.quararix.android.apps.battleship.ui.invite.CancelGameDialog;
import com.quararix.android.apps.battleship.ui.invite.InviteDialog;
import com.quararix.android.apps.battleship.ui.purchase.PurchaseDialog;
import com.quararix.android.apps.battleship.ui.view.PlayerViewManager;
import com.quararix.android.apps.battleship.ui.view.ShipsCountViewManager;
import com.quararix.android.apps.battleship.ui.view.battlefield.BattleFieldShot;
import com.quararix.android.apps.battleship.ui.view.battlefield.Item;
import com.quararix.android.apps.battleship.ui.view.battlefield.ShootListener;

import java.util.ArrayList;
import java.util.List;

public class BattleActivity extends BaseActivity implements GameListener, ShootListener,
        OnClickListener {

    /**
     * Delay between invoke this runnable {@link #cancelGameInvoker} and cancelling game
     */
    protected static final long CANCEL_GAME_DELAY = 5 * 60 * 1000;

    /**
     * request code for {@link CancelGameDialog}
     */
    protected static final int REQUEST_CANCEL_GAME = 100;

    /**
     * Intent extra keys shared by start and onCreate, so both sides must use the same constants.
     */
    private static final String KEY_CONFIRM = "KEY_CONFIRM";
    private static final String KEY_OPPONENT = "KEY_OPPONENT";
    private static final String KEY_PLAYER = "KEY_PLAYER";
    private static final String KEY_MY_INFO = "KEY_MY_INFO";
    private static final String KEY_OPPONENT_INFO = "KEY_OPPONENT_INFO";

    private PlayerViewManager player;
    private PlayerViewManager opponent;
    private TextView opponentStatus;
    private BattleFieldShot opponentField, myField;
    private Game game;
    private Handler handler;
    private Button playAgain;
    private CheckBox airstrike;
    private HistoryAdapter historyAdapter;
    private Button stopGame;
    private Button airstrikeBy;
    private ToggleButton soundToggle;

    /**
     * indicate whether player play with PC<br>
     * can be true or false, no matter of artificial intellect level
     */
    private boolean playWithPC;

    /**
     * Last state delivered through onStateChanged; it stays null until the first callback, so exit
     * shows the surrender dialog before then.
     */
    private Game.GameState gameState;

    /**
     * One-use-per-battle flags, separate from the stored counts: a weapon stays disabled after use
     * even if its count is still above zero.
     */
    private boolean isRadarUsed = false;
    private boolean isAirstrikeUsed = false;

    private ListView history;

    private Button radar;

    private Button radarBy;

    /**
     * Shows the invite dialog only when the main address part of the broadcast sender equals that
     * of this activity's address, compared ignoring case; an empty player name falls back to the
     * raw address.
     */
    private BroadcastReceiver inviteActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String address = intent.getStringExtra("address");
            String name = intent.getStringExtra("playerName");

            if (TextUtils.isEmpty(name)) {
                name = address;
            }

            String opponentAddress = ScoreloopPlayersInfoCache.getMainAddressPart(BattleActivity.this.address);
            String incommingAddress = ScoreloopPlayersInfoCache.getMainAddressPart(address);

            if (opponentAddress.equalsIgnoreCase(incommingAddress)) {
                InviteDialog.show(BattleActivity.this, name, address);
            }

            Log.e("TAG", opponentAddress);
        }
    };
    /**
     * Closes this battle when a started-game broadcast carries an address whose main part matches
     * this activity's address.
     */
    private BroadcastReceiver startedGameActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String address = intent.getStringExtra("KEY_ADDRESS");

            String opponentAddress = ScoreloopPlayersInfoCache.getMainAddressPart(BattleActivity.this.address);
            String incommingAddress = ScoreloopPlayersInfoCache.getMainAddressPart(address);

            if (opponentAddress.equalsIgnoreCase(incommingAddress)) {
                finish();
            }
        }
    };
    /**
     * These action strings must equal the ones the broadcasting code uses, character for
     * character, or the receivers never fire.
     */
    private IntentFilter inviteFilter = new IntentFilter("com.quararix.android.apps.battleship.protocol.invorkers.InviteMessageInvorker.ACTION_INVITE");
    private IntentFilter startedGameFilter = new IntentFilter("com.quararix.android.apps.battleship.protocol.invorkers.StartGameInvorker.ACTION_GAME_STARTED");
    /**
     * Read once at construction; onShoot fetches it again from the application before it changes
     * the airstrike count.
     */
    private BattleShipSettings settings = BattleShipApplication.getInstance().getSettings();
    private ShipsCountViewManager myShipsCounter;
    private ShipsCountViewManager opponentShipsCounter;

    /**
     * Offers to cancel the game; a RESULT_OK answer under REQUEST_CANCEL_GAME restarts the wait in
     * onActivityResult.
     */
    private Runnable cancelGameInvoker = new Runnable() {
        @Override
        public void run() {
            CancelGameDialog.showForResult(BattleActivity.this, null, address, REQUEST_CANCEL_GAME);
        }
    };

    private View opponentFieldBg;

    private String address;

    /**
     * Item lists go through ItemDTO.toString so they travel as string extras, and onCreate turns
     * them back with ItemDTO.fromString; both infos are put as parcelables and must not be null,
     * because onCreate reads their scores.
     */
    public static void start(Context cotext, PlayerSocialInfo myInfo,
            PlayerSocialInfo opponentInfo, List<Item> player, List<Item> opponent,
            boolean isPlayerConfirmGame) {
        Intent intent = new Intent(cotext, BattleActivity.class);

        intent.putExtra(KEY_CONFIRM, isPlayerConfirmGame);
        intent.putExtra(KEY_OPPONENT, ItemDTO.toString(opponent));
        intent.putExtra(KEY_PLAYER, ItemDTO.toString(player));

        intent.putExtra(KEY_MY_INFO, myInfo);
        intent.putExtra(KEY_OPPONENT_INFO, opponentInfo);

        cotext.startActivity(intent);
    }

    /**
     * An unfinished game is never closed directly: the surrender dialog uses request code 0, and
     * its OK result reaches game.surrender() through onActivityResult.
     */
    public void exit() {
        if (gameState == GameState.GAME_FINISHED) {
            finish();
        } else {
            SurrenderDialog.startForResult(BattleActivity.this, 0);
        }
    }

    /**
     * The checks are independent ifs. The radar fires only while enabled and unused: it marks
     * itself used, shows the RadarLogic items for (0, 0) as temporary items on the opponent field,
     * and lowers the stored radar count by one.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.stopGame) {
            exit();
        }

        if (v == radarBy) {
            PurchaseDialog.show(BattleActivity.this);
        }

        if (v == airstrikeBy) {
            PurchaseDialog.show(BattleActivity.this);
        }

        if (v == radar && radar.isEnabled() && !isRadarUsed) {
            BattleShipApplication.getInstance().getSoundPlayer().playSound(R.raw.radar);
            isRadarUsed = true;
            radar.setEnabled(false);
            List<Item> items = RadarLogic.getItems(0, 0, game);
            opponentField.showTempItems(items);
            settings.setRadarsCount(settings.getRadarsCount() - 1);
        }
    }

    /**
     * Order matters here: the listener is set before arrangeItems and startGame so early state
     * changes reach this activity. Because those callbacks are posted to handler, their runnables
     * run after onCreate returns, when the weapon views found below are already assigned.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battle);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // The toggle starts from the stored sound flag and writes every change back to settings.
        soundToggle = findViewById(R.id.soundToggle); 
        soundToggle.setChecked(settings.isSoundEnabled());
        
        soundToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	settings.setSoundEnabled(isChecked);
	        }
        });

        handler = new Handler();
        opponentStatus = findViewById(R.id.opponent_status);

        String opponentItemsJson = getIntent().getStringExtra(KEY_OPPONENT);
        String playerItemsJson = getIntent().getStringExtra(KEY_PLAYER);

        BattleShipSettings settings = BattleShipApplication.getInstance().getSettings();
        // The stored player address is used by the receivers, the play-again button and the cancel
        // dialog; the value "pc" selects the computer opponent.
        address = settings.getPlayerAddress();

        // Defaults to false when the extra is missing; it is passed as the first argument of
        // startGame.
        boolean isCanConfirm = getIntent().getBooleanExtra(KEY_CONFIRM, false);

        final List<Item> opponentItems = ItemDTO.fromString(opponentItemsJson);
        List<Item> myItems = ItemDTO.fromString(playerItemsJson);

        final PlayerSocialInfo myInfo = getIntent().getParcelableExtra(KEY_MY_INFO);
        PlayerSocialInfo opponentInfo = getIntent().getParcelableExtra(KEY_OPPONENT_INFO);

        player = new PlayerViewManager(findViewById(R.id.player1));
        player.setPlayerInfo(myInfo);

        opponent = new PlayerViewManager(findViewById(R.id.player2));
        opponent.setPlayerInfo(opponentInfo);

        opponentField = findViewById(R.id.opponentField);
        opponentFieldBg = findViewById(R.id.opponent_bg_field);
        opponentField.setOnShootListener(this);

        myField = findViewById(R.id.myField);

        playAgain = findViewById(R.id.playAgain);
        playAgain.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // For "pc" a new arrangement screen opens with a random flag, true when
                // Math.random() exceeds 0.5 (about half the time). Otherwise an invite with this
                // player's info goes to the address. In both cases this battle then finishes.
                if ("pc".equalsIgnoreCase(BattleActivity.this.address)) {
                    if (Math.random() > 0.5) {
                        ShipsArrangementActivity.show(BattleActivity.this, BattleActivity.this.address,
                                true);
                    } else {
                        ShipsArrangementActivity.show(BattleActivity.this, BattleActivity.this.address,
                                false);
                    }
                } else {
                    new InviteMessageInvoker().sendMessage(myInfo, BattleActivity.this.address);
                }
                finish();
            }
        });

        history = findViewById(R.id.history);
        // Keeps the newest history message in view as lines are added.
        history.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        historyAdapter = new HistoryAdapter(this);
        history.setAdapter(historyAdapter);

        stopGame = findViewById(R.id.stopGame);
        stopGame.setOnClickListener(this);

        myShipsCounter = new ShipsCountViewManager(findViewById(R.id.player_1_ships));
        opponentShipsCounter = new ShipsCountViewManager(findViewById(R.id.player_2_ships));

        // Exact, case-sensitive comparison with "pc".
        playWithPC = BattleShipApplication.getInstance().getSettings().getPlayerAddress()
                .equals("pc");

        // The game gets this handler, and every runnable posted in this class also goes through
        // it.
        handler = new Handler();
        game = new Game(BattleShipApplication.getInstance(), handler);

        if (playWithPC) {
            PcPlayerBrainLvl1 brain = new PcPlayerBrainLvl1(game);
            // The level-one brain drives the computer side, and the opponent's score panel is
            // hidden.
            game.enableGameWithPC(brain);
            opponent.setScoreVisibility(false);
        }

        game.setListener(this);
        BattleShipApplication.getInstance().setGame(game);

        game.arrangeItems(myItems, opponentItems);
        // Both player infos must be non-null here, since their scores are read directly.
        game.startGame(isCanConfirm, myInfo.getScore(), opponentInfo.getScore());

        // Registered here and unregistered in onDestroy; the two must stay paired, or
        // unregistering fails or a receiver leaks.
        registerReceiver(startedGameActionReceiver, startedGameFilter);
        registerReceiver(inviteActionReceiver, inviteFilter);

        radar = findViewById(R.id.radar);
        radarBy = findViewById(R.id.radar_by);
        airstrike = findViewById(R.id.airstrike);
        airstrikeBy = findViewById(R.id.airstrike_by);

        // Enabled only when a stored count is above zero; updateWeaponButtons in onResume then
        // decides between these buttons and the purchase buttons.
        radar.setEnabled(settings.getRadarsCount() > 0);
        airstrike.setEnabled(settings.getAirstrikeCount() > 0);

        radar.setOnClickListener(this);
        radarBy.setOnClickListener(this);
        airstrikeBy.setOnClickListener(this);
    }

    /**
     * Only a remote cancellation shows a toast; a local one shows nothing here.
     */
    public void onGameCanceledByTimeout(final boolean isRemote) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (isRemote) {
                    Toast.makeText(BattleActivity.this, R.string.cancel_game_notification,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Back is routed through exit, so it asks to surrender unless the game is finished.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Appends the line on the handler's thread, since the adapter refreshes the ListView.
     */
    public void onMessageFired(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                historyAdapter.addMessage(message);
            }
        });
    }

    /**
     * Taps count only while the game's state object is a MyTurnGameState. A checked and unused
     * airstrike turns the tap into an airstrike at (x, y), unchecks and disables the box, and
     * lowers the stored airstrike count; otherwise a normal shot is made and the weapon buttons
     * are refreshed.
     */
    public void onShoot(int x, int y) {
        settings = BattleShipApplication.getInstance().getSettings();

        if (game.getState() instanceof MyTurnGameState) {

            if (airstrike.isChecked() && !isAirstrikeUsed) {
                isAirstrikeUsed = true;
                airstrike.setChecked(false);
                airstrike.setEnabled(false);
                game.makeAirstrike(x, y);
                settings.setAirstrikeCount(settings.getAirstrikeCount() - 1);
            } else {
                game.makeShoot(x, y);
                updateWeaponButtons();
            }
        }
    }

    /**
     * Each change first removes any pending cancel prompt, then stores the state and redraws both
     * fields. OPPONENT_TURN starts a fresh five-minute wait. GAME_FINISHED relabels the stop
     * button as exit, hides all weapon and purchase buttons and clears the stored player address.
     */
    public void onStateChanged(final GameState state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // stop waiting opponent's response
                handler.removeCallbacks(cancelGameInvoker);

                gameState = state;
                updateBattleField();

                if (state == GameState.MY_TURN) {
                    opponentStatus.setVisibility(View.GONE);
                    opponentFieldBg.setBackgroundResource(R.drawable.bg_field_attack);
                } else if (state == GameState.OPPONENT_TURN) {
                    opponentStatus.setVisibility(View.VISIBLE);
                    opponentFieldBg.setBackgroundResource(R.drawable.bg_field_buisy);
                    waitOpponent();
                } else if (state == GameState.GAME_FINISHED) {
                    stopGame.setText(R.string.control_exit);
                    opponentFieldBg.setBackgroundResource(R.drawable.bg_field);
                    opponentStatus.setVisibility(View.GONE);
                    airstrike.setVisibility(View.GONE);
                    airstrikeBy.setVisibility(View.GONE);
                    radar.setVisibility(View.GONE);
                    radarBy.setVisibility(View.GONE);
                    settings.setPlayerAddress(null);
                }
            }
        });
    }

    public void waitOpponent() {
        // running waiting opponent's response task
        handler.removeCallbacks(cancelGameInvoker);
        // Removing before posting keeps at most one prompt pending, and each call restarts the
        // full five-minute window.
        handler.postDelayed(cancelGameInvoker, CANCEL_GAME_DELAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel-dialog OK means "keep waiting" and restarts the timer; any other request code,
        // such as the surrender dialog's 0, surrenders on OK.
        if (REQUEST_CANCEL_GAME == requestCode) {
            if (resultCode == RESULT_OK) {
                waitOpponent();
            }
        } else {
            if (resultCode == RESULT_OK) {
                game.surrender();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A closed battle must not open the cancel prompt later.
        handler.removeCallbacks(cancelGameInvoker);
        unregisterReceiver(startedGameActionReceiver);
        unregisterReceiver(inviteActionReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Stored weapon counts may change while the activity is paused, so the buttons are
        // recomputed on every resume.
        updateWeaponButtons();
        super.onResume();
    }

    /**
     * My field shows my ships and mines plus the opponent's misses and hits. The opponent field
     * shows only sunk opponent ships and mines until the game finishes, then all of them, plus my
     * own shots.
     */
    private void updateBattleField() {
        List<Item> items = new ArrayList<Item>();
        items.addAll(game.getMyShips());
        items.addAll(game.getMyMines());
        items.addAll(game.getOpponentMissShots());
        items.addAll(game.getOpponentHitShots());

        myField.setItems(items);
        myField.invalidate();

        items = new ArrayList<Item>();
        if (gameState == GameState.GAME_FINISHED) {
            items.addAll(game.getOpponentShips());
            items.addAll(game.getOpponentMines());
        } else {
            items.addAll(game.getSunkOpponentShips());
            items.addAll(game.getOpponentSunkMines());
        }
        items.addAll(game.getMyMissShots());
        items.addAll(game.getMyHitShots());

        opponentField.setItems(items);
        opponentField.invalidate();

        // The first branch applies when every one of my ships is sunk, for example 10 of 10;
        // against the computer a finished game also offers play again, with the alternate label.
        if (gameState == GameState.GAME_FINISHED
                && game.getMyShips().size() == game.getMySunkShips().size()) {
            playAgain.setVisibility(View.VISIBLE);
        } else if (gameState == GameState.GAME_FINISHED && playWithPC) {
            playAgain.setVisibility(View.VISIBLE);
            playAgain.setText(R.string.control_play_again_2);
        } else {
            playAgain.setVisibility(View.GONE);
        }

        // Each counter gets the full ship list and the sunk list for its side.
        opponentShipsCounter.setShipsCount(game.getOpponentShips(), game.getSunkOpponentShips());
        myShipsCounter.setShipsCount(game.getMyShips(), game.getMySunkShips());

    }

    /**
     * Three cases: a used weapon stays visible but disabled (a CheckBox is also unchecked); an
     * unused one with count above zero is enabled; an unused one with count 0 is hidden and its
     * purchase button shown. Nothing changes once the game is finished, so the weapons hidden at
     * the end stay hidden.
     */
    private void updateByButton(boolean used, int count, View main, Button by) {
        if (gameState != GameState.GAME_FINISHED) {
            if (used) {
                if (main instanceof CheckBox) {
                    ((CheckBox) main).setChecked(false);
                }

                main.setEnabled(false);
                main.setVisibility(View.VISIBLE);
                by.setVisibility(View.GONE);
            } else if (count > 0) {
                main.setEnabled(true);
                main.setVisibility(View.VISIBLE);
                by.setVisibility(View.GONE);
            } else {
                main.setVisibility(View.GONE);
                by.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateWeaponButtons() {
        if (gameState != GameState.GAME_FINISHED) {
            // Pairs each weapon with its one-use flag, its stored count and its purchase button.
            updateByButton(isAirstrikeUsed, settings.getAirstrikeCount(), airstrike, airstrikeBy);
            updateByButton(isRadarUsed, settings.getRadarsCount(), radar, radarBy);
        }
    }
}
