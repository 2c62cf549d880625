/*
 * Screen where the player places ships before a battle. It wires layout views to click and check
 * listeners and passes the player's cancel and ready decisions to a ShipsArrangementPresenter. The
 * presenter calls back through IShipsArrangementActivity to update the opponent status, the player
 * panels and the wait state. Edits on the field view reach the presenter as its listener and come
 * back as updateShipCount, which decides whether Ready and the mine checkbox are usable. The mine
 * toggle is shown, or replaced by a purchase button, according to the mines count in settings,
 * which is checked again on every resume.
 */
package com.quararix.android.apps.battleship.ui.arrangement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.R;
import com.quararix.android.apps.battleship.settings.BattleShipSettings;
import com.quararix.android.apps.battleship.social.PlayerSocialInfo;
import com.quararix.android.apps.battleship.ui.BaseActivity;
import com.quararix.android.apps.battleship.ui.purchase.PurchaseDialog;
import com.quararix.android.apps.battleship.ui.view.PlayerViewManager;
import com.quararix.android.apps.battleship.ui.view.ShipsCountViewManager;
import com.quararix.android.apps.battleship.ui.view.battlefield.BattleFieldBuilder;
import com.quararix.android.apps.battleship.ui.view.battlefield.BattleFieldPaint;
import com.quararix.android.apps.battleship.ui.view.battlefield.Item;

import java.util.List;

public class ShipsArrangementActivity extends BaseActivity implements IShipsArrangementActivity, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private static final String KEY_ADDRESS = "KEY_ADDRESS";
	private static final String KEY_CONFIRM = "KEY_CONFIRM";

	/**
	 * Once set to true it stays true for the life of the activity, so the mine toggle stays
	 * visible even if settings later report no mines.
	 */
	private boolean isMineUse = false;

	private String address;
	private PlayerViewManager player;
	private PlayerViewManager opponent;
	private TextView opponentStatus;
	private TextView hint;
	private BattleFieldPaint battleField;
	private ShipsCountViewManager shipCountManager;
	private Button cancel;
	private Button ready;
	private Button mineBy;
	private Button autoBuildField;
	private CheckBox mine;
	private ShipsArrangementPresenter presenter;

	/**
	 * The address and confirm flag travel as intent extras and are read back in onCreate; the flag
	 * defaults to false when it is missing.
	 */
	public static void show(Context context, String address,
			boolean isPlayerConfirmGame) {
		context.startActivity(new Intent(context,
				ShipsArrangementActivity.class).putExtra(KEY_ADDRESS, address)
				.putExtra(KEY_CONFIRM, isPlayerConfirmGame));
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Passes the checkbox state straight into the field's mine mode.
		if (buttonView == mine) {
			battleField.setMineMode(isChecked);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == cancel) {
			presenter.onCancel();
		} else if (view == ready) {
			// The current layout goes to the presenter, which sends it to the opponent. Auto-build
			// is then disabled, while ship placement is locked only if the presenter calls
			// setWaitState.
			presenter.onReady(battleField.getItems());
			autoBuildField.setEnabled(false);
		} else if (view == autoBuildField) {
			buildRandomField();
		} else if (view == mineBy) {
			PurchaseDialog.show(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_field);
		// address is null when the extra is missing; the presenter then shows an empty opponent
		// panel with the score visible.
		address = getIntent().getStringExtra(KEY_ADDRESS);
		boolean isPlayerConfirmGame = getIntent().getBooleanExtra(KEY_CONFIRM,
				false);
		player = new PlayerViewManager(findViewById(R.id.player1));
		opponent = new PlayerViewManager(findViewById(R.id.player2));
		battleField = findViewById(R.id.field);
		opponentStatus = findViewById(R.id.opponent_status);
		hint = findViewById(R.id.hint);
		cancel = findViewById(R.id.stopGame);
		ready = findViewById(R.id.ready);
		autoBuildField = findViewById(R.id.auto_build);
		mine = findViewById(R.id.mine);
		mineBy = findViewById(R.id.mine_by);
		mineBy.setOnClickListener(this);
		shipCountManager = new ShipsCountViewManager(
				findViewById(R.id.player_1_ships));
		cancel.setOnClickListener(this);
		ready.setOnClickListener(this);
		autoBuildField.setOnClickListener(this);
		mine.setOnCheckedChangeListener(this);
		// Runs before the presenter exists, so Ready and the mine checkbox get their first state
		// from the field as laid out.
		updateShipCount();

		// Built after every view is bound because, for a computer opponent, its constructor
		// already calls setOpponentReady, which writes to opponentStatus.
		presenter = new ShipsArrangementPresenter(this, address,
				isPlayerConfirmGame);
		// Registered after construction so field edits (onAddShip, onRemoveShips) reach the
		// presenter and return here as updateShipCount.
		battleField.setListener(presenter);
	}

	@Override
	public void setOpponentReady() {
		opponentStatus.setText(R.string.opponent_ready);
	}

	@Override
	public void setWaitState() {
		// Locks the arrangement after Ready until the opponent's field arrives. Cancel stays
		// enabled so the player can still leave.
		hint.setText(R.string.wait_opponent_message);
		mine.setEnabled(false);
		mineBy.setEnabled(false);
		ready.setEnabled(false);
		battleField.setEnabled(false);
	}

	@Override
	public void updateOpponentInfo(PlayerSocialInfo playerInfo,
			boolean scoreVisibility) {
		opponent.setPlayerInfo(playerInfo);
		opponent.setScoreVisibility(scoreVisibility);
	}

	@Override
	public void updatePlayerInfo(PlayerSocialInfo playerInfo) {
		player.setPlayerInfo(playerInfo);
	}

	@Override
	public void updateShipCount() {
		int totalShips = shipCountManager.setShipsCount(battleField);
		// Ready is enabled only when setShipsCount returns zero or less, and not while waiting
		// for the opponent (setWaitState disables the field).
		ready.setEnabled(totalShips <= 0 && battleField.isEnabled());
		// The checkbox first mirrors the field's mode. If this changes its state, onCheckedChanged
		// writes the same value back to the field.
		mine.setChecked(battleField.isMineMode());
		// Mines can be toggled only while the field is open, no mine is placed and the settings
		// hold at least one mine.
		mine.setEnabled(battleField.isEnabled() && !battleField.isMineSet()
				&& BattleShipApplication.getInstance().getSettings()
						.getMinesCount() > 0);
		// Once a mine is on the field, mine mode is switched off both through the checkbox and
		// directly on the field.
		if (battleField.isMineSet()) {
			mine.setChecked(false);
			battleField.setMineMode(false);
		}
	}

	@Override
	protected void onDestroy() {
		// The presenter unregisters its listener and, unless the battle started, cancels the
		// invite before the activity is torn down.
		presenter.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both steps run on every resume, so a mines count that changed while the screen was away
		// is picked up before the panels are refreshed.
		updateByMineState();
	    presenter.onResume();
	}

	/**
	 * Replaces whatever the player placed with a freshly generated layout, then redraws and
	 * recounts so Ready reflects the new field.
	 */
	private void buildRandomField() {
		BattleFieldBuilder builder = new BattleFieldBuilder();
		builder.build();
		List<Item> items = builder.getItems();
		battleField.setItems(items);
		battleField.invalidate();
		updateShipCount();
	}

	/**
	 * Chooses between the mine toggle and the purchase button. With, for example, 2 mines in
	 * settings, the toggle shows and isMineUse latches to true; with 0 the purchase button shows
	 * instead.
	 */
	private void updateByMineState() {
		if (isMineUse) {
			mine.setVisibility(View.VISIBLE);
			mineBy.setVisibility(View.GONE);
		} else {
			BattleShipSettings settings = BattleShipApplication.getInstance()
					.getSettings();
			if (settings.getMinesCount() > 0) {
				isMineUse = true;
				mine.setVisibility(View.VISIBLE);
				mineBy.setVisibility(View.GONE);
			} else {
				mine.setVisibility(View.GONE);
				mineBy.setVisibility(View.VISIBLE);
			}
		}
		// Recounting after the visibility change makes the checkbox's enabled state match the
		// current mines count.
		updateShipCount();
	}
}
