/*
 * Moves the engine on to the next playlist entry each time a track finishes, so playback continues
 * by itself.
 */
package valmefen.babystory.playback;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {
	
	final PlayerEngineImpl engine;

	CompletionListener(PlayerEngineImpl engine) {
		this.engine = engine;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		engine.next();
	}
	
	
}
