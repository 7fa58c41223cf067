/*
 * Keeps one lazily built SoundPool with up to four streams at once, plus a map from raw resource
 * id to sample id. The first play of a resource only starts its load, and the load-complete
 * listener then plays it. Later calls play it straight away once it is marked loaded. Access is
 * synchronized on the class.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

/**
 * Plays short raw sounds; each is loaded once and played as soon as it has loaded.
 */
public class SoundPoolUtil {

    private static SoundPool soundPool;
    private static final SparseIntArray soundIds = new SparseIntArray();
    private static final SparseBooleanArray loaded = new SparseBooleanArray();

    public static synchronized void play(Context context, int rawId) {
        if (soundPool == null) {
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    // Only status 0, success, marks the sample playable and plays it at once.
                    if (status == 0) {
                        loaded.put(sampleId, true);
                        pool.play(sampleId, 1f, 1f, 1, 0, 1f);
                    }
                }
            });
        }
        int soundId = soundIds.get(rawId);
        // SparseIntArray.get gives 0 for an unknown key, so 0 marks a resource that has never been
        // requested.
        if (soundId == 0) {
            soundIds.put(rawId, soundPool.load(context.getApplicationContext(), rawId, 1));
        } else if (loaded.get(soundId)) {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }
}
