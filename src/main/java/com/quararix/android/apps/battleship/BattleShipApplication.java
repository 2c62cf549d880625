/*
 * Application subclass that builds the app-wide services once per process and exposes them through
 * a static instance and getters. onCreate starts a crash reporting session and configures the
 * shared image loader with memory and disk caching and a placeholder image. It then creates the
 * social manager, the service helper, settings, notifications and the player info cache, and
 * starts the server. Last, it loads three sound effects and builds the drawable cache. Other code
 * reaches all of these through getInstance(), which returns null until onCreate has run; setGame
 * swaps the current Game at any time.
 */
package com.quararix.android.apps.battleship;

import android.app.Application;

import com.bugsense.trace.BugSenseHandler;
import com.quararix.android.apps.battleship.logic.Game;
import com.quararix.android.apps.battleship.logic.ShipsArrangementLogic;
import com.quararix.android.apps.battleship.service.BattleShipServiceHelper;
import com.quararix.android.apps.battleship.service.IBattleShipService;
import com.quararix.android.apps.battleship.settings.BattleShipSettings;
import com.quararix.android.apps.battleship.social.ScoreloopPlayersInfoCache;
import com.quararix.android.apps.battleship.social.SocialManager;
import com.quararix.android.apps.battleship.sound.BattleshipSoundManager;
import com.quararix.android.apps.battleship.sound.SoundManager;
import com.quararix.android.apps.battleship.ui.NotifyManager;
import com.quararix.android.apps.battleship.ui.view.battlefield.DrawableCashe;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BattleShipApplication extends Application {
	/**
	 * Handed to BattleshipSoundManager as its stream count when it is built in onCreate.
	 */
	private static final int STREAMS_COUNT = 15;
	/**
	 * Set in onCreate or through setBattleShipApplicationInstance; getInstance returns null before
	 * either runs.
	 */
	private static BattleShipApplication instance;
	
	private ShipsArrangementLogic shipsArrangement = new ShipsArrangementLogic();
	private IBattleShipService server;
	private BattleShipSettings settings;
	private Game game;
	private NotifyManager notifyManager;
	private ScoreloopPlayersInfoCache playersCacheService;
	private SoundManager soundPlayer;
	private SocialManager socialManager;
	private DrawableCashe drawableCashe;
	
	public static BattleShipApplication getInstance(){
		return instance;
	}
	
	public static void setBattleShipApplicationInstance(BattleShipApplication app){
		instance = app;
	}
	
	public DrawableCashe getDrawableCashe() {
		return drawableCashe;
	}
	
	public Game getGame() {
		return game;
	}
	
	public NotifyManager getNotifyManager() {
		return notifyManager;
	}
	
	public ScoreloopPlayersInfoCache getPlayersCacheService() {
		return playersCacheService;
	}
	
	public IBattleShipService getServer() {
		return server;
	}
	
	public BattleShipSettings getSettings() {
		return settings;
	}
	
	public ShipsArrangementLogic getShipsArrangement() {
		return shipsArrangement;
	}
	
	public SocialManager getSocialManager() {
		return socialManager;
	}
	
	public SoundManager getSoundPlayer() {
		return soundPlayer;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		BugSenseHandler.initAndStartSession(getApplicationContext(), "YOUR_BUGSENSE_API_KEY");
		// Set before any service below is constructed, so getInstance already returns this
		// application while they are being built.
		instance = this;
		
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
    	.cacheInMemory()
    	.cacheOnDisc()
    	.showStubImage(R.drawable.ic_player_holder)
    	.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
        .defaultDisplayImageOptions(defaultOptions)
        .build();
		// The loader is a process-wide singleton, configured once here for all image display
		// calls.
		ImageLoader.getInstance().init(config);
		
		socialManager = new SocialManager(this);
		socialManager.init();
		
		server = new BattleShipServiceHelper(this);
		settings = new BattleShipSettings(this);
		notifyManager = new NotifyManager(this);
		// The server is started only after settings and the notify manager exist.
		server.startServer();
		playersCacheService = new ScoreloopPlayersInfoCache(this);
		
		soundPlayer = new BattleshipSoundManager(this, STREAMS_COUNT);
		soundPlayer.addSound(R.raw.hit);
		soundPlayer.addSound(R.raw.miss);
		soundPlayer.addSound(R.raw.radar);
		
		drawableCashe = new DrawableCashe(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		socialManager.destroy();		
	}
	
	public void setGame(Game game) {
		this.game = game;
	}
	
}
