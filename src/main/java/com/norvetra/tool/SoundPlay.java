package com.norvetra.tool;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Short sounds kept in one SoundPool under the caller's own ids; the stream of the last play of
 * each id is kept so that stop can end it.
 */
public class SoundPlay {

	private SoundPool soundPool;
	private final SparseIntArray sounds = new SparseIntArray();
	private final SparseIntArray streams = new SparseIntArray();

	public void initSounds(Context context) {
		// Must run before loadSfx, play or stop. At most five streams sound at once.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	}

	public void loadSfx(Context context, int rawId, int id) {
		sounds.put(id, soundPool.load(context, rawId, 1));
	}

	public void play(int id, int loop) {
		// Only the newest stream per id is kept, so stop ends just the last play.
		streams.put(id, soundPool.play(sounds.get(id), 1, 1, 1, loop, 1f));
	}

	public void stop(int id) {
		soundPool.stop(streams.get(id));
	}
}
