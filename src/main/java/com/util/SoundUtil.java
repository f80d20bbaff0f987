/*
 * Wraps a SoundPool on the music stream. The three-argument constructor loads one resource and
 * keeps its id for paySound(int). The two-argument constructor loads nothing, so callers load with
 * SoundPoolLoad and pass the returned id to paySound(int, int). SoundPool loads asynchronously, so
 * playing right after loading may produce no sound.
 */
package com.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import jallalix.lib.R;

/**
 * 音频工具类
 */
public class SoundUtil {
	/**
	 * A raw resource id to pass as resId.
	 */
	public static final int SHAKE_SOUND = R.raw.shake;
	/** 音频池**/
	private SoundPool soundPool;
	/** 第一个音频的id**/
	private int soundId ;
    /** 上下文**/
    private Context context;

    public SoundUtil(Context context,int maxStreams,int resId) {
            this.context = context;
            soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
            // The id returned by load is what play needs, not the resource id.
            soundId = soundPool.load(context, resId, 1);
    }
	public SoundUtil(Context context,int maxStreams) {
		this.context = context;
		soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
	}

    /**
     * 加载音频到音频池
     * @param resId 音频资源id
     * @return 音频id
     */
    public int SoundPoolLoad(int resId){
        return soundPool.load(context, resId, 1);
    }


    /**
     * 播放音效
     */
    public void paySound(int loop) {
        //参数1：音源ID 参数2：左声道音量 参数3：右声道音量 参数4：优先级 参数5：循环次数
        soundPool.play(soundId, 1.0f, 1.0f, 0, loop, 1f);//最后一个浮点数表示播放速率 0.5---2.0

    }

    /** 播放音效**/
    public void paySound(int soundId,int loop) {
        // loop 0 plays once, -1 repeats until stopped, and n plays n + 1 times.
        soundPool.play(soundId, 1.0f, 1.0f, 0, loop, 1f);

    }

}
