package com.naver.android.globaldict.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.naver.android.globaldict.GlobalDictApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the short sounds of res/raw through one SoundPool.
 */
public class SoundPoolManager {
    private static SoundPoolManager mInstance;
    private final SoundPool mSoundPool;
    private final Map<String, Integer> mLoadedSounds = new HashMap<String, Integer>();

    private SoundPoolManager() {
        mSoundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION).build()).build();
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (status == 0) {
                    soundPool.play(sampleId, 1f, 1f, 1, 0, 1f);
                }
            }
        });
    }

    public static synchronized SoundPoolManager getSingleInstance() {
        if (mInstance == null) {
            mInstance = new SoundPoolManager();
        }
        return mInstance;
    }

    /**
     * A sound is loaded once and played when its load completes; later calls play it at once.
     *
     * @param soundName the name of a file in res/raw, without its ending
     */
    public synchronized void playSound(String soundName) {
        Integer sampleId = mLoadedSounds.get(soundName);
        if (sampleId != null) {
            mSoundPool.play(sampleId, 1f, 1f, 1, 0, 1f);
            return;
        }
        Context context = GlobalDictApplication.getCurrentApplicationContext();
        int resId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
        if (resId == 0) {
            LogUtil.d("no sound named " + soundName);
            return;
        }
        mLoadedSounds.put(soundName, mSoundPool.load(context, resId, 1));
    }
}
