/*
 * Search results screen. onCreate reads the Keyword extra, sets up the views and at once sends a
 * SearchStorys request through SearchTask, and later searches come from the search button. Results
 * arrive in showResults, which fills or refreshes a single adapter. A chosen story is played by
 * playStory, which replaces the engine's playlist with that one story, closes this screen and
 * selects the playing tab.
 */
package valmefen.babystory.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmefen.android.babystoryjxih.R;

import java.util.List;

import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.entity.Playlist;
import valmefen.babystory.network.RequestData;
import valmefen.babystory.util.AppHelper;

public class TabSearch extends Activity implements View.OnClickListener {
	/**
	 * Starts as the Keyword extra and is replaced by the input text on each search; if the extra
	 * is missing it is null, and the title then reads "null".
	 */
	private String keyword = null;

	private ListView resultList;
	private GridView gridView = null;
	private Button searchButton;
	private Button backButton;
	private EditText keywordInput;
	PlayUrlTask playUrlTask = null;
	StoryApplication app;
	private TextView titleLabel;

	SearchTask searchTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = StoryApplication.getInstance();
		setContentView(R.layout.tabcategory);
		// readKeyword must run before initViews, which copies keyword into the input field, and
		// before search, which sends it.
		readKeyword();
		initViews();
		search();
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.stats.agent.AnalyticsAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.stats.agent.AnalyticsAgent.onPause(this);
	}
	

	private void readKeyword() {
		Intent intent = getIntent();
		keyword = intent.getStringExtra("Keyword");
	}

	void showResults(List items) {
		// The first result set creates the adapter; later searches swap its items and notify, so
		// the list keeps one adapter.
		SearchResultAdapter adapter = (SearchResultAdapter) this.resultList.getAdapter();
		if (adapter == null) {
			adapter = new SearchResultAdapter(this, items);
			this.resultList.setAdapter(adapter);
		} else {
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}
		if (adapter.getCount() > 0) {
			this.resultList.setSelection(0);
		}
		// An empty result still replaces the earlier results before the toast appears.
		if (items.size() <= 0) {
			AppHelper.showToastRes(this, R.string.list_is_empty, Toast.LENGTH_LONG);
		}
	}

	void playStory(MediaEntity media) {
		// A one-item playlist replaces whatever list the engine held, and playback starts at once.
		Playlist playlist = new Playlist();
		playlist.addItem(media);
		app.getPlayerEngine().setPlaylist(playlist);
		app.getPlayerEngine().play();
		// This screen finishes before the tab switch, and the switch is skipped when the
		// application has no main tabs screen.
		finish();
		// switch to the playing tab
		if (app.getMainTabs() != null) {
			app.getMainTabs().checkRadio(R.id.radio_playing);
		}
	}

	private void initViews() {
		titleLabel = (TextView) findViewById(R.id.labTitle);
		backButton = (Button) findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);
		((ImageView)this.findViewById(R.id.btnBird)).setOnClickListener(this);
		keywordInput = (EditText) findViewById(R.id.txtKeyword);
		keywordInput.setText(keyword);
		searchButton = (Button) findViewById(R.id.btnSearch);
		searchButton.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.gridView1);
		// The shared tabcategory layout has both a grid and a list; this screen hides the grid and
		// shows results in the list.
		gridView.setVisibility(View.GONE);
		resultList = (ListView) findViewById(R.id.listView1);
		resultList.setOnItemClickListener(new SearchItemClickListener(this));
		resultList.setVisibility(View.VISIBLE);
	}

	private void search() {
		titleLabel.setText("搜索\"" + keyword + "\"");
		// Cancelling a search that is still running means only the newest request's results reach
		// showResults.
		if (searchTask != null && searchTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			searchTask.cancel(true); // it will call onCancelled
		}
		searchTask = new SearchTask(this);
		AppHelper.showProgress(this, R.string.alert_wait, searchTask);
		RequestData req = new RequestData();
		req.action = "SearchStorys";
		req.addArg(0);
		req.addArg(keyword); // keyword
		// search
		searchTask.execute(req);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSearch:
			// An empty field gets an error and nothing is sent; the earlier keyword and results
			// stay.
			if (keywordInput.getText().length() <= 0) {
				keywordInput.setError(getString(R.string.alert_miss_input));
				break;
			}
			keyword = keywordInput.getText().toString();
			search();
			break;
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnBird:
			startActivity(new Intent(this, AppsUnion.class));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the same finish as the on-screen button, and the key is then also passed to
		// the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			onClick(backButton);
			break;
		}
		default:
		}
		return super.onKeyDown(keyCode, event);
	}
}
