/*
 * Plays sounds only while the user's sound setting is on. Otherwise it returns 0 instead of a
 * stream id. The shorter playSound overloads inherited from SoundManager also end up here, because
 * they call the three-argument form.
 */
package com.quararix.android.apps.battleship.sound;

import android.content.Context;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.settings.BattleShipSettings;

public class BattleshipSoundManager extends SoundManager {
    /**
     * The settings object is taken from the application singleton when this manager is created, so
     * the application must exist by then. isSoundEnabled itself is read on each play.
     */
    private BattleShipSettings settings = BattleShipApplication.getInstance().getSettings();

    public BattleshipSoundManager(Context context, int maxStreams) {
        super(context, maxStreams);
    }

    public BattleshipSoundManager(Context context) {
        super(context);
    }

    @Override
    public int playSound(int soundID, boolean loop, float volumeLevel) {
        if (settings.isSoundEnabled()) {
            return super.playSound(soundID, loop, volumeLevel);
        }
        return 0;
    }
}
