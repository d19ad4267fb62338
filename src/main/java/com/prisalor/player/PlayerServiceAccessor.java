package com.prisalor.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to PlayerService and forwards play/stop to it; until the service is bound they do nothing and
 * getService() is null. isInState(PlayerService.STATE_PLAYING) (1) tells whether it is playing.
 */
public class PlayerServiceAccessor {
	/**
	 * volatile because the connection callbacks set it on the main thread while callers may read
	 * it from others.
	 */
	private volatile PlayerService service;

	public PlayerServiceAccessor(Context context) {
		context.bindService(new Intent(context, PlayerService.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// Any other binder type leaves service null, so calls keep doing nothing.
				if (binder instanceof PlayerService.LocalBinder) {
					service = ((PlayerService.LocalBinder) binder).getService();
				}
			}

			public void onServiceDisconnected(ComponentName name) {
				// After a disconnect, play and stop do nothing again until the service reconnects.
				service = null;
			}
		}, Context.BIND_AUTO_CREATE);
	}

	public PlayerService getService() {
		return service;
	}

	public void play(String url) {
		// Read once into a local so a disconnect between the null check and the call cannot cause
		// a NullPointerException.
		PlayerService s = service;
		if (s != null) {
			s.play(url);
		}
	}

	public void stop() {
		PlayerService s = service;
		if (s != null) {
			s.stop();
		}
	}

	public boolean isInState(int state) {
		PlayerService s = service;
		return s != null && s.getState() == state;
	}
}
