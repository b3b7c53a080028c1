/*
 * Plays a preloaded sound through one pool shared by all players, each player with its own on/off
 * switch.
 */
package com.solsalin.wuyuzhou.xiaodong.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.solsalin.wuyuzhou.xiaodong.R;

/** Plays the click sound. A player plays only while it is armed with setSoundSt(true). */
public class SoundPlayer {
    private static SoundPool soundPool;
    private static final SparseIntArray sounds = new SparseIntArray();
    private boolean soundSt;

    public static void init(Context context) {
        // init must run before any playSound; the pool plays at most four streams at once.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        sounds.put(R.raw.tock, soundPool.load(context, R.raw.tock, 1));
    }

    public void setSoundSt(boolean soundSt) {
        this.soundSt = soundSt;
    }

    public void playSound(int resId) {
        if (soundSt) {
            // Full volume on both channels, priority 0, no loop, normal rate.
            soundPool.play(sounds.get(resId), 1, 1, 0, 0, 1);
        }
    }
}
