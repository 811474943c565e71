/*
 * Settings screen that shows and changes the server, offline, auto-play, debug and play-mode
 * values, and also clears the cache, shares by SMS, checks for a new version and opens an about
 * box. Each onResume detaches every change listener, loads the stored values into the widgets in
 * refreshSettings and then attaches new listeners, so restoring the widgets does not trigger them.
 * Clearing the cache goes through a confirm dialog that is handed this activity, and the version
 * check runs a VersionCheckTask behind a progress dialog.
 */
package valmefen.babystory.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valmefen.android.babystoryjxih.R;

import valmefen.babystory.network.RequestData;
import valmefen.babystory.util.AppHelper;
import valmefen.babystory.util.FileUtils;

public class TabSetting extends Activity implements View.OnClickListener {

	private RadioGroup playModeGroup;
	private RadioGroup serverGroup;

	private CheckBox offlineCheck;
	private CheckBox autoPlayCheck;
	private CheckBox debugCheck;
	private LinearLayout clearCachePanel;
	private LinearLayout sharePanel;
	private LinearLayout versionPanel;
	private LinearLayout aboutPanel;

	private TextView versionLabel;
	private Button backButton;
	StoryApplication app;
	private String[] serverNames = null;
	/**
	 * Matches serverNames by index; refreshSettings maps its first three entries to the three
	 * server radio buttons.
	 */
	String[] serverValues = null;

	private long lastBackPressTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabsetting);
		app = StoryApplication.getInstance();

		initViews(); // 初始化View

		// Loaded in onCreate, so the arrays are ready before onResume calls refreshSettings, which
		// indexes serverValues.
		serverNames = getResources().getStringArray(R.array.HttpServerText);
		serverValues = getResources().getStringArray(R.array.HttpServerValue);
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);
		// The button is hidden, but the back key still reaches its handler through onKeyDown.
		backButton.setVisibility(View.GONE);
		
		((ImageView) findViewById(R.id.btnBird)).setOnClickListener(this);
		serverGroup = (RadioGroup) findViewById(R.id.rdoServers);
		offlineCheck = (CheckBox) findViewById(R.id.chkOffLine);
		autoPlayCheck = (CheckBox) findViewById(R.id.chkAutoPlay);
		playModeGroup = (RadioGroup) findViewById(R.id.rdoPlayModes);

		clearCachePanel = (LinearLayout) findViewById(R.id.pnlClearCache);
		clearCachePanel.setOnClickListener(this);
		sharePanel = (LinearLayout) findViewById(R.id.pnlShare);
		sharePanel.setOnClickListener(this);
		versionPanel = (LinearLayout) findViewById(R.id.pnlVersion);
		versionPanel.setOnClickListener(this);
		versionLabel = (TextView) findViewById(R.id.labVersion);
		aboutPanel = (LinearLayout) findViewById(R.id.pnlAbout);
		aboutPanel.setOnClickListener(this);
		
		debugCheck = (CheckBox) findViewById(R.id.chkDebug);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// detach the event handlers
		offlineCheck.setOnCheckedChangeListener(null);
		autoPlayCheck.setOnCheckedChangeListener(null);
		playModeGroup.setOnCheckedChangeListener(null);
		serverGroup.setOnCheckedChangeListener(null);
		debugCheck.setOnCheckedChangeListener(null);

		// Widget values are set here while no listeners are attached, so these programmatic
		// changes do not invoke them.
		refreshSettings();

		com.stats.agent.AnalyticsAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.stats.agent.AnalyticsAgent.onPause(this);
	}

	private void refreshSettings() {
		// A host that matches none of the first three values leaves the radio group as it was. The
		// host must not be null, because equals is called on it.
		String host = app.getMediaServerHost();
		if (host.equals(serverValues[0])) {
			serverGroup.check(R.id.rdoMainServer);
		} else if (host.equals(serverValues[1])) {
			serverGroup.check(R.id.rdoChinaNet);
		} else if (host.equals(serverValues[2])) {
			serverGroup.check(R.id.rdoUnicom);
		}

		versionLabel.setText("当前版本: " + app.getVersionName());

		offlineCheck.setChecked(app.isOffLineEnabled());
		autoPlayCheck.setChecked(AppHelper.isAutoPlay(this));
		debugCheck.setChecked(AppHelper.logEnabled);

		if (AppHelper.isRandPlayMode(this)) {
			playModeGroup.check(R.id.rdoRandom);
		} else {
			playModeGroup.check(R.id.rdoSequence);
		}

		// Listeners are attached only after every widget holds its stored value, and new listener
		// objects are created on each resume.
		offlineCheck.setOnCheckedChangeListener(new OfflineModeListener(this));
		autoPlayCheck.setOnCheckedChangeListener(new SettingSwitchListener(this));
		playModeGroup.setOnCheckedChangeListener(new PlayModeListener(this));
		serverGroup.setOnCheckedChangeListener(new ServerSelectListener(this));
		debugCheck.setOnCheckedChangeListener(new DebugSwitchListener(this));
	}

	/**
	 * Removes the files under AppHelper.appDir through FileUtils.clearFiles.
	 */
	final void clearCache() {
		try {
			// The success toast appears only when clearFiles completes; on a failure its message is
			// shown instead.
			FileUtils.clearFiles(AppHelper.appDir);
			AppHelper.showToastRes(this, R.string.alert_clear_files_success, Toast.LENGTH_SHORT);
		} catch (RuntimeException e) {
			e.printStackTrace();
			AppHelper.showToast(this, e.getMessage(), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Kept so that a second tap while a check is still running shows a notice instead of starting
	 * another check.
	 */
	VersionCheckTask checkTask = null;

	private void checkVersion() {
		if (this.checkTask != null && this.checkTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			AppHelper.showToastRes(this, R.string.Setting_version_updateing, Toast.LENGTH_LONG);
		} else {
			checkTask = new VersionCheckTask();
			AppHelper.showProgress(this, R.string.alert_wait, checkTask);
			RequestData pd = new RequestData();
			// The request carries the version code, then "0", then the device id, in that order.
			pd.action = "CheckVersion2";
			pd.addArg(this.app.getVersionCode());
			pd.addArg("0");
			pd.addArg(this.app.getPhoneDeviceId());
			checkTask.execute(pd, this, false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A first press only shows a hint; a second press within 2000 ms sends the home intent
		// without finishing this activity.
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
		case R.id.pnlClearCache:
			// Nothing is deleted here; deletion waits for the user to confirm in the dialog.
			AppHelper.showConfirm(this, getString(R.string.alert_clear_files), new ConfirmDialogListener(this), null);
			break;
		case R.id.pnlShare:
			// smsto: with no number opens the SMS composer with the share text filled in and the
			// recipient left for the user to enter.
			Uri smsToUri = Uri.parse("smsto:");
			Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
			intent.putExtra("sms_body", getString(R.string.setting_shareto_msg));
			startActivity(intent);
			break;
		case R.id.pnlVersion:
			checkVersion();
			break;
		case R.id.pnlAbout: {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setCancelable(true);
			dialog.setTitle(R.string.setting_about);
			dialog.setIcon(R.drawable.ic_launcher);
			// The about layout is inflated without a parent and set as the dialog's view; the {0}
			// placeholder in about_ver is replaced with the version name.
			View view = this.getLayoutInflater().inflate(R.layout.about, null, false);
			dialog.setView(view);
			((TextView) view.findViewById(R.id.labVersionName)).setText(this.getString(R.string.about_ver).replace(
					"{0}", this.app.getVersionName()));
			dialog.show();
			break;
		}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always reaches the two-press logic even though the button is hidden, and the key is
		// reported as handled.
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

}
