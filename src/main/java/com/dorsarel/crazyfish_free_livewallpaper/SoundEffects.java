/*
 * Plays short sound effects chosen by game-level ids. The constructor creates an inner
 * SoundManager, loads five raw resources under the SOUND_ constants, and playSound forwards to it.
 * The manager maps each id to a sound-pool sample, plays it at the current music-stream volume and
 * schedules a stop three seconds later. Its Handler is created with the manager, so those stop
 * tasks run on the thread that built this object.
 */
package com.dorsarel.crazyfish_free_livewallpaper;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import java.util.HashMap;
import java.util.Vector;

public class SoundEffects {
	private Context context;
	private SoundManager soundManager;
	
	public SoundEffects(Context context) {
		this.context = context;
		
		soundManager = new SoundManager();
	    // initSounds must run before addSound, which needs the pool and map it creates.
	    soundManager.initSounds(context);
	    
	    soundManager.addSound(SOUND_BONECRUSH, R.raw.sound_bone_crack_1);
	    soundManager.addSound(SOUND_BURP, R.raw.sound_burp);
	    soundManager.addSound(SOUND_BUBBLE_1, R.raw.bubble_1);
	    soundManager.addSound(SOUND_LIFE_LOST, R.raw.sound_life_lost);	    
	    soundManager.addSound(SOUND_HISCORE, R.raw.sound_hiscore);
	}

    // sfx
	public static final int SOUND_BONECRUSH = 1;
	public static final int SOUND_BURP = 2;
	public static final int SOUND_BUBBLE_1 = 3;
	public static final int SOUND_LIFE_LOST = 4;
	public static final int SOUND_HISCORE = 5;
	
    public void playSound(int sound_index) {
    	soundManager.playSound(sound_index);
    }

    public void playSound(int sound_index, int time_delay_ms) {
    	soundManager.playSound(sound_index, time_delay_ms);
    }

    public class SoundManager {
    	private SoundPool mSoundPool;
    	private HashMap<Integer, Integer> mSoundPoolMap;
    	private Vector<Integer> mAvailibleSounds = new Vector<Integer>();
    	private Vector<Integer> mKillSoundQueue = new Vector<Integer>();
    	private AudioManager  mAudioManager;
    	private Context mContext;
    	private Handler mHandler = new Handler();

    	public void initSounds(Context theContext) {
    		mContext = theContext;
    		// Allows up to 20 simultaneous streams on the music stream; the last argument is the
    		// sample-rate quality.
    		mSoundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
    		mSoundPoolMap = new HashMap<Integer, Integer>();
    		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    	}

    	public void addSound(int Index, int SoundID) {
    		mAvailibleSounds.add(Index);
    		// SoundPool.load runs asynchronously, so the stored sample id may not be playable
    		// right away.
    		mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
    	}

        public void playSound(int Index) {
        	playSound(Index, 0);
        }

        public void playSound(int Index, int time_delay_ms) {
        	// Ids that were never added are ignored without error.
        	if (mAvailibleSounds.contains(Index)) {
        		int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        		// Arguments are priority 1, no loop and normal playback rate 1f.
        		int streamId = mSoundPool.play(mSoundPoolMap.get(Index), streamVolume, streamVolume, 1, 0, 1f);
        		
        		// Every play queues its stream id, and each delayed task stops and dequeues the first
        		// one still queued.
        		mKillSoundQueue.add(streamId);
        		mHandler.postDelayed(new Runnable() {
        			public void run() {
        				if (!mKillSoundQueue.isEmpty()) {
           					mSoundPool.stop(mKillSoundQueue.remove(0));
        				}
        			}
        		}, 3000);
        	}
        }
    }
}
