/*
 * A one-second tick posted on the engine's handler that reports progress and duration in seconds
 * while playing, and 100% buffering for local files. It also stores the position and reposts
 * itself until the listener becomes null.
 */
package valmefen.babystory.playback;

class ProgressTask implements Runnable {
	final PlayerEngineImpl engine;

	ProgressTask(PlayerEngineImpl engine) {
		this.engine = engine;
	}

	@Override
	public void run() {
		if ( engine.listener!=null )
		{
			if ( engine.player!=null )
			{
				if ( engine.player.fromLocalFile ) engine.listener.onBuffering(100);
				if ( engine.player!=null && engine.player.isPlaying() ) engine.listener.onProgress(engine.player.getCurrentPosition()/1000,engine.player.getDuration()/1000);
	            engine.position = engine.player.getCurrentPosition()/1000;
			}
			engine.handler.postDelayed(this, 1000);
		}
	}
}
