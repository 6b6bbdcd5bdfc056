/*
 * Plays short game sounds from a shared static SoundPool. playSound does nothing unless the sound
 * preference is on. On first use it builds the pool, loading each raw resource and mapping its
 * resource id to the sample id that SoundPool returns. The tada sound then plays quieter than the
 * rest.
 */
package com.pellavan.cassy;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class GameSoundPlayer {

    public static final int
            SOUND_CARD_FLIP = R.raw.card_slide_sharp,
            SOUND_CARD_MISC = R.raw.card_misc,
            SOUND_PICK_UP = R.raw.pick_up,
            SOUND_PUT_DOWN = R.raw.put_down,
            SOUND_TADA = R.raw.tada,
            SOUND_LOSER = R.raw.loser,
            SOUND_CARD_FLING = R.raw.card_fling;

    private static SoundPool soundPool;
    private static HashMap soundPoolMap;

    public static void initSounds(Context context) {

        // At most two sounds play at once, on the music stream.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
        soundPoolMap = new HashMap<Integer, Integer>(1);
        // The key is the raw resource id and the value is the sample id from load, which is what
        // play needs.
        soundPoolMap.put(SOUND_CARD_FLIP, soundPool.load(context, SOUND_CARD_FLIP, 1));
        soundPoolMap.put(SOUND_CARD_MISC, soundPool.load(context, SOUND_CARD_MISC, 1));
        soundPoolMap.put(SOUND_PICK_UP, soundPool.load(context, SOUND_PICK_UP, 1));
        soundPoolMap.put(SOUND_PUT_DOWN, soundPool.load(context, SOUND_PUT_DOWN, 1));
        soundPoolMap.put(SOUND_TADA, soundPool.load(context, SOUND_TADA, 1));
        soundPoolMap.put(SOUND_LOSER, soundPool.load(context, SOUND_LOSER, 1));
        soundPoolMap.put(SOUND_CARD_FLING, soundPool.load(context, SOUND_CARD_FLING, 1));
    }

    public static void playSound(Context context, int resourceId) {

        try {
            if (SharedPrefs.isSoundOn(context)) {

                if (soundPool == null || soundPoolMap == null) {
                    initSounds(context);
                }

                // Tada plays at volume 0.1 and everything else at 0.4, on both channels, with
                // priority 1, no loop and normal rate.
                float playVolume = (resourceId == SOUND_TADA) ? 0.1f : 0.4f;
                // An id not loaded above gets null from the map, and the unboxing exception is
                // caught, so nothing plays.
                soundPool.play((Integer) soundPoolMap.get(resourceId), playVolume, playVolume, 1, 0, 1f);
            }
        } catch (Exception ex){}
    }
}
