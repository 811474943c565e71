/*
 * Browses the story catalogue as a tree: a grid of child categories, or a list of stories in one
 * category. Each show step first draws any cached JSON from StoryApplication. It then starts an
 * async request for the same category with the cached version, or 0 with a progress dialog when
 * nothing is cached. A stack of [id, title] string pairs records the path. The back button and
 * back key pop it and reopen the previous category, and at the root a second press within two
 * seconds opens the home screen. Each onResume starts again from the root.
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
import com.stats.agent.AnalyticsAgent;

import java.util.Date;
import java.util.List;
import java.util.Stack;

import valmefen.babystory.network.RequestData;
import valmefen.babystory.util.AppHelper;
import valmefen.babystory.util.Logger;

public class TabCategory extends Activity implements View.OnClickListener {
	StoryApplication app;
	private Button searchButton;
	private Button backButton;
	TextView titleLabel;
	private EditText keywordInput;
	private GridView categoryGrid = null;
	ListView storyList;
	/**
	 * Entries are String[]{id, title}; pushHistory skips ids already present, so redrawing the
	 * same category does not add it twice.
	 */
	private Stack history = new Stack();

	CategoryLoadTask categoryTask = null;
	StoryLoadTask storyTask = null;
	
	private void initViews(){
		this.titleLabel = (TextView) findViewById(R.id.labTitle);
		
		this.backButton =(Button)findViewById(R.id.btnBack);
		this.backButton.setOnClickListener(this);
		
		this.searchButton = (Button)findViewById(R.id.btnSearch);
		this.searchButton.setOnClickListener(this);
		
		ImageView birdBtn = (ImageView)this.findViewById(R.id.btnBird);
		birdBtn.setOnClickListener(this);
		
		keywordInput = (EditText)findViewById(R.id.txtKeyword);
		categoryGrid = (GridView)findViewById(R.id.gridView1);
		categoryGrid.setOnItemClickListener(new CategoryItemClickListener(this));
		storyList = (ListView)findViewById(R.id.listView1); 
		storyList.setOnItemClickListener(new CategoryPlayClickListener(this));
	}


	void showCategory(final int category,final String title){
		// The root category has id 0 and never shows a back button.
		if(category==0){
			this.backButton.setVisibility(View.GONE);
		}else{
			this.backButton.setVisibility(View.VISIBLE);	
		}
		int startVersion = 0;
		//判断本地是否有数据，版本是多少
		List categoryList = app.loadCategoryChildren(category);
		if(categoryList!=null){
			this.showCategoryGrid(category, title, categoryList);
			// The version is read only when cached children exist, so a stored version without
			// cached data still gives a full fetch.
			startVersion = app.getCategoryVersion(category);
		}
		this.fetchCategories(category, title, startVersion);
	}
	
	private void fetchCategories(final int category,final String title,int version){
		// Only one category load runs at a time. cancel(true) interrupts the running task, and
		// AsyncTask then calls onCancelled instead of onPostExecute.
		if(categoryTask != null && categoryTask.getStatus().equals(AsyncTask.Status.RUNNING)){
			categoryTask.cancel(true);
		}
		categoryTask = new CategoryLoadTask(this,category,title);
		
		// The progress dialog, tied to the task, appears only when nothing cached was drawn first.
		if(version<=0){
			AppHelper.showProgress(this, R.string.alert_wait, categoryTask);
		}
		// The arguments are added in order: category, then version.
		RequestData request = new RequestData();
		request.action = "GetStoryCategorysWithNewVersion";
		request.addArg(category);
		request.addArg(version);
		categoryTask.execute(new RequestData[]{request});
	}
	
	void showCategoryGrid(int category,String title,List data) {

		titleLabel.setText(title);
		titleLabel.setTag(category);
		// History is updated on every draw; pushHistory ignores an id that is already stored.
		pushHistory(category, title);
		logHistory("bindData",history);
		
		this.storyList.setVisibility(View.GONE);
		this.categoryGrid.setVisibility(View.VISIBLE);
		// The adapter is created once, and later draws pass it new data.
		CategoryAdapter adapter = (CategoryAdapter)this.categoryGrid.getAdapter();
		
		if (adapter == null) {
			adapter = new CategoryAdapter(this, data);
			categoryGrid.setAdapter(adapter);
		}else {
			adapter.setCategories(data);
			adapter.notifyDataSetChanged();
		}
		// Scrolls back to the first item after each redraw.
		if(adapter.getCount()>0){
			this.categoryGrid.setSelection(0);
		}
	}
	
	private void logHistory(String msg,Stack stack){
		StringBuilder log = new StringBuilder();
		for(int i=0;i<stack.size();i++){
			// The cast holds because pushHistory pushes only String[] entries.
			String[] arr = (String[])stack.get(i);
			log.append(arr[1]+"->");
		}
		AppHelper.log(msg+":"+log.toString());
	}
	
	private void pushHistory(int index,String title){
		boolean found = false;
		// Linear scan by id text. Example: with history [0, 12], pushing 12 changes nothing, while
		// pushing 15 gives [0, 12, 15].
		for(int i=0;i<history.size();i++){
			String[] obj = (String[])history.get(i);
			if(obj[0].equals(String.valueOf(index))){
				found = true;
				break;
			}
		}
		if(!found)history.push(new String[]{String.valueOf(index),title});
	}
	
	void showStoryList(int category,String title,List data){
		titleLabel.setText(title);
		titleLabel.setTag(category);
		pushHistory(category,title);
		logHistory("bindMediasData",history);	
		
		storyList.setVisibility(View.VISIBLE);
		this.categoryGrid.setVisibility(View.GONE);
		PlayingListAdapter adapter = (PlayingListAdapter)storyList.getAdapter();
		
		if (adapter == null) {
			adapter = new PlayingListAdapter(this, data);
			storyList.setAdapter(adapter);
		}else {
			adapter.setItems(data);
			adapter.notifyDataSetChanged();
		}
		if(adapter.getCount()>0){
			storyList.setSelection(0);
		}

		// A story list is never the root, so the back button is always shown here.
		this.backButton.setVisibility(View.VISIBLE);
	}	
	
	private void fetchStories(final int category,final String title,int version){
		if(storyTask != null && storyTask.getStatus().equals(AsyncTask.Status.RUNNING)){
			storyTask.cancel(true);
		}
		storyTask = new StoryLoadTask(this, category, title);
		
		if(version<=0){
			AppHelper.showProgress(this, R.string.alert_wait, storyTask);	
		}
		RequestData request = new RequestData();
		request.action = "GetStorysWithNewVersion";
		request.addArg(category);
		request.addArg(version);
		storyTask.execute(new RequestData[]{request});	
	}
	final void showStories(int category,String title){
		List storys = app.loadMediasInCategory(category);
		int startVersion = 0;
		if(storys!=null){
			this.showStoryList(category, title, storys);
			startVersion = app.getCategoryVersion(category);
		}else{
			// Drops the previous category's story adapter so its items are not left in place while
			// the fetch runs.
			storyList.setAdapter(null);
		}
		this.fetchStories(category,title,startVersion);	
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			logHistory("back0",history);
			// Nothing to pop. The first press shows a toast and records the time, and a second
			// press within 2000 ms opens the home screen.
			if (this.history.isEmpty()){
				this.backButton.setVisibility(View.GONE);
				if (System.currentTimeMillis() - lastBackPressTime > 2000){
					AppHelper.showToast(this, "再按一次回到桌面",Toast.LENGTH_SHORT);
					lastBackPressTime = System.currentTimeMillis();
				}else {
					Intent i = new Intent(Intent.ACTION_MAIN);    
		            i.addCategory(Intent.CATEGORY_HOME);    
		            startActivity(i);    
		        }				
			}else{
				// Removes the current entry, so the top is now its parent.
				this.history.pop();
				
				// The root itself was popped. After the toast or the home intent, the root entry
				// is pushed back so the stack is not left empty for the next press.
				if(this.history.isEmpty()){
					if(System.currentTimeMillis() - lastBackPressTime > 2000){
						AppHelper.showToast(this, "再按一次回到桌面",Toast.LENGTH_SHORT);
						lastBackPressTime = System.currentTimeMillis();
					}else{
						Intent i = new Intent(Intent.ACTION_MAIN);    
					    i.addCategory(Intent.CATEGORY_HOME);    
					    startActivity(i); 
					}
					this.pushHistory(0, this.getString(R.string.tab_category_title));
				}else{
					// Reopens the parent, which is already on top, so pushHistory inside
					// showCategory does not grow the stack.
					String[] arr = (String[])history.get(history.size()-1);
					this.showCategory(Integer.parseInt(arr[0]), arr[1]);
				}
				
			}
			break;
		case R.id.btnSearch:
			// An empty keyword sets an error on the field instead of starting the search.
			if(keywordInput.getText().length() > 0){
				Intent intent = new Intent(this,TabSearch.class);
				intent.putExtra("Keyword", keywordInput.getText().toString());
				// FLAG_ACTIVITY_CLEAR_TOP: if a TabSearch is already in the task, the activities
				// above it are finished and it receives this intent.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else{
				keywordInput.setError(getString(R.string.alert_miss_input));
			}
			break;
		case R.id.btnBird:
			startActivity(new Intent(this,AppsUnion.class));
			break;
		default:
			break;
		}		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("xt-debug", "TabCategory1"+new Date());
		app = StoryApplication.getInstance();
		setContentView(R.layout.tabcategory);
		
		this.initViews();	
		Logger.debug("xt-debug", "TabCategory2"+new Date());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With only the root left, the back button is hidden before onClick pops it.
			if(this.history.size()==1){
				this.backButton.setVisibility(View.GONE);
			}
			this.onClick(this.backButton);
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}


	/**
	 * Starts at 0, so the first press always shows the toast.
	 */
	private long lastBackPressTime = 0 ;

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the tab always returns to the root category, with a new history,
		// and refreshes it.
		this.history.clear();
		this.showCategory(0, this.getString(R.string.tab_category_title));
		AnalyticsAgent.onResume(this);		
	}
}
