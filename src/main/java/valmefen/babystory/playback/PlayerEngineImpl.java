/*
 * Plays a Playlist using one MediaPlayer at a time. play, next, previous and playIndex move the
 * playlist cursor, and play builds a player for the current entry whenever the held player belongs
 * to a different entry. Players prepare asynchronously; while preparing, play only records
 * pendingPlay, and PreparedListener calls play again once the player is ready. The helper
 * listeners and ProgressTask read and write the package-private fields directly. HTTP entries come
 * from the app cache when present, or are otherwise routed through the local ProxyServer when it
 * is running.
 */
package valmefen.babystory.playback;

import android.media.AudioManager;
import android.os.Handler;

import com.valmefen.android.babystoryjxih.R;

import java.io.File;
import java.io.IOException;

import valmefen.babystory.activity.StoryApplication;
import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.entity.Playlist;
import valmefen.babystory.util.AppHelper;
import valmefen.babystory.util.FileUtils;
import valmefen.babystory.util.Logger;

public class PlayerEngineImpl implements PlayerEngine{
	ProxyServer proxy;
	PlaybackPlayer player;
	PlaybackListener listener;
	
	/**
	 * Playback position in seconds, written every second by ProgressTask.
	 */
	int position = 0;
	Playlist playlist = null;
	
	private Runnable progressTask = new ProgressTask(this);	
	long lastErrorTime = 0;
	/**
	 * Number of errors within the current one-second window kept by ErrorListener.
	 */
	long errorCount = 0;
	Handler handler = new Handler();
	
	
	/**
	 * Returns a player that is already preparing, or null when the entity is null, the URL is not
	 * HTTP, or setup throws. A cached file under the app root, named by FileUtils.getFileName,
	 * wins over the network. Otherwise the configured media host is substituted into the URL. When
	 * the proxy runs and the SD card is mounted, the URL is prefixed with the proxy's address,
	 * which ProxyServer strips back off before fetching.
	 */
	private PlaybackPlayer createPlayer(final MediaEntity entity) {
		if ( entity == null ) return null;
		
		PlaybackPlayer player = new PlaybackPlayer(this);
		String url = entity.url;
		if ( url != null && url.length()!=0 && url.toLowerCase().startsWith("http://"))
		{
			String cacheFileName = FileUtils.getFileName(entity.url);
			final String localFile = StoryApplication.appRootDir + cacheFileName;
			File file = new File(localFile);
			if ( file.exists() )
			{
				url = file.getAbsolutePath();
				Logger.info("APP", "play with local file:"+url);
				player.fromLocalFile = true;
				
			}
			else
			{
				String host=StoryApplication.getInstance().getMediaServerHost();
				String src = entity.url;
				if ( src.toLowerCase().indexOf("http://media.example") >= 0)
				{
					src = entity.url.replace("media.example", host);
				}
				Logger.info("APP", "play:"+src);
				url = src;
				if ( this.isProxyEnabled() && FileUtils.isSdCardMounted() )
				{
					url = String.format("http://127.0.0.1:%d/%s", getProxyPort(), url);
				}
			}
			
			
			try
			{
				player.reset();
				player.setDataSource(url);
				
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.entity = entity;
				player.setOnCompletionListener(new CompletionListener(this));
				player.setOnPreparedListener(new PreparedListener(this, player, entity));
				player.setOnBufferingUpdateListener(new BufferingListener(this));
				player.setOnErrorListener(new ErrorListener(this));
				
				Logger.debug("APP", "Player [buffering] "+player.entity.title);
				player.preparing = true;
				player.prepareAsync();
				if ( listener!=null) listener.onTrackChanged(this.playlist.getCurrent());
			}
			catch (IllegalArgumentException e)
			{
				AppHelper.logError(e);
				player.release();
				player = null;
			}
			catch (IllegalStateException e)
			{
				AppHelper.logError(e);
				player.release();
				player = null;
			}
			catch (IOException e)
			{
				AppHelper.logError(e);
				player.release();
				player = null;
			}
			
		}
		else
		{
			// For a non-HTTP URL, stop releases whatever player the engine currently holds, then
			// the new player is discarded and null is returned.
			if ( listener!=null)
			{
				listener.onError(R.string.error_play_fileinvalid);
				listener.onTrackChanged(this.playlist.getCurrent());
			}
			stop();
			player.release();
			player = null;
		}
		
		
		return player;
	}
	/**
	 * The finally block releases and clears the player whether or not stop throws.
	 */
	private void releasePlayer() {
		if ( this.player != null )
		{
			try
			{
				player.stop();
			}
			catch (IllegalStateException e)
			{
				return;
			}
			finally
			{
				player.release();
				player = null;
			}
		}
	}
	
	@Override
	public Playlist getPlaylist() {
		return playlist;
	}
	@Override
	public void seekTo(int second) {
		// Takes seconds and converts them to the milliseconds MediaPlayer expects; ignored unless
		// the player is actually playing.
		if ( player!=null && !player.preparing && player.isPlaying())
			player.seekTo(second*1000);
	}
	@Override
	public void setListener(PlaybackListener listener) {
		this.listener = listener;
	}
	@Override
	public void setProxy(ProxyServer proxy) {
		this.proxy = proxy;
	}
	@Override
	public void setPlaylist(Playlist playlist) {
		// An empty playlist is stored as null, which makes play, next and previous do nothing.
		if (!playlist.isEmpty() ) {
			this.playlist = playlist;
		}
		else {
			this.playlist = null;
		}
	}
	@Override
	public void playIndex(int position) {
		if ( this.playlist != null && position >= 0 && position<this.playlist.size() )
		{
			this.playlist.setPosition(position);
			this.play();
		}
		else if ( listener!=null )
		{
			this.listener.onError(R.string.error_play_outofrange);
		}
	}
	@Override
	public boolean isPlaying() {
		if ( player!=null && !player.preparing ) return player.isPlaying();
		else return false;
	}
	@Override
	public void next() {
		if ( this.playlist == null ) return;
		this.playlist.next();
		// Past the last entry the cursor is clamped back: with 5 entries, position 5 becomes 4,
		// the listener gets the last-track error, and playback stops.
		if(this.playlist.getPosition() >= this.playlist.size())
		{
			this.playlist.setPosition(this.playlist.size() - 1);
			if(this.listener != null)
			{
				this.listener.onError(R.string.error_play_tolast);
			}
			this.stop();
		} else {
			this.play();
		}
	}
	@Override
	public void pause() {
		if ( player!=null )
		{
			if ( player.preparing )
			{
				// Clearing the pending start means PreparedListener will not start playback when
				// preparation ends.
				player.pendingPlay = false;
			}
			else if ( player.isPlaying() )
			{
				player.pause();
				if ( listener != null)
				{
					listener.onPaused();
				}
				
			}
		}
		
	}
	@Override
	public void play() {
		// A listener must be set before play is called. Playback proceeds only while isActive
		// reports true.
		if ( listener.isActive() && playlist != null)
		{
			if ( this.player == null )
			{
				this.player = createPlayer(this.playlist.getCurrent());
				
			}
			// The check compares references: a player prepared for a different entry is released
			// and replaced.
			if ( this.player != null && this.player.entity != this.playlist.getCurrent() )
			{
				releasePlayer();
				this.player = createPlayer(this.playlist.getCurrent());
			}
			
			if ( this.player != null ) 
			{
				if (!this.player.preparing )
				{
					if ( !this.player.isPlaying() )
					{
						Logger.debug("APP", "Player [playing] "+this.player.entity.title);
						// Removing the task first keeps a single progress chain, however often
						// play is called.
						this.handler.removeCallbacks(progressTask);
						this.handler.postDelayed(progressTask, 1000);
						this.player.start();
					}
				}
				else
				{
					this.player.pendingPlay = true;
				}
			}
			
		}
		
	}
	@Override
	public void previous() {
		if ( playlist == null ) return;
		playlist.previous();
		if(playlist.getPosition() < 0)
		{
			playlist.setPosition(0);
			// 结束播放
			if(this.listener != null) {
				this.listener.onError(R.string.error_play_tofirst);
			}
			this.stop();
		} else {
			this.play();
		}
	}
	@Override
	public void stop() {
		releasePlayer();
		if(this.listener != null) {
			// 结束播放
			this.listener.onStopped();			
		}
	}
	@Override
	public boolean isProxyEnabled() {
		return (this.proxy != null && this.proxy.isRunning());
	}
	@Override
	public boolean isFullyBuffered() {
		// Only playback from a local file counts as fully buffered, and only while it is playing.
		if ( player!=null && player.isPlaying() ) return player.fromLocalFile;
		else return false;
	}
	@Override
	public int getPosition() {
		return this.position;
	}
	@Override
	public boolean isPlaybackAllowed() {
		return isPlaying();
	}
	public int getProxyPort() {
		if ( proxy != null ) return proxy.getPort();
		else return 0;
	}
	
	
}
