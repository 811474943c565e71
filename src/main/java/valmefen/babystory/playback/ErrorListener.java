/*
 * Logs each MediaPlayer error, maps it to an error string resource for the engine's listener, and
 * stops playback.
 */
package valmefen.babystory.playback;

import android.media.MediaPlayer;

import com.valmefen.android.babystoryjxih.R;

import valmefen.babystory.util.Logger;

class ErrorListener implements MediaPlayer.OnErrorListener {
	final PlayerEngineImpl engine;

	ErrorListener(PlayerEngineImpl engine) {
		this.engine = engine;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.error("APP", "PlayerEngineImpl fail, what ("+what+") extra ("+extra+")");
		// too many errors in too short period
		if (what == -1) {
			// Only for what == -1: an error more than a second after the window start resets the
			// count to 1 and starts a new window. Errors at 0, 400 and 800 ms count 1, 2 and 3,
			// and the third aborts at once. Otherwise control falls through to the checks below.
			final long now = System.currentTimeMillis();
			if (now - engine.lastErrorTime > 1000L) {
				engine.errorCount = 1;
				engine.lastErrorTime = now;
				Logger.error("APP", "PlayerEngineImpl "+ engine.errorCount +" fail within FAIL_TIME_FRAME");
			} else {
				++engine.errorCount;
				if (engine.errorCount > 2) {
					Logger.error("APP", "PlayerEngineImpl too many fails, aborting playback");
					if ( engine.listener!=null ) 
					{
						engine.listener.onError(R.string.error_play_fail);
					}
					engine.stop();
					return true;
				}
			}
		}
		
		// A reset seen by the proxy also detaches it from the engine, so isProxyEnabled turns
		// false and later tracks skip it.
		if ( what == MediaPlayer.MEDIA_ERROR_UNKNOWN && engine.proxy!=null && engine.proxy.isConnectionReset() ) 
		{
			if ( engine.listener!=null ) 
			{
				engine.listener.onError(R.string.error_HttpProxyErr);
			}
			engine.stop();
			engine.setProxy(null);
		}
		else if (what == -38 || what == MediaPlayer.MEDIA_ERROR_UNKNOWN)
		{
			if ( engine.listener!=null ) 
			{
				engine.listener.onError(R.string.error_NetWorkErr);
			}
			engine.stop();
		}
		else
		{
			if ( engine.listener!=null ) 
			{
				engine.listener.onError(R.string.error_play_fail);
			}
			engine.stop();
		}
		
		
		// Returning true marks the error as handled, so MediaPlayer does not also call the
		// completion listener.
		return true;
	}
}
