/*
 * Shows the favorites list from StoryApplication, or, when it is null or empty, a help text with
 * inline button icons. The list is refreshed on each resume, and a handler is registered with
 * DownloadService for the span from onCreate to onDestroy. Back only runs the two-press exit to
 * the home screen, since this tab has no navigation stack.
 */
package valmefen.babystory.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmefen.android.babystoryjxih.R;
import com.stats.agent.AnalyticsAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import valmefen.babystory.util.AppHelper;

public class TabFavorite extends Activity implements View.OnClickListener {
	StoryApplication app;
	private TextView emptyLabel;
	ListView favoriteList;
	TextView titleLabel;
	private Button backButton;
	String mediaServerHost;
	/**
	 * Html.fromHtml calls this getter with each img src value in the help text.
	 */
	private Html.ImageGetter imageGetter = new FavoriteImageGetter(this);

	Map itemMap = new HashMap();
	boolean limitReached = false;

	
	private void initViews(){
		this.titleLabel = (TextView) findViewById(R.id.labTitle);
		
		this.backButton =(Button)findViewById(R.id.btnBack);
		this.backButton.setOnClickListener(this);
		this.backButton.setVisibility(View.GONE);
		
		ImageView birdBtn = (ImageView)this.findViewById(R.id.btnBird);
		birdBtn.setOnClickListener(this);
		
		emptyLabel = (TextView)findViewById(R.id.labNothing);
		StringBuilder btnImages = new StringBuilder();
		
		btnImages.append("你还没有收藏喜欢的故事<br/><br/>");

		btnImages.append("<img src=\"btn_love_0\"/>点击它收藏喜欢的故事。<br/>");
		btnImages.append("<img src=\"btn_love_1\"/>点击它取消收藏。<br/>");
		// Uses the limit as it is when the views are built.
		btnImages.append("<img src=\"btn_download\"/>点击它下载故事，每天限下载"+StoryApplication.freeDownloadOnDay+"个故事!");
		
		emptyLabel.setText(Html.fromHtml(btnImages.toString(), imageGetter, null));
		
		favoriteList = (ListView)findViewById(R.id.listView1); 
		favoriteList.setOnItemClickListener(new FavoriteItemClickListener(this));
	}


	final void refreshList(){
		List favorites = this.app.getFavorites();
		if(favorites != null && favorites.size() > 0){
			// The adapter wraps the application's shared favorites list, so later changes only
			// need notifyDataSetChanged rather than a new adapter.
			if(favoriteList.getAdapter() == null){
				FavoriteAdapter adapter = new FavoriteAdapter(this,favorites);

				favoriteList.setAdapter(adapter);
			}else{
				((FavoriteAdapter)favoriteList.getAdapter()).notifyDataSetChanged();
			}
			favoriteList.setVisibility(View.VISIBLE);
			emptyLabel.setVisibility(View.GONE);
		}else{
			favoriteList.setVisibility(View.GONE);
			emptyLabel.setVisibility(View.VISIBLE);
		}
	}

	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			if (System.currentTimeMillis() - lastBackPressTime > 2000){
				AppHelper.showToast(this, "再按一次回到桌面",Toast.LENGTH_SHORT);
				lastBackPressTime = System.currentTimeMillis();
			}else {
		        Intent i = new Intent(Intent.ACTION_MAIN);    
		        i.addCategory(Intent.CATEGORY_HOME);    
		        startActivity(i);    
		    }
			break;
		case R.id.btnBird:
			startActivity(new Intent(this,AppsUnion.class));
			break;
		default:
			break;
		}		
	}
	private Handler progressHandler = new FavoriteHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabfavorite);
		app = StoryApplication.getInstance();
		// Paired with removeHandler in onDestroy, so the handler is registered only while this
		// activity exists.
		DownloadService.addHandler(progressHandler);
		this.initViews();	
		
	}	
	@Override
	protected void onDestroy() {
		DownloadService.removeHandler(progressHandler);
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// The back key goes through the same handler as the hidden back button.
			this.onClick(this.backButton);
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}


	private long lastBackPressTime = 0 ;

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on each resume, so a host saved through setMediaServerHost applies on return.
		mediaServerHost = StoryApplication.getInstance().getMediaServerHost();
		this.refreshList();
		AnalyticsAgent.onResume(this);		
	}
	
}
