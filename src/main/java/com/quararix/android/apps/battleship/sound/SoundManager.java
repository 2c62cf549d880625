/*
 * Wraps an Android SoundPool that plays raw sound resources on the music stream and loads each
 * resource the first time it is played. A map from resource id to the pool's sample id is the
 * state shared by the members: addSound fills it, and each playSound overload narrows down to the
 * one with an explicit volume, which loads the sample if needed and then plays it. stopSound takes
 * the stream id that a play call returned, not the resource id.
 */
package com.quararix.android.apps.battleship.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {

    private static final int POOL_SIZE = 6;

    protected SoundPool mSoundPool;
    protected AudioManager mAudioManager;

    private Context mContext;
    /**
     * Keys are the resource ids callers pass in; values are the sample ids that SoundPool.load
     * returned for them.
     */
    private HashMap<Integer, Integer> mSoundPoolMap;

    public SoundManager(Context context) {
        this(context, POOL_SIZE);
    }

    public SoundManager(Context context, int maxStreams) {
        mContext = context;
        mSoundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<Integer, Integer>();
        mAudioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
    }

    public void addSound(int index) {
        // SoundPool loads asynchronously, so a play issued right after the first load of a
        // resource may produce no sound.
        int SoundId = mSoundPool.load(mContext, index, 1);
        mSoundPoolMap.put(index, SoundId);
    }

    public int playSound(int index) {
        return playSound(index, false);
    }

    public int playSound(int index, boolean loop) {
        float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Scales the current music volume into the 0..1 range SoundPool expects; for example,
        // level 5 of a maximum of 15 gives about 0.33.
        streamVolume = streamVolume
                / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return playSound(index, loop, streamVolume);
    }

    public int playSound(int index, boolean loop, float streamVolume) {

        if (!mSoundPoolMap.containsKey(index)) {
            addSound(index);
        }

        // Uses the same volume for left and right, priority 1 and normal rate 1f; loop -1 repeats
        // until stopSound, and 0 plays once.
        return mSoundPool.play(mSoundPoolMap.get(index),
                streamVolume, streamVolume, 1, loop ? -1 : 0, 1f);
    }

    public void stopSound(int streamId) {
        mSoundPool.stop(streamId);
    }
}
