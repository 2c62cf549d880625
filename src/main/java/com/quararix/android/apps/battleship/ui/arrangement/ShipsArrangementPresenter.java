/*
 * Coordinates the exchange of layouts between the local player and the opponent before a battle.
 * It collects the player's submitted layout through onReady and the opponent's through
 * onOpponentReady, which is either delivered by the shared ShipsArrangementLogic listener or
 * generated locally for the computer. Once both are present it launches BattleActivity and closes
 * the arrangement screen; until then tryStart only updates the screen's wait and opponent-ready
 * states. onDestroy must be called to unregister the listener, and it also cancels the invite
 * unless the battle has begun.
 */
package com.quararix.android.apps.battleship.ui.arrangement;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.R;
import com.quararix.android.apps.battleship.logic.ShipsArrangementLogic;
import com.quararix.android.apps.battleship.protocol.invokers.BattleFieldInvoker;
import com.quararix.android.apps.battleship.service.IBattleShipService;
import com.quararix.android.apps.battleship.settings.BattleShipSettings;
import com.quararix.android.apps.battleship.social.PlayerSocialInfo;
import com.quararix.android.apps.battleship.social.ScoreloopPlayersInfoCache;
import com.quararix.android.apps.battleship.social.SocialManager;
import com.quararix.android.apps.battleship.ui.battle.BattleActivity;
import com.quararix.android.apps.battleship.ui.view.battlefield.BattleFieldBuilder;
import com.quararix.android.apps.battleship.ui.view.battlefield.BattleFieldPaint;
import com.quararix.android.apps.battleship.ui.view.battlefield.Item;

import java.util.List;

public class ShipsArrangementPresenter implements BattleFieldPaint.Listener,
		ShipsArrangementLogic.Listener {

	/**
	 * Both lists stay null until their side is ready; tryStart starts the battle only when both
	 * are set.
	 */
	private List<Item> playerItems = null;
	private List<Item> opponentItems = null;
	private boolean isPlayerConfirmGame = false;
	private boolean isGameStarted = false;
	/**
	 * Set to false only for the "pc" address. It is passed as the score visibility in onResume, so
	 * the computer's panel hides its score.
	 */
	private boolean isOpponentHuman = true;

	private IBattleShipService server;
	private ShipsArrangementLogic shipsArrangement;
	private IShipsArrangementActivity activity;
	private final String address;
	private Context context;
	private PlayerSocialInfo myInfo;
	private PlayerSocialInfo opponentInfo;
	private ScoreloopPlayersInfoCache cacheService;
	private SocialManager socialManager;
	private BattleShipSettings settings;

	public ShipsArrangementPresenter(IShipsArrangementActivity activity,
			String address, boolean isPlayerConfirmGame) {
		this.isPlayerConfirmGame = isPlayerConfirmGame;
		this.activity = activity;
		this.context = activity.getContext();
		this.address = address;
		BattleShipApplication application = BattleShipApplication
				.getInstance();
		this.settings = application.getSettings();
		this.server = application.getServer();
		this.socialManager = application.getSocialManager();
		this.cacheService = application.getPlayersCacheService();
		this.shipsArrangement = application.getShipsArrangement();
		this.shipsArrangement.addListener(this);
		// The opponent address is stored in settings while arranging; onDestroy clears it again if
		// no battle starts.
		this.settings.setPlayerAddress(address);

		// Playing against the computer: its field is generated right away
		if ("pc".equalsIgnoreCase(address)) {
			isOpponentHuman = false;

			// The generated layout goes through onOpponentReady, where "pc" reduces to itself on
			// both sides (it is not in six-pair form and has no colon). So opponentItems is set
			// and setOpponentReady runs before the player has finished placing ships.
			BattleFieldBuilder builder = new BattleFieldBuilder();
			builder.build();
			List<Item> items = builder.getItems();
			onOpponentReady(items, address);
		}
	}

	@Override
	public void onAddShip() {
		updateShipCount();
	}

	public void onCancel() {
		activity.finish();
	}

	@Override
	public void onCancelInvite(String address) {
		// Both addresses are reduced to their main part before the case-insensitive comparison, so
		// cancellations from other peers are ignored.
		String incomeAddress = ScoreloopPlayersInfoCache
				.getMainAddressPart(address);
		String currentAddress = ScoreloopPlayersInfoCache
				.getMainAddressPart(this.address);
		if (incomeAddress != null
				&& incomeAddress.equalsIgnoreCase(currentAddress)) {
			Toast.makeText(context,
					context.getString(R.string.opponent_canceled_game),
					Toast.LENGTH_LONG).show();
			activity.finish();
		}
	}

	/**
	 * Once startGame has set isGameStarted, the invite and the stored address are left in place
	 * for the battle screen.
	 */
	public void onDestroy() {
		shipsArrangement.removeListener(this);
		if (!isGameStarted) {
			server.cancelInvite(address);
			settings.setPlayerAddress(null);
		}
	}

	@Override
	public void onError(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onOpponentReady(List<Item> items, String address) {
		// Layouts from any peer arrive through the shared logic listener, so only one whose
		// reduced address matches this screen's opponent is accepted; an empty remote address is
		// rejected.
		String macaddressLocal = getMacaddress(this.address);
		String macaddressRemote = getMacaddress(address);

		if (!TextUtils.isEmpty(macaddressRemote)
				&& macaddressRemote.equalsIgnoreCase(macaddressLocal)) {
			this.opponentItems = items;
			tryStart();
		}
	}

	public void onReady(List<Item> items) {
		// The layout is sent to the opponent and stored in the shared logic before tryStart, which
		// may open the battle and finish this screen.
		new BattleFieldInvoker().sendMessage(items, address);
		shipsArrangement.setPlayerItems(items);
		playerItems = items;
		tryStart();
	}

	@Override
	public void onRemoveShips() {
		updateShipCount();
	}

	/**
	 * Player info is rebuilt from the social manager's cached values on every resume. With no
	 * address, the opponent panel is cleared and its score shown.
	 */
	public void onResume() {
		this.myInfo = getPlayerInfo();
		activity.updatePlayerInfo(myInfo);
		if (address != null) {
			opponentInfo = cacheService.getPlayerInfo(address);
			activity.updateOpponentInfo(opponentInfo, isOpponentHuman);
		} else {
			activity.updateOpponentInfo(null, true);
		}
	}

	/**
	 * Reduces an address to its comparison key. Null or empty gives null, and a six-pair colon
	 * form such as "AA:BB:CC:DD:EE:FF" is kept whole. Any other form keeps the text before its
	 * first colon, so "host:1" gives "host", and a string without a colon is returned unchanged.
	 */
	private String getMacaddress(String address) {
		String macaddress = null;
		if (TextUtils.isEmpty(address)) {
			macaddress = null;
		} else if (address.matches("..:..:..:..:..:..")) {
			macaddress = address;
		} else {
			if (address.contains(":")) {
				macaddress = address
						.substring(0, address.indexOf(":"));
			} else {
				macaddress = address;
			}
		}
		return macaddress;
	}

	private PlayerSocialInfo getPlayerInfo() {
		PlayerSocialInfo dataCurrect = new PlayerSocialInfo();
		dataCurrect.setName(socialManager.getCachedPlayerName());
		dataCurrect.setImage(socialManager.getCachedAvatarUrl());
		dataCurrect.setScore(socialManager.getCachedScore());
		return dataCurrect;
	}

	/**
	 * The flag is set first so that onDestroy, triggered by finish, does not cancel the invite or
	 * clear the stored address.
	 */
	private void startGame() {
		isGameStarted = true;
		BattleShipApplication.getInstance().getSettings()
				.setPlayerAddress(address);
		BattleActivity.start(context, myInfo, opponentInfo, playerItems,
				opponentItems, isPlayerConfirmGame);
		activity.finish();
	}

	/**
	 * With only one side ready, the screen is just updated: a ready player puts it into the wait
	 * state, and a ready opponent shows the ready status.
	 */
	private void tryStart() {
		if (playerItems != null && opponentItems != null) {
			startGame();
		} else {
			if (playerItems != null) {
				activity.setWaitState();
			}
			if (opponentItems != null) {
				activity.setOpponentReady();
			}
		}
	}

	private void updateShipCount() {
		activity.updateShipCount();
	}

}
