package com.quararix.android.apps.battleship.settings;

import android.app.backup.BackupManager;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BattleShipSettings extends Settings {
	
	private static final String TAG = "BattleShipSettings";
	
	private static final String KEY_RADARS_COUNT = "KEY_RADARS_COUNT";
	private static final String KEY_MINES_COUNT = "KEY_MINES_COUNT";
	private static final String KEY_AIRSTRIKE_COUNT = "KEY_AIRSTRIKE_COUNT";	
	private static final String KEY_BLUETOOTH_SEARCH = "KEY_BLUETOOTH_SEARCH";
	private static final String KEY_WIFI_SEARCH = "KEY_WIFI_SEARCH";
	private static final String KEY_PLAYER_ADDRESS = "KEY_PLAYER_ADDRESS";	
	private static final String KEY_SOUND_ENABLED = "KEY_SOUND_ENABLED";
	
	private BackupManager backupManager;
	
	public BattleShipSettings(Context context) {
		super(context);
		// Clear remote ID when app starts
		setPlayerAddress(null);
		backupManager = new BackupManager(context);
		if(getAirstrikeCount() == 0 && getMinesCount() == 0 && getRadarsCount() == 0) {
			restoreData();
		}
	}
	
	/**
	 * Gets the number of currently stored airstrikes
	 * @return The count of airstrikes
	 */
	public int getAirstrikeCount() {
		return getInt(KEY_AIRSTRIKE_COUNT, 0);
	}
	
	/**
	 * Gets the number of currently stored mines
	 * @return The count of mines
	 */
	public int getMinesCount() {
		return getInt(KEY_MINES_COUNT, 0);
	}
	
	/**
	 * Gets the stored player address
	 * @return The player address
	 */
	public String getPlayerAddress() {
		return getString(KEY_PLAYER_ADDRESS, null);
	}
	
	/**
	 * Gets the number of currently stored radars
	 * @return The count of radars
	 */
	public int getRadarsCount() {
		return getInt(KEY_RADARS_COUNT, 0);
	}
	
	/**
	 * Gets whether bluetooth search is enabled
	 * @return true if enabled
	 */
	public boolean isBluetoothSearchEnabled() {		
		return getBoolean(KEY_BLUETOOTH_SEARCH, true);
	}
	
	/**
	 * Gets whether sound is enabled
	 * @return true if enabled
	 */
	public boolean isSoundEnabled() {
		return getBoolean(KEY_SOUND_ENABLED, true);
	}
	
	/**
	 * Gets whether wi-fi search is enabled
	 * @return true if enabled
	 */
	public boolean isWifiSearchEnabled() {
		return getBoolean(KEY_WIFI_SEARCH, true);
	}
	
	/**
	 * Stores the number of airstrikes
	 * @param count The count of airstrikes
	 */
	public void setAirstrikeCount(int count) {
		setInt(KEY_AIRSTRIKE_COUNT, count);
		dataChanged();
	}
	
	/**
	 * Sets whether bluetooth search should be performed
	 * @param isEnable true if should be enabled
	 */
	public void setBluetoothSearchEndble(boolean isEnable) {		
		setBoolean(KEY_BLUETOOTH_SEARCH, isEnable);
	}
	
	/**
	 * Stores the number of mines
	 * @param count The number of mines
	 */
	public void setMinesCount(int count) {
		setInt(KEY_MINES_COUNT, count);
		dataChanged();
	}
	
	/**
	 * Stores the player address
	 * @param address The player address
	 */
	public void setPlayerAddress(String address) {
		setString(KEY_PLAYER_ADDRESS,address);
	}
	
	/**
	 * Sets the number of radars
	 * @param count The number of radars
	 */
	public void setRadarsCount(int count) {
		setInt(KEY_RADARS_COUNT, count);
		dataChanged();
	}
	
	/**
	 * Sets whether sound is enabled
	 * @param enabled
	 */
	public void setSoundEnabled(boolean enabled) {
		setBoolean(KEY_SOUND_ENABLED, enabled);
	}
	
	/**
	 * Sets whether wi-fi search is endabled
	 * @param isEnable true if should be enabled
	 */
	public void setWifiSearchEndble(boolean isEnable) {		
		setBoolean(KEY_WIFI_SEARCH, isEnable);
	}
	
	/**
	 * Backs up the item counts to external storage after they have been changed
	 */
	private synchronized void dataChanged() {
			File dest = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ebs.data");
			
			DataOutputStream out = null;
			try {
				out = new DataOutputStream(new FileOutputStream(dest));
				out.writeInt(getAirstrikeCount());
				out.writeInt(getMinesCount());
				out.writeInt(getRadarsCount());
			} catch (FileNotFoundException e) {
				Log.w(TAG, "Could not make backup" + e);
			} catch (IOException e) {
				Log.w(TAG, "Could not make backup" + e);
			}
			finally {
				if(out != null)
					try {
						out.close();
					} catch (IOException e) {
					}
			}
	}
	
	/**
	 * Restores data from backup in cases where there was no other available source
	 */
	private synchronized void restoreData() {
		File dest = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ebs.data");
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(dest));
			int air = in.readInt();
			int mines = in.readInt();
			int radars = in.readInt();
			
			setInt(KEY_AIRSTRIKE_COUNT, air);
			setInt(KEY_MINES_COUNT, mines);
			setInt(KEY_RADARS_COUNT, radars);
			
		} catch (FileNotFoundException e) {
			Log.w(TAG, "Could not find backup" + e);
		}
		catch (IOException e) {
			Log.w(TAG, "Could not restore backup" + e);
		}
		finally {
			if(in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}
	}	
}
