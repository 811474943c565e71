/*
 * Screen that lists apps. On creation it inflates its layout, wires the back button and list item
 * clicks, then starts an asynchronous AppsLoadTask. showApps puts a fresh AppsAdapter over a given
 * list and makes the list visible. The back button finishes the screen, and pause and resume are
 * reported to AnalyticsAgent.
 */
package valmefen.babystory.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.stats.agent.AnalyticsAgent;
import com.valmefen.android.babystoryjxih.R;

import java.util.List;

/**
 * <b>APPS 角落
 */
public class AppsUnion extends Activity implements OnClickListener {
	
	private TextView titleView;
	private Button backButton;
	private ListView listView; 
	private StoryApplication app;
	
	/**
	 * Holds the latest load task so loadApps can cancel one still running before starting another;
	 * null until the first load.
	 */
	AppsLoadTask loadTask = null;//Async Task for loading apps.
	
	private void initViews(){
		this.titleView = (TextView) findViewById(R.id.labTitle);
		this.backButton = (Button) findViewById(R.id.btnBack);
		this.backButton.setOnClickListener(this);
		this.listView = (ListView) findViewById(R.id.listView1);
		this.listView.setOnItemClickListener(new AppsUnionItemClickListener(this));
	}
	
	/**
	 * <b>显示APP</b><br>
	 * will create the appsAdapter when invoked.
	 * @param apps : APP列表
	 */
	final void showApps(List apps){
		// A new adapter is built on every call instead of updating the old one, so each call fully
		// replaces the list contents.
		AppsAdapter adapter = new AppsAdapter(this, apps);
		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * <b>加载APK列表
	 * <b>异步操作，正在运行的加载任务会先被取消
	 */
	private void loadApps(){
		// Only a task in RUNNING state is cancelled, and cancel(true) also interrupts its thread;
		// a pending or finished task is simply replaced.
		if(loadTask != null && loadTask.getStatus().equals(AsyncTask.Status.RUNNING))
			loadTask.cancel(true);
		loadTask = new AppsLoadTask(this);
		loadTask.execute((Void[]) null);
	}
	
	/**
	 * <b>事件处理：返回</b>
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because findViewById only finds views in it.
		// initViews must run before loadApps so the list and its click listener exist before any
		// results arrive.
		setContentView(R.layout.apps_union);
		this.app = StoryApplication.getInstance();
		initViews();
		loadApps();
	}

	@Override
    protected void onPause() {
            super.onPause();
            AnalyticsAgent.onPause(this);
    }

    @Override
    protected void onResume() {
            super.onResume();
            AnalyticsAgent.onResume(this);
    }
	
}
