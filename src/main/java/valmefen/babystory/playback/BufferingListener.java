/*
 * Forwards each MediaPlayer buffering percentage to the engine's playback listener, and does
 * nothing while no listener is set.
 */
package valmefen.babystory.playback;

import android.media.MediaPlayer;

class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
	final PlayerEngineImpl engine;

	BufferingListener(PlayerEngineImpl engine) {
		this.engine = engine;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if ( engine.listener!=null ) 
		{
			engine.listener.onBuffering(percent);
		}
	}
}
