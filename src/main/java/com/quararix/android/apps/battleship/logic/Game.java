package com.quararix.android.apps.battleship.logic;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.R;
import com.quararix.android.apps.battleship.settings.BattleShipSettings;
import com.quararix.android.apps.battleship.social.PlayerSocialInfo;
import com.quararix.android.apps.battleship.sound.SoundManager;
import com.quararix.android.apps.battleship.ui.view.battlefield.HitItem;
import com.quararix.android.apps.battleship.ui.view.battlefield.Item;
import com.quararix.android.apps.battleship.ui.view.battlefield.MineItem;
import com.quararix.android.apps.battleship.ui.view.battlefield.MissItem;
import com.quararix.android.apps.battleship.ui.view.battlefield.ShipItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Class, that handles all the game engine
 */
public class Game implements IBattleshipGame {
    private static final String TAG = "Game";
    private IPcPlayerBrain brain = null;
    /**
     * Values reported to the listener; setState maps each of the four state instances to one of
     * these.
     */
    public enum GameState { PREPARE_GAME, MY_TURN, OPPONENT_TURN, GAME_FINISHED };

    // context
    protected Context context;
    // message handler
    private Handler handler;

    /**
     * Created once per game and compared by identity in setState, so callers must pass these
     * fields, never new state instances.
     */
    protected IBattleshipGame prepareGameState;
    protected IBattleshipGame opponentTurnGameState;
    protected IBattleshipGame myTurnGameState;
    protected IBattleshipGame gameFinished;

    // list of passed own ships
    protected List<ShipItem> myShips;
    // list of sunk own ships
    protected List<ShipItem> mySunkShips;
    // list of passed opponent's ships
    protected List<ShipItem> opponentShips;
    // list of sunk opponent's ships
    protected List<ShipItem> opponentSunkShips;

    /**
     * List of own mines
     */
    protected List<MineItem> myMines;
    /**
     * List of sunk own mines
     */
    protected List<MineItem> mySunkMines;
    // list of opponent's mines
    protected List<MineItem> opponentMines;
    // list of sunk opponent's mines
    protected List<MineItem> opponentSunkMines;

    // list of own missed shots
    protected List<MissItem> myMissShots;
    // list of opponent's missed shots
    protected List<MissItem> opponentMissShots;

    // list of own hit shots
    protected List<HitItem> myHitShots;
    // list of opponent's hit shots
    protected List<HitItem> opponentHitShots;

    private PlayerSocialInfo opponent;

    private GameListener listener;

    private IBattleshipGame state;

    /**
     * Creates instance of 'Game' class
     * @param context - context, in which the game is running
     * @param handler - handler used to run state events
     */
    public Game(Context context, final Handler handler) {

        this.context = context;
        this.handler = handler;

        // Listener is still null here, so entering the prepare state at the end of construction
        // reports no onStateChanged.
        prepareGameState = new PrepareGameState(this);
        opponentTurnGameState = new OpponentTurnGameState(this);
        myTurnGameState = new MyTurnGameState(this);
        gameFinished = new GameFinishedState(this);

        myShips = new ArrayList<ShipItem>();
        mySunkShips = new ArrayList<ShipItem>();
        opponentShips = new ArrayList<ShipItem>();
        opponentSunkShips = new ArrayList<ShipItem>();

        myMines = new ArrayList<MineItem>();
        mySunkMines = new ArrayList<MineItem>();
        opponentMines = new ArrayList<MineItem>();
        opponentSunkMines = new ArrayList<MineItem>();

        myMissShots = new ArrayList<MissItem>();
        opponentMissShots = new ArrayList<MissItem>();

        myHitShots = new ArrayList<HitItem>();
        opponentHitShots = new ArrayList<HitItem>();

        setState(prepareGameState);
    }

    public boolean areAllMyShipsSunk() {
        return false;
    }

    public boolean areAllOpponentShipsSunk() {
        return false;
    }

    /**
     * Arranges ships for both players.
     *
     * @param myItems - ships and mines for the current player
     * @param opponentItems - ships and mines for the opponent
     */
    public void arrangeItems(List<Item> myItems, List<Item> opponentItems) {

        // Own mines are capped by the settings' mines count, and this loop uses it up. With a
        // count of 2 and three mines passed, only the first two are kept and the count ends at 0.
        // Opponent items are taken without a cap.
        BattleShipSettings settings = BattleShipApplication.getInstance().getSettings();

        for (Item item: myItems) {
            if (item instanceof ShipItem) {
                myShips.add((ShipItem) item);
            }
            if (item instanceof MineItem && settings.getMinesCount() > 0) {
                myMines.add((MineItem) item);
                settings.setMinesCount(settings.getMinesCount() - 1);
            }
        }

        for (Item item: opponentItems) {
            if (item instanceof ShipItem) {
                opponentShips.add((ShipItem) item);
            }
            if (item instanceof MineItem) {
                opponentMines.add((MineItem) item);
            }
        }
    }

    /**
     * Cancels the game
     * 
     * @param isRemote - passed on to the listener
     */
    public void cancelGame(boolean isRemote) {
        // The address is read before it is cleared. The listener sees GAME_FINISHED from setState
        // before onGameCanceledByTimeout.
        fireMessage(R.string.message_game_canceled);
        String address = BattleShipApplication.getInstance().getSettings().getPlayerAddress();
        setState(gameFinished);
        BattleShipApplication.getInstance().getServer().disconnect(address);
        BattleShipApplication.getInstance().getSettings().setPlayerAddress(null);
        if (listener != null) {
            listener.onGameCanceledByTimeout(isRemote);
        }
    }

    /**
     * Detects item at specified position
     *
     * @param xPosition
     * @param yPosition
     * @param list - list of items to search
     *
     * @return null, if item is not detected
     */
    public <T extends Item> T detectItem(int xPosition, int yPosition, List<T> list) {
        // Items are inclusive rectangles from start to end, and the first match in list order
        // wins. An empty list gives null. The unchecked cast relies on the list holding only T.
        for (Item item: list) {
            Point start = item.getStart();
            Point end = item.getEnd();
            if ((xPosition >= start.x && xPosition <= end.x) &&
                (yPosition >= start.y && yPosition <= end.y)) {
                return (T) item;
            }
        }
        return null;
    }

    /**
     * Enables the game against the PC
     * @param brain PC brain
     */
    public void enableGameWithPC(IPcPlayerBrain brain) {
        this.brain = brain;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Gets listener for the current game
     *
     * @return listener
     */
    public GameListener getListener() {
        return listener;
    }

    public List<HitItem> getMyHitShots() {
        return myHitShots;
    }

    public Collection<? extends Item> getMyMines() {
        return myMines;
    }

    public List<MissItem> getMyMissShots() {
        return myMissShots;
    }

    public List<ShipItem> getMyShips() {
        return myShips;
    }

    public List<MineItem> getMySunkMines() {
        return mySunkMines;
    }
    public List<ShipItem> getMySunkShips() {
        return mySunkShips;
    }

    public PlayerSocialInfo getOpponent() {
        return opponent;
    }

    public List<HitItem> getOpponentHitShots() {
        return opponentHitShots;
    }
    public List<MineItem> getOpponentMines() {
        return opponentMines;
    }

    public List<MissItem> getOpponentMissShots() {
        return opponentMissShots;
    }
    public List<ShipItem> getOpponentShips() {
        return opponentShips;
    }

    public List<MineItem> getOpponentSunkMines() {
        return opponentSunkMines;
    }

    public IBattleshipGame getState() {
        return state;
    }
    public List<ShipItem> getSunkOpponentShips() {
        return opponentSunkShips;
    }
    /**
     * If the game mode vs. PC
     * @return true if against the PC
     */
    public boolean isGameWithPC() {
        // PC mode is on once a brain is set; nothing in this class unsets it.
        return brain != null;
    }

    /**
     * Checks whether every cell of the item has been hit
     */
    public boolean isShipSunk(Item ship, List<HitItem> hit) {
        // Every cell of the inclusive start..end rectangle needs a matching hit in the list, so a
        // one-cell item needs one hit and a 1x4 item needs four.
        boolean isSunk = true;
        for (int i = ship.getStart().x; i <= ship.getEnd().x; i++) {
            for (int j = ship.getStart().y; j <= ship.getEnd().y; j++) {
                HitItem hitItem = detectItem(i, j, hit);
                if (hitItem == null) {
                    isSunk = false;
                }
            }
        }
        return isSunk;
    }

    /**
     * {@inheritDoc}
     */
    public void makeAirstrike(int xPosition, int yPosition) {
        state.makeAirstrike(xPosition, yPosition);
    }

    /**
     * {@inheritDoc}
     */
    public void makeMineShoot(int xPosition, int yPosition) {
        state.makeMineShoot(xPosition, yPosition);
    }

    /**
     * {@inheritDoc}
     */
    public void makeShoot(int xPosition, int yPosition) {
        state.makeShoot(xPosition, yPosition);
    }

    /**
     * {@inheritDoc}
     */
    public void onOpponentLeaveGame() {
        // Leave, airstrike and mine events are posted to the handler and run against whatever
        // state is current when they execute. Shoot, shoot result and send below run directly on
        // the caller's thread.
        handler.post(new Runnable() { public void run() { state.onOpponentLeaveGame(); } });
    }

    /**
     * {@inheritDoc}
     */
    public void onReceiveAirstrike(final int x, final int y) {
        handler.post(new Runnable() { public void run() { state.onReceiveAirstrike(x, y); } });
    }

    /**
     * {@inheritDoc}
     */
    public void onReceiveMineShoot(final int x, final int y) {
        handler.post(new Runnable() { public void run() { state.onReceiveMineShoot(x, y); } });
    }

    /**
     * {@inheritDoc}
     */
    public void onReceiveShoot(int xPosition, int yPosition) {
        state.onReceiveShoot(xPosition, yPosition);
    }

    /**
     * {@inheritDoc}
     */
    public void onReceiveShootResult(ShootResult shootResult) {
        state.onReceiveShootResult(shootResult);
    }

    /**
     * {@inheritDoc}
     */
    public void sendShootResult() {
        state.sendShootResult();
        
    }

    /**
     * Sets listener for the current game
     *
     * @param listener - new listener
     */
    public void setListener(GameListener listener) {
        this.listener = listener;
    }

    /**
     * Sets current state
     *
     * @param newState - new state
     */
    public void setState(IBattleshipGame newState) {
        // The listener is told before the field changes, so inside onStateChanged getState still
        // returns the previous state.
        if (listener != null) {
            if (newState == myTurnGameState) {
                listener.onStateChanged(GameState.MY_TURN);
            } else if (newState == opponentTurnGameState) {
                listener.onStateChanged(GameState.OPPONENT_TURN);
            } else if (newState == prepareGameState) {
                listener.onStateChanged(GameState.PREPARE_GAME);
            } else if (newState == gameFinished) {
                listener.onStateChanged(GameState.GAME_FINISHED);
            } else {
                // An unknown state still becomes current; it is only logged.
                Log.e(TAG, "Unknown state");
            }
        }
        state = newState;

        // In PC mode, each entry into the opponent turn schedules one brain move on the handler
        // MOVE_TIMEOUT (1000 ms) later.
        if (state == opponentTurnGameState && brain != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    brain.makeMove();
                }
            }, PcPlayerBrainLvl1.MOVE_TIMEOUT);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void startGame(boolean myTurn, int myScore, int opponentScore) {
        state.startGame(myTurn, myScore, opponentScore);
    }

    /**
     * {@inheritDoc}
     */
    public void surrender() {
        state.surrender();
    }

    /**
     * Fire message to the interface and play sound
     *
     * @param stringId - string id in string resource
     * @param objects - parameters for message
     */
    protected void fireMessage(int stringId, Object... objects) {
        SoundManager player = BattleShipApplication.getInstance().getSoundPlayer();
        // Only hit and miss messages play a sound. The miss case falls through into default, which
        // does nothing.
        switch(stringId) {
        case R.string.message_hit:
        case R.string.message_hit_destroyer:
            player.playSound(R.raw.hit);
            break;
        case R.string.message_miss:
            player.playSound(R.raw.miss);
        default:
            // Do nothing
        }

        // Without a listener the message is dropped, but the sound above still plays.
        if (listener != null) {
            listener.onMessageFired(context.getString(stringId, objects));
        }
    }
}
