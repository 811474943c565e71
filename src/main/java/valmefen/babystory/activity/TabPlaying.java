/*
 * Player screen that shows the engine's playlist, the current story's progress and the playback
 * buttons. onCreate builds the views and, if the engine has no playlist yet, loads one from
 * favourites or a stored category, or asks the server for hot stories through PlayingLoadTask when
 * that list is empty. onResume rebuilds buttons, list and seek bar from the application-wide
 * PlayerEngine and registers playerListener; onPause unregisters it. A header row added to the
 * list doubles as a loading indicator, and it is collapsed by highlightPosition, showPlaylist and
 * loadPlaylist once data is shown.
 */
package valmefen.babystory.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valmefen.android.babystoryjxih.R;

import java.util.ArrayList;
import java.util.List;

import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.entity.Playlist;
import valmefen.babystory.network.RequestData;
import valmefen.babystory.playback.PlaybackListener;
import valmefen.babystory.playback.PlayerEngine;
import valmefen.babystory.util.AppHelper;
import valmefen.babystory.util.Logger;
import valmefen.babystory.util.StringUtils;

public class TabPlaying extends Activity implements View.OnClickListener {

	TextView titleLabel;
	Button playPauseButton;
	ListView playlistView;
	TextView playedTimeLabel;
	TextView durationLabel;
	SeekBar progressSeekBar;
	ProgressBar bufferProgress;
	private Button backButton;
	private Button prevButton;
	private Button nextButton;
	private Button sleepButton;
	private View headerView; // list 列表头部视图
	ProgressBar headerProgress;
	LinearLayout headerItemPanel;
	LinearLayout headerHeadPanel;
	TextView loadingMessage;

	/**
	 * -2 makes onCreate use the favourites; any other value is passed to the category loader.
	 */
	private int playlistId = 0;
	private Playlist playlist;
	StoryApplication app;

	/**
	 * The latest hot-stories request, kept so loadHotStories can cancel one that is still running
	 * before it starts another.
	 */
	PlayingLoadTask hotStoriesTask = null;

	/**
	 * @return the playerEngine
	 */
	final PlayerEngine getPlayerEngine() {
		// Fetched from the application instance on each call rather than cached, so this screen
		// and the search screen work on the same engine and playlist.
		return StoryApplication.getInstance().getPlayerEngine();
	}

	/**
	 * Time of the last back press that showed the hint; a second press within 2000 ms of it goes
	 * to the home screen.
	 */
	private long lastBackPressTime = 0;
	boolean isSeeking = false;

	/**
	 * Registered with the application at the end of onResume and replaced by null in onPause, so
	 * engine events reach this screen only while it is in the foreground.
	 */
	private PlaybackListener playerListener = new PlayingCallback(this);

	/**
	 * The list's adapter is a HeaderViewListAdapter because of the header added in initViews, so
	 * the PlayingAdapter is unwrapped before it is marked. The list scrolls only when the row is
	 * off-screen: with visible rows 3 to 9, position 12 calls setSelection while position 5 does
	 * not.
	 */
	void highlightPosition(int position) {
		HeaderViewListAdapter hvla = (HeaderViewListAdapter) this.playlistView.getAdapter();
		if (hvla != null) {
			PlayingAdapter playingAdapter = (PlayingAdapter) hvla.getWrappedAdapter();
			if (playingAdapter != null) {
				playingAdapter.setSelectedPosition(position);
				playingAdapter.notifyDataSetChanged();

				if (position >= 0 && position < playingAdapter.getCount()
						&& (position > playlistView.getLastVisiblePosition() || position < playlistView
								.getFirstVisiblePosition())) {
					playlistView.setSelection(position);
				}
			}
		}
		// The header's loading panel is collapsed even when no adapter is set yet.
		this.headerItemPanel.setVisibility(View.GONE);
		this.headerHeadPanel.setMinimumHeight(0);
	}

	/**
	 * Always builds a fresh adapter. The selected row is the engine playlist's position, or 0 when
	 * there is no engine or playlist.
	 */
	void showPlaylist(List items) {
		PlayingAdapter playingAdapter = new PlayingAdapter(this, items);
		int position = 0;
		if (getPlayerEngine() != null && getPlayerEngine().getPlaylist() != null) {
			position = getPlayerEngine().getPlaylist().getPosition();
		}
		playingAdapter.setSelectedPosition(position);
		playlistView.setAdapter(playingAdapter);
		if (position >= 0 && position < playingAdapter.getCount()
				&& (position > playlistView.getLastVisiblePosition() || position < playlistView.getFirstVisiblePosition())) {
			// specify an absolute position
			playlistView.setSelection(playingAdapter.selectedPosition);
		}

		// 有数据时，隐藏头部视图
		if (this.playlistView.getCount() > 1) {
			// getCount includes the header row, so a count above 1 means at least one story; an
			// empty list keeps the header as it is.
			this.headerItemPanel.setVisibility(View.GONE);
			this.headerHeadPanel.setMinimumHeight(0);
		}
	}

	/**
	 * reportPlay
	 * 
	 * @param begin
	 */
	void reportPlay(MediaEntity media, boolean begin) {
		if (media != null && media.url != null && media.url.startsWith("http://")) {
			// send report
			RequestData pr = new RequestData();
			pr.action = "Report";
			pr.addArg(media.url);
			pr.addArg(begin ? "1" : "0");
			new PlayingSendTask(this).execute(pr);
		}
	}

	/**
	 * Prev, next and play/pause start disabled and are enabled only once a non-empty playlist is
	 * known, in onResume or loadPlaylist.
	 */
	private void initViews() {
		titleLabel = (TextView) findViewById(R.id.labTitle);

		backButton = (Button) findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.GONE); // hide in default

		((ImageView) this.findViewById(R.id.btnBird)).setOnClickListener(this);

		playlistView = (ListView) findViewById(R.id.listView1);
		playlistView.setOnItemClickListener(new PlayingItemClickListener(this));

		playedTimeLabel = (TextView) findViewById(R.id.labPlayedTime);
		durationLabel = (TextView) findViewById(R.id.labDurable);
		progressSeekBar = (SeekBar) findViewById(R.id.SeekBar01);
		progressSeekBar.setOnSeekBarChangeListener(seekBarListener);

		sleepButton = (Button) findViewById(R.id.btnSleep);
		sleepButton.setOnClickListener(this);
		playPauseButton = (Button) findViewById(R.id.btnPlayAndPause);
		playPauseButton.setOnClickListener(this);
		playPauseButton.setEnabled(false);

		nextButton = (Button) findViewById(R.id.btnNext);
		nextButton.setOnClickListener(this);
		nextButton.setEnabled(false);
		prevButton = (Button) findViewById(R.id.btnPrev);
		prevButton.setOnClickListener(this);
		prevButton.setEnabled(false);

		bufferProgress = (ProgressBar) findViewById(R.id.proWaitBuffer);
		bufferProgress.setVisibility(View.GONE);

		// initialize the head view
		headerView = getLayoutInflater().inflate(R.layout.refresh_header, null);
		headerProgress = (ProgressBar) headerView.findViewById(android.R.attr.theme);
		headerItemPanel = (LinearLayout) headerView.findViewById(R.id.pnlItem_refresh);
		headerHeadPanel = (LinearLayout) headerView.findViewById(R.id.pnlItem_head);
		loadingMessage = (TextView) headerView.findViewById(R.id.loading_msg_refresh);
		// The header is added before showPlaylist sets any adapter, which is why the adapter comes
		// back wrapped in a HeaderViewListAdapter; false keeps the header row from being
		// selectable.
		playlistView.addHeaderView(headerView, 0, false);
		headerView.setOnClickListener(new PlayingButtonListener(this));
	}

	// call the remote api to get hot stories
	final void loadHotStories() {
		// Cancelling a task that is still running means only the newest request's result updates
		// the list.
		if (hotStoriesTask != null && hotStoriesTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			hotStoriesTask.cancel(true); // it will call onCancelled
		}
		hotStoriesTask = new PlayingLoadTask(this);
		headerItemPanel.setVisibility(View.VISIBLE);
		loadingMessage.setText(this.getString(R.string.alert_loading));
		// Expanded to 52 while loading; the methods that show data set it back to 0.
		headerHeadPanel.setMinimumHeight(52);
		headerProgress.setVisibility(View.VISIBLE);

		// send a http request here
		RequestData pr = new RequestData();
		pr.action = "GetHotStorys";
		pr.addArg(0);
		pr.addArg(20);
		hotStoriesTask.execute(pr);
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		Logger.info("APP", "PlayerActivity.onPause");
		// Pairs with the registration in onResume, so engine callbacks don't update this screen's
		// views while it is paused.
		StoryApplication.getInstance().registerPlayerListener(null);
		com.stats.agent.AnalyticsAgent.onPause(this);
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Logger.debug("xt-debug", "tabplay-onResume");

		// Everything shown is re-read from the engine, since another screen, such as
		// TabSearch.playStory, can replace the playlist while this one is paused.
		if (getPlayerEngine() != null) {
			// 初始化播放按钮状态
			if (getPlayerEngine().isPlaying()) {
				playPauseButton.setBackgroundResource(R.drawable.btn_pause);
				// The tag records the state shown: null while playing, true while paused.
				playPauseButton.setTag(null);
			} else {
				playPauseButton.setBackgroundResource(R.drawable.btn_play);
				playPauseButton.setTag(true); // 记录上一次的状态
			}

			// 初始化Array列表
			if (getPlayerEngine().getPlaylist() == null) {
				this.showPlaylist(new ArrayList()); // just a empty list
			} else {
				// The first resume after creation builds the adapter; later resumes reuse it.
				if (this.playlistView.getAdapter() == null) {
					this.showPlaylist(getPlayerEngine().getPlaylist().getItems());
				} else {
					// check the playlist
					PlayingAdapter pa = (PlayingAdapter) ((HeaderViewListAdapter) this.playlistView.getAdapter())
							.getWrappedAdapter();
					// This compares identity: a new list object replaces the adapter's items,
					// while changes inside the same list only need the notify below.
					if (pa.getItems() != getPlayerEngine().getPlaylist().getItems()) {
						pa.setItems(getPlayerEngine().getPlaylist().getItems());
					}
					pa.setSelectedPosition(getPlayerEngine().getPlaylist().getPosition());
					pa.notifyDataSetChanged();
					this.highlightPosition(getPlayerEngine().getPlaylist().getPosition());
				}
			}

			if (getPlayerEngine().getPlaylist() != null) {
				// Buttons are only enabled here, never disabled, so an empty playlist leaves them
				// as they were.
				if (getPlayerEngine().getPlaylist().size() > 0) {
					this.prevButton.setEnabled(true);
					this.nextButton.setEnabled(true);
					this.playPauseButton.setEnabled(true);
				}
			}
			// 初始化MEDIA信息
			if (getPlayerEngine().getPlaylist() != null) {
				MediaEntity curMedia = getPlayerEngine().getPlaylist().getCurrent();
				if (curMedia != null) {
					durationLabel.setText(StringUtils.formatDuration(curMedia.duration));
					// The seek bar's maximum is the media duration and its progress the engine
					// position, the same values the labels format, so bar and labels agree.
					progressSeekBar.setMax(curMedia.duration);
					playedTimeLabel.setText(StringUtils.formatDuration(getPlayerEngine().getPosition()));
					progressSeekBar.setProgress(getPlayerEngine().getPosition());
					Logger.debug("xt-debug", "getPlayerEngine().getCurrSeconds():"
							+ getPlayerEngine().getPosition());
				}
			}

		}

		// When the application flag is set, the screen is put into a stopped, buffering state, and
		// the flag is cleared so this happens only once per setting.
		if (app.isAppVisible()) {
			playerListener.onStopped();
			app.setAppVisible(false);

			bufferProgress.setVisibility(View.VISIBLE);
			playedTimeLabel.setVisibility(View.GONE);
			durationLabel.setText(StringUtils.formatDuration(app.getTabIndex()));
		}

		// register the listener
		StoryApplication.getInstance().registerPlayerListener(playerListener);

		titleLabel.setText(app.getPlayingCategoryName());
		com.stats.agent.AnalyticsAgent.onResume(this);
	}

	private SeekBar.OnSeekBarChangeListener seekBarListener = new PlayingSeekListener(this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPrev:
			getPlayerEngine().previous();
			break;
		case R.id.btnNext:
			getPlayerEngine().next();
			break;
		case R.id.btnPlayAndPause:
			if (getPlayerEngine().isPlaying()) {
				getPlayerEngine().pause();
			} else {
				getPlayerEngine().play();
			}
			break;
		// A first back press only shows a hint; a second press within 2000 ms sends the home
		// intent, which leaves the app without finishing this activity.
		case R.id.btnBack:
			if (System.currentTimeMillis() - lastBackPressTime > 2000) { // 两秒内再按一次才回到桌面
				AppHelper.showToast(this, "再按一次回到桌面", Toast.LENGTH_SHORT);
				lastBackPressTime = System.currentTimeMillis();
			} else { // 告诉操作系统让这个应用显示在后台
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
			}
			break;
		case R.id.btnBird:
			startActivity(new Intent(this, AppsUnion.class));
			break;
		case R.id.btnSleep:
			new SleepDialog(this).show();
			break;
		}
	}

	/**
	 * Back goes through the same two-press logic as the on-screen button and is reported as
	 * handled, so the system does not finish this activity on back; other keys get the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			onClick(backButton);
			break;
		}
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If the engine already holds a playlist, creation stops early and onResume fills the
		// screen from it; otherwise a stored list is loaded, falling back to hot stories when that
		// list is null or empty.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabplaying);
		initViews();
		app = StoryApplication.getInstance();
		Logger.debug("xt-debug", "tabplay-onCreate");
		// 如果当前播放列表为空，则重新载入播放列表
		if (getPlayerEngine() != null && getPlayerEngine().getPlaylist() != null) {
			return;
		}
		playlistId = this.app.getPlayingCategory();
		List list;
		// -2 selects the favourites; any other id loads that category's stored media.
		if (playlistId == -2) {
			list = this.app.getFavorites();
		} else {
			list = this.app.loadMediasInCategory(playlistId);
		}

		if (list != null && list.size() > 0) {
			loadPlaylist(list, false);
		} else {
			// 加载专辑
			loadHotStories();
		}

		titleLabel.setText(this.app.getPlayingCategoryName());
	}

	/**
	 * Restores the saved position only when it lies inside the new list; for example, a saved 7
	 * with 5 items keeps the playlist's own position. The engine receives the list only if it is
	 * not already the engine's, and then plays when play is true or auto-play is on.
	 */
	void loadPlaylist(List list, boolean play) {
		Logger.info("APP", "PlayerActivity.loadPlaylist");
		Playlist playlist = new Playlist(list);

		int lastPosition = this.app.getPlayingPosition();
		AppHelper.log("LastPlaying:" + lastPosition);
		if (lastPosition < playlist.size()) {
			playlist.setPosition(lastPosition);
			this.highlightPosition(lastPosition);
		}

		this.playlist = playlist;
		if (this.playlist != getPlayerEngine().getPlaylist()) {
			getPlayerEngine().setPlaylist(this.playlist);
			// 需要时自动开始播放
			if (play || AppHelper.isAutoPlay(this)) {
				getPlayerEngine().play();
			}
		}
		// 激活按钮
		this.prevButton.setEnabled(true);
		this.nextButton.setEnabled(true);
		this.playPauseButton.setEnabled(true);

		// 有数据时，隐藏头部
		this.headerItemPanel.setVisibility(View.GONE);
		this.headerHeadPanel.setMinimumHeight(0);
	}

}
