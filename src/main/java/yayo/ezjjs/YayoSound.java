/*
 * Plays game sounds on Android, keeping short effects (type 0) in a SoundPool and background
 * tracks (type 1) in one MediaPlayer per slot. Each sound has a slot number that indexes parallel
 * arrays of type, resource, stream id and loop count. The constructor loads a fixed set of
 * resources and sets the music stream to half its maximum volume. play and stop branch on the
 * slot's type. The last bgm played with looping is remembered so that stopThisSound and
 * startThisSound can drop and recreate it.
 */
package yayo.ezjjs;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

public class YayoSound {
	private final int maxSoundNum = 5;
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;

	/**
	 * All per-slot arrays hold 64 entries, so slot ids must stay in the range 0 to 63.
	 */
	private int[] soundStreamID = new int[64];
	private int[] soundType = new int[64];
	private int[] soundRaw = new int[64];
	private int[] soundLoop = new int[64];
	/**
	 * -1 means no looping bgm is remembered; the checks use > 0, so slot 0 can never be tracked.
	 */
	private int thisSoundId = -1;

	private MediaPlayer[] player = new MediaPlayer[64];
	
	int streamVolume;
	private Context context;

	public YayoSound(Context mContext) {
		context = mContext;
		initSounds();
	}

	public void initSound(int rc, int id, int ty) {
		soundType[id] = ty;//0:sfx,1:bgm
		soundRaw[id] = rc;
		// Bgm slots load nothing here; play creates their MediaPlayer when it is needed.
		if (ty == 0) {
			loadSfx(rc, id);
		}
	}

	public void initSounds() {

		// At most 5 pool streams can sound at once.
		soundPool = new SoundPool(maxSoundNum, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Integer division: a maximum of 15 gives a volume of 7.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/2, 0);
		initSound(R.raw.kaiji,1,1);//bgm
		initSound(R.raw.qizhiyuan,2,0);
		initSound(R.raw.xiqi,3,0);
		initSound(R.raw.huqi,4,0);
		initSound(R.raw.wangjing,5,0);
		initSound(R.raw.zhibao,6,0);
		initSound(R.raw.dead,7,0);
		initSound(R.raw.baozha1,8,1);//bgm
		initSound(R.raw.baozha2,9,0);
		initSound(R.raw.baozha3,10,0);
		initSound(R.raw.qiang,11,0);
		initSound(R.raw.shunjing,12,0);
		initSound(R.raw.caidan,13,0);
		initSound(R.raw.zhuangdan,14,0);
		initSound(R.raw.biqi,15,0);
	}

	public void addVolume() {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// 增加音量
		if (streamVolume < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
			// The volume is capped at the stream maximum; at the maximum, the same value is
			// written back.
			streamVolume++;
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
	}

	public void decVolume() {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// 减小音量
		if (streamVolume > 0) {
			streamVolume--;
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
	}

	public void loadSfx(int raw, int ID) {
		// The pool's sample id is stored by slot. Resetting the stream id to 0 marks the slot as
		// never played, which play uses to choose between resume and a fresh play.
		soundPoolMap.put(ID, soundPool.load(context, raw, ID));
		soundStreamID[ID] = 0;
	}
	public void play(int sound, int uLoop) {
		if (soundType[sound] == 1) {
			if (player[sound] != null) {
				player[sound].stop();
				player[sound].release();
			}
			// A new player starts the track from the beginning; the old one is released first so
			// that it does not stay allocated.
			player[sound] = MediaPlayer.create(context, soundRaw[sound]);
			if (uLoop == -1) {
				player[sound].setLooping(true);
				thisSoundId = sound;
			} else {
				player[sound].setLooping(false);
			}
			player[sound].start();
		} else {
			// A looping sfx paused by stop() is resumed instead of restarted; a stream id of 0
			// means it has not been played since loading, and a sfx last played once is played anew.
			if (soundStreamID[sound] > 0 && uLoop == -1 && soundLoop[sound] == -1) {
				soundPool.resume(soundStreamID[sound]);
			} else {
				// A loop value of 0 plays once, n plays n+1 times, and -1 loops until paused.
				soundStreamID[sound] = soundPool.play(soundPoolMap.get(sound),
						streamVolume, streamVolume, 1, uLoop, 1);
				soundLoop[sound] = uLoop;
			}
		}
	}

	public void stopThisSound() {
		if (thisSoundId > 0) {
			if (player[thisSoundId] != null) {
				player[thisSoundId].stop();
				player[thisSoundId].release();
				player[thisSoundId] = null;
			}
		}
	}

	public void startThisSound() {
		if (thisSoundId > 0) {
			if (soundType[thisSoundId] == 1) {
				// The player is recreated only after stopThisSound has cleared it, so calling this
				// while the track plays does nothing.
				if (player[thisSoundId] == null) {
					player[thisSoundId] = MediaPlayer.create(context,
							soundRaw[thisSoundId]);
					player[thisSoundId].setLooping(true);
					player[thisSoundId].start();
				}
			}
		}
	}

	public void stop(int sound) {
		if (soundType[sound] == 1) {
			if (player[sound] != null) {
				player[sound].stop();
				player[sound].release();
				player[sound] = null;
				// Stopping the looping bgm clears its id, so startThisSound does nothing until a
				// new looping play.
				if (sound == thisSoundId) {
					thisSoundId = -1;
				}
			}
		} else {
			// An sfx is paused rather than stopped, so that play can resume it if it was looping.
			soundPool.pause(soundStreamID[sound]);
		}
	}
	public void release() {
		for (int i = 0; i < 64; i++) {
			if (soundType[i] == 0) {
				soundPool.stop(soundStreamID[i]);
			}
		}
		// Once released, the pool cannot play again for this object.
		soundPool.release();
		for(int i = 0 ; i < 64; i++){
			if(player[i] != null){
			player[i].stop();
			player[i].release();
			player[i] = null;
			}
		}
	}
}
