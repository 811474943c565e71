/*
 * Main screen with four tabs, each an activity started from an Intent, switched through a
 * RadioGroup handled by MainTabsRadioListener. On creation it selects the playing tab, registers
 * itself with StoryApplication and starts a background version check. Its options menu has one
 * exit item that stops playback.
 */
package valmefen.babystory.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.valmefen.android.babystoryjxih.R;

import valmefen.babystory.network.RequestData;
import valmefen.babystory.util.AppHelper;

public class MainTabs extends TabActivity {
	
	private StoryApplication app;
	private RadioGroup tabGroup;
	TabHost tabHost;
	
	/**
	 * Kept so checkVersion can tell whether a check is still running; only one runs at a time.
	 */
	VersionCheckTask checkTask = null;

	/**
	 * 检测更新
	 */
	private void checkVersion(){
		// A second request while one runs only shows a toast. A finished task is replaced by a new
		// one.
		if(checkTask!=null && checkTask.getStatus().equals(AsyncTask.Status.RUNNING)){
			AppHelper.showToastRes(this, R.string.Setting_version_updateing, Toast.LENGTH_LONG);
			return;
		}
		checkTask = new VersionCheckTask();
		// Arguments are positional, so the order of the addArg calls (client version code, then
		// "0", then device id) is the order they are sent in.
		RequestData r = new RequestData();
		r.action = "CheckVersion2";
		r.addArg(app.getVersionCode());//客户端版本
		r.addArg("0");
		r.addArg(app.getPhoneDeviceId());//设备号
		checkTask.execute(new Object[]{r,this,true});
		
	}
	
	/**
	 * 选中对应的主面板标签
	 * @param rid : 标签对应的RadioButtion Resource Id
	 */
	public void checkRadio(int rid){
		tabGroup.check(rid); 
	}
	
	@Override
	protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.maintabs);
        this.app = StoryApplication.getInstance();
        tabGroup = (RadioGroup) findViewById(R.id.main_radio); 
        tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec("TabPlaying").setIndicator("TabPlaying")
        		.setContent(new Intent(this, TabPlaying.class)));
        tabHost.addTab(tabHost.newTabSpec("TabCategory").setIndicator("TabCategory")
        		.setContent(new Intent(this, TabCategory.class)));
        tabHost.addTab(tabHost.newTabSpec("TabFavorite").setIndicator("TabFavorite")
        		.setContent(new Intent(this, TabFavorite.class)));
        tabHost.addTab(tabHost.newTabSpec("TabSetting").setIndicator("TabSetting")
        		.setContent(new Intent(this, TabSetting.class)));
        tabGroup.setOnCheckedChangeListener(new MainTabsRadioListener(this)); 
        // The listener is attached before this call, so the first selection of the playing radio
        // goes through MainTabsRadioListener just like a tap.
        tabGroup.check(R.id.radio_playing); 
        app.setMainTabs(this);//reg in application
    	this.checkVersion();//check version 
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The string resource id also serves as the item id, which is the value
		// onOptionsItemSelected matches.
		menu.add(Menu.NONE, R.string.optionmenu_exit, 10, R.string.optionmenu_exit)
			.setIcon(R.drawable.btn_cancel_dl_0);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.string.optionmenu_exit:
			AppHelper.stopPlayback(this);
			break;
		}
		// Returns true for every item, so all are treated as handled, even ones no case matches.
		return true;
	}
}
