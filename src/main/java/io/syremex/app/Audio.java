package io.syremex.app;

import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * The app's sound pool. pause() and resume() stop and restart every stream it plays; after
 * {@link #release()} it is no longer available.
 */
public class Audio {

	private SoundPool pool = new SoundPool.Builder()
		.setMaxStreams(8)
		.setAudioAttributes(new AudioAttributes.Builder()
			.setUsage(AudioAttributes.USAGE_GAME)
			.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
			.build())
		.build();

	Audio() { }

	public boolean isAvailable() {
		return pool != null;
	}

	public SoundPool pool() {
		return pool;
	}

	public void pause() {
		if (pool != null) pool.autoPause();
	}

	public void resume() {
		if (pool != null) pool.autoResume();
	}

	void release() {
		if (pool != null) pool.release();
		pool = null;
	}

}
