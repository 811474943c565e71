/*
 * Callbacks through which the playback engine reports state, progress and errors; isActive decides
 * whether play may start.
 */
package valmefen.babystory.playback;

import valmefen.babystory.entity.MediaEntity;

public interface PlaybackListener
{

	public boolean isActive();

	public void onStopped();

	public void onPaused();

	/**
	 * Both values are in seconds, as ProgressTask computes them.
	 */
	public void onProgress(int progress, int max);

	public void onBuffering(int progress);

	public void onTrackChanged(MediaEntity entity);

	public void onError(int error);
	

}
