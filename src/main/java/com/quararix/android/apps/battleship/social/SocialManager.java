package com.quararix.android.apps.battleship.social;

import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.quararix.android.apps.battleship.R;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.ScoreController;
import com.scoreloop.client.android.core.controller.ScoresController;
import com.scoreloop.client.android.core.controller.TermsOfServiceController;
import com.scoreloop.client.android.core.controller.TermsOfServiceControllerObserver;
import com.scoreloop.client.android.core.controller.UserController;
import com.scoreloop.client.android.core.model.Client;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.SearchList;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.TermsOfService;
import com.scoreloop.client.android.core.model.User;
import com.scoreloop.client.android.ui.ProfileScreenActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

public class SocialManager {
	
	private static final String TAG = "SocialManager";
	
	/// Scoreloop generated secret key for app
	private static final String SECRET_KEY = "YOUR_SCORELOOP_SECRET_KEY";
	/// Application context for Scoreloop API	
	private Context context;
	/// Listens for user data updates
	private OnUserDataUpdatedListener userDataUpdatedListener; 
	/// Listens for user score updates
	private OnUserScoreUpdatedListener userScoreUpdatedListener;
	/// Loads the current user's data
	private UserController userController;
	/// Provides temporal caching for user data and score (name, avatar url, score)
	private SocialParamCache cache;
	
	public SocialManager(Context context) {
		this.context = context;
		cache = new SocialParamCache(context);
	}
	
	/**
	 * Destroys the scoreloop resources
	 */
	public void destroy() {
		ScoreloopManagerSingleton.destroy();
	}
	
	/**
	 * Gets cached user avatar url
	 */
	public String getCachedAvatarUrl() {
		return cache.getPlayerAvatarUrl();
	}
	
	/**
	 * Gets cached user name
	 */
	public String getCachedPlayerName() {
		return cache.getPlayerName();
	}
	
	/**
	 * Gets cached user score
	 */
	public int getCachedScore() {
		return cache.getPlayerScore();
	}
	
	/**
	 * Initializes the scoreloop client
	 */
	public void init() {
		Client.init(context, SECRET_KEY , null);
		ScoreloopManagerSingleton.init(context, SECRET_KEY);
	}
	
	/**
	 * Requests current user high score and updates the local cache.
	 * If the cached score is higher than the online score, sends the cached score instead.
	 */
	public void requestScore() {
		
		if(userScoreUpdatedListener != null)
			userScoreUpdatedListener.userScoreUpdated(cache.getPlayerScore());
		
		ScoresController myScoresController = new ScoresController(new RequestControllerObserver() {
			
			public void requestControllerDidFail(RequestController aRequestController, Exception anException) {				
			}
			
			public void requestControllerDidReceiveResponse(RequestController aRequestController) {
				ScoresController myController = ((ScoresController) aRequestController);
				
				int score = 0;
				
				User currentUser = Session.getCurrentSession().getUser();
				List<Score> scoresList = myController.getScores();
				
				for(Score s: scoresList) {
					if(s.getUser().equals(currentUser)) {
						score = s.getResult().intValue();
						break;
					}					
				}
				
				if(score < cache.getPlayerScore()) {
					score = cache.getPlayerScore();
					sendScore(score,false);
				}
				else {
					cache.setScore(score);
				}
				
				if(userScoreUpdatedListener != null)
					userScoreUpdatedListener.userScoreUpdated(score);
			}
		});
		
		myScoresController.setSearchList(SearchList.getBuddiesScoreSearchList());
		myScoresController.setRangeLength(1);
		if(isTosAccepted())
			myScoresController.loadRangeForUser(Session.getCurrentSession().getUser());
	}
	
	/**
	 * Requests current user data (name, avatar) and sends it to listener.
	 * Requested data also gets cached. 
	 */
	public void requestUser() {
		
		if(cache.getPlayerName() != null && cache.getPlayerAvatarUrl() != null) {
			if(userDataUpdatedListener != null) {
				userDataUpdatedListener.userDataUpdated(cache.getPlayerName(), cache.getPlayerAvatarUrl());
			}
		}
		
		userController = new UserController(new RequestControllerObserver() {

			public void requestControllerDidFail(RequestController aRequestController, Exception anException) {
			}

			public void requestControllerDidReceiveResponse(RequestController aRequestController) {
				User currentUser = userController.getUser();
				
				String name = currentUser.getDisplayName();				
				String avatarUrl = currentUser.getImageUrl();
				
				cache.setPlayerName(name);
				cache.setAvatarUrl(avatarUrl);
				
				if(userDataUpdatedListener != null) {
					userDataUpdatedListener.userDataUpdated(name, avatarUrl);
				}
			}
		});
		
		if(isTosAccepted()) {
			userController.loadUser();
		}
	}
	
	/**
	 * Caches the score and sends it to scoreloop, unless it is lower than the cached score.
	 * @param score The score
	 */
	public void sendScore(int score) {
		sendScore(score, true);
	}
	
	/**
	 * Sets listener to be notified when user data has been updated
	 * @param listener
	 */
	public void setUserDataUpdatedListener(OnUserDataUpdatedListener listener) {
		this.userDataUpdatedListener = listener;
	}
	
	/**
	 * Sets listener to be notified when user's score has been updated
	 * @param listener
	 */
	public void setUserScoreUpdatedListener(OnUserScoreUpdatedListener listener) {
		this.userScoreUpdatedListener = listener;
	}
	
	/**
	 * Presents the user profile settings screen and loads the user if tos has been accepted.
	 * If TOS has not yet been accepted, automatically presents it and loads the user and presents profile settings screen
	 * if accepted.
	 * @param parentActivity
	 */
	public void showProfileSettings(final Activity parentActivity) {
		TermsOfService tos = Session.getCurrentSession().getUsersTermsOfService();
		
		if(tos.getStatus() != TermsOfService.Status.ACCEPTED) {
			TermsOfServiceController myController = new TermsOfServiceController(new TermsOfServiceControllerObserver() {
				
				public void termsOfServiceControllerDidFinish(TermsOfServiceController aTermsOfServiceController, Boolean hasAccepted) {
					if(hasAccepted == null) {
						Toast.makeText(parentActivity, R.string.scoreloop_connection_failed, Toast.LENGTH_LONG).show();						
					}
					else {
						if(hasAccepted){
							// Update the user
							requestUser();
							
							Intent intent = new Intent(parentActivity,ProfileScreenActivity.class);
							parentActivity.startActivity(intent);							
						}
					}
				}
			});
			myController.query(parentActivity);											
		}
		else {
			Intent intent = new Intent(parentActivity,ProfileScreenActivity.class);
			parentActivity.startActivity(intent);
		}
	}
	
	/**
	 * Shows the Scoreloop terms of service request if TOS has neither been accepted nor rejected yet.
	 * If TOS gets accepted, requests the user data and notifies userDataUpdatedListener.
	 * @param parentActivity
	 */
	public void showTosRequest(final Activity parentActivity) {
		TermsOfService tos = Session.getCurrentSession().getUsersTermsOfService();
		if(tos.getStatus() != TermsOfService.Status.ACCEPTED && 
		   tos.getStatus() != TermsOfService.Status.REJECTED) { //no tos accepted yet
			TermsOfServiceController myController = new TermsOfServiceController(new TermsOfServiceControllerObserver() {
				
				public void termsOfServiceControllerDidFinish(TermsOfServiceController aTermsOfServiceController, Boolean hasAccepted) {
					if(hasAccepted == null) {
						Toast.makeText(parentActivity, R.string.scoreloop_connection_failed, Toast.LENGTH_LONG).show();						
					}
					else {
						if(hasAccepted)
							requestUser();						
					}
				}
			});
			myController.query(parentActivity);											
		}
	}
	
	/**
	 * Returns true if Scoreloop TOS has been accepted
	 * @return true if TOS accepted
	 */
	private boolean isTosAccepted() {
		TermsOfService tos = Session.getCurrentSession().getUsersTermsOfService();
		if(tos.getStatus() == TermsOfService.Status.ACCEPTED)
			return true;
		return false;
	}
	
	private void sendScore(int score, boolean setToCache) {
		if(setToCache == false || score >= cache.getPlayerScore()) {
			cache.setScore(score);
			Score myScore = new Score(Double.valueOf(score), null /* context */);
			ScoreController myScoreController = new ScoreController(new RequestControllerObserver() {
				
				public void requestControllerDidFail(RequestController aRequestController, Exception exception) {				
				}
				
				public void requestControllerDidReceiveResponse(RequestController aRequestController) {				
				}
			});
			try {
				myScoreController.submitScore(myScore);
			}
			catch (ExceptionInInitializerError e) {
				BugSenseHandler.sendException(new Exception(e));
			}
		}
	}
}
