package com.elneren.app.call;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * One shared player. stop() drops the instance, so the next getPlayer builds a fresh ToneGenerator
 * with the new volume.
 */
public class HBRingPlayer implements Runnable {

	private boolean isPlaying;
	private Thread thread;
	private ToneGenerator generator;
	private static HBRingPlayer player;

	/**
	 * If the ToneGenerator cannot be created, generator stays null and play() plays nothing.
	 */
	private HBRingPlayer(int curAudio) {
		try {
			generator = new ToneGenerator(AudioManager.STREAM_MUSIC, curAudio);
		} catch (Exception e) {

		}
	}

	public static HBRingPlayer getPlayer(int curAudio) {
		if (player == null)
			player = new HBRingPlayer(curAudio);
		return player;
	}

	public void play() {
		if (!isPlaying && generator != null) {

			isPlaying = true;

			thread = new Thread(this);
			thread.start();
		}
	}

	public synchronized void stop() {
		if (isPlaying) {

			if (thread != null) {
				thread.interrupt();
				thread = null;
			}
			if (generator != null) {
				generator.stopTone();
				generator.release();
				generator = null;
			}
			isPlaying = false;
			player = null;
			System.gc();
		}
	}

	@Override
	public void run() {
		// Plays an 800 ms tone every 2 s, leaving 1.2 s of silence. It runs until stop clears
		// isPlaying or interrupts the sleep. The tone starts under the lock that stop() holds while it
		// releases the generator.
		while (isPlaying) {
			synchronized (this) {
				if (isPlaying)
					generator.startTone(ToneGenerator.TONE_CDMA_DIAL_TONE_LITE, 800);
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				isPlaying = false;
			}
		}
	}
}
