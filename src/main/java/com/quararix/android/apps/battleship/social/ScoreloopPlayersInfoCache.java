package com.quararix.android.apps.battleship.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

public class ScoreloopPlayersInfoCache {
	
	private static final String CACHE_FILE_NAME = "players_cache";
	
	/**
	 * Returns the main part of the provided address,
	 * i.e. everything to the left of the first ':'
	 * character.
	 *  
	 * Empty addresses, addresses without ':' and addresses
	 * in the "..:..:..:..:..:.." form are returned unchanged.
	 */
	public static String getMainAddressPart(String address) {
		
		if(TextUtils.isEmpty(address))
			return address;
		if(address.matches("..:..:..:..:..:..")) {
			return address;
		}
		if(!address.contains(":")) {
			return address;
		}
		return address.substring(0, address.indexOf(':'));
	}
	
	/**
	 * Returns true if current address is equal to address
	 * but only comparing main address parts
	 */
	public static boolean isAddressEqual(String address, String currentAddress) {
		if(TextUtils.isEmpty(address))
			return false;
		return getMainAddressPart(address).equalsIgnoreCase(getMainAddressPart(currentAddress));
	}
	
	private Gson gson;
	private SharedPreferences prefs;
	
	public ScoreloopPlayersInfoCache(Context context) {
		prefs = context.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
		gson = new Gson();
	}
	
	public PlayerSocialInfo getPlayerInfo(String address) {
		PlayerSocialInfo pi = null;
		
		if(address != null) {
			String json = prefs.getString(getMainAddressPart(address), null);
			if(json != null) {
				pi = gson.fromJson(json, PlayerSocialInfo.class);
			}
			if(PlayerPC.ADDRESS.equalsIgnoreCase(address)) {
				pi = PlayerPC.getPlayerSocialInfo();
			}
		}
		
		return pi;
	}
	
	public String getPlayerName(String address) {
		String name = null;
		PlayerSocialInfo pi = getPlayerInfo(address);
		if(pi != null) { 
			if(!TextUtils.isEmpty(pi.getName())) {
				 name = pi.getName();
			}
		}
		
		return name == null ? address : name;
	}
	
	public void putPlayerInfo(String address, PlayerSocialInfo player) {
		SharedPreferences.Editor prefsEditor = prefs.edit();
		String json = gson.toJson(player);
		prefsEditor.putString(getMainAddressPart(address), json);
		prefsEditor.commit();
	}
}
