package com.prisalor.player;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays one audio URL at a time with a MediaPlayer prepared asynchronously. play and stop may be called
 * from worker threads; stop releases the player.
 */
public class PlayerService extends Service {
	public static final int STATE_STOPPED = 0;
	public static final int STATE_PLAYING = 1;

	private final IBinder binder = new LocalBinder();
	private MediaPlayer player;
	/**
	 * volatile because getState() is not synchronized and may be read from any thread.
	 */
	private volatile int state = STATE_STOPPED;

	public class LocalBinder extends Binder {
		public PlayerService getService() {
			return PlayerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Releases the player so it does not outlive the service.
		stop();
		super.onDestroy();
	}

	/** Stops what is playing and starts the given URL; the player starts once it is prepared. */
	public synchronized void play(String url) {
		// Releases any previous player first, so only one plays at a time and old callbacks no
		// longer match stopIfCurrent.
		stop();
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// Callbacks can arrive from a player already replaced by a later play. The
				// identity check keeps them from stopping the new one.
				stopIfCurrent(mp);
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				stopIfCurrent(mp);
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		try {
			player.setDataSource(url);
			player.prepareAsync();
			// Set once preparation has started, so STATE_PLAYING also covers the time before the
			// player is prepared.
			state = STATE_PLAYING;
		} catch (IOException e) {
			e.printStackTrace();
			// Releases the half-set player and resets the state to STATE_STOPPED.
			stop();
		}
	}

	public synchronized void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
		state = STATE_STOPPED;
	}

	/** STATE_PLAYING from play until stop, the end of the track or a player error; else STATE_STOPPED. */
	public int getState() {
		return state;
	}

	private synchronized void stopIfCurrent(MediaPlayer mp) {
		if (mp == player) {
			stop();
		}
	}
}
