/*
 * Drives the settings tab under Robolectric. It checks that each control shows and stores the
 * app's settings, and that the version check offers, ignores, downloads or refuses an update.
 * settings fixes the installed versionCode, starts the main tabs and waits for their start-up
 * check before showing the tab, so any dialog or toast from that check already exists.
 * versionDialog then runs a manual check from the tab and returns the newest alert dialog.
 */
package valmefen.babystory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valmefen.android.babystoryjxih.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import valmefen.babystory.entity.Playlist;
import valmefen.babystory.util.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class TabSettingTest extends AppTestSupport {

	private TabSetting settings(int versionCode) throws Exception {
		// The versionCode is what the check compares. In these tests 20 is below the served
		// version, 21 equals it and 10 falls under the necessary bound.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
		MainTabs tabs = startMainTabs();
		// Without this wait, a dialog or toast from the start-up check could appear after a later
		// click and be read as that click's answer.
		waitFor(() -> finished(tabs.checkTask));
		return show(tabs, R.id.radio_setting, TabSetting.class);
	}

	private static AlertDialog versionDialog(TabSetting settings) throws Exception {
		// Cleared first so that a dialog from an earlier step cannot be returned as this check's
		// answer.
		ShadowAlertDialog.reset();
		settings.findViewById(R.id.pnlVersion).performClick();
		// The dialog is read only after checkTask has finished, so whatever the check posts is
		// already there.
		waitFor(() -> finished(settings.checkTask));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void theSettingsShowWhatIsStoredAndStoreEachChange() throws Exception {
		// rdoChinaNet is checked below for the ct host, and clicking rdoUnicom switches to the cu
		// host, so each radio button selects one of these host names.
		app.setMediaServerHost("ct.storyserver.example");
		AppHelper.setAutoPlay(app, true);
		AppHelper.setRandPlayMode(app, true);
		// The player needs a list here so that choosing a play mode later has a list to change.
		app.getPlayerEngine().setPlaylist(new Playlist());
		TabSetting settings = settings(20);
		assertTrue(((RadioButton) settings.findViewById(R.id.rdoChinaNet)).isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.chkAutoPlay)).isChecked());
		assertFalse(((CheckBox) settings.findViewById(R.id.chkOffLine)).isChecked());
		assertFalse(((CheckBox) settings.findViewById(R.id.chkDebug)).isChecked());
		assertEquals(R.id.rdoRandom, ((RadioGroup) settings.findViewById(R.id.rdoPlayModes)).getCheckedRadioButtonId());
		assertEquals("当前版本: 2.0", ((TextView) settings.findViewById(R.id.labVersion)).getText().toString());

		settings.findViewById(R.id.rdoUnicom).performClick();
		assertEquals("cu.storyserver.example", app.getMediaServerHost());
		settings.findViewById(R.id.chkAutoPlay).performClick();
		assertFalse(AppHelper.isAutoPlay(app));
		// Shuffle is set on the playing list itself, so the next assert shows that sequence mode
		// turns it off there as well as in the stored preference.
		app.getPlayerEngine().getPlaylist().setShuffle(true);
		settings.findViewById(R.id.rdoSequence).performClick();
		assertFalse(AppHelper.isRandPlayMode(app));
		assertFalse("the playing list follows", app.getPlayerEngine().getPlaylist().isShuffle());
		// Debug sets both app.isDebug and AppHelper.logEnabled; a second click turns logging off
		// again.
		settings.findViewById(R.id.chkDebug).performClick();
		assertTrue(app.isDebug());
		assertTrue(AppHelper.logEnabled);
		settings.findViewById(R.id.chkDebug).performClick();
		assertFalse(AppHelper.logEnabled);

		// An mp3 in AppHelper.appDir is what the clear action has to remove once its confirm
		// dialog is accepted.
		File cached = new File(AppHelper.appDir + "101.mp3");
		cached.createNewFile();
		settings.findViewById(R.id.pnlClearCache).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.alert_clear_files), shadowOf(ask).getMessage().toString());
		press(ask, AlertDialog.BUTTON_POSITIVE);
		assertFalse(cached.exists());
		assertEquals(settings.getString(R.string.alert_clear_files_success), ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.pnlShare).performClick();
		// Sharing opens SMS compose with no recipient (smsto: alone) and the share text in
		// sms_body.
		Intent sms = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(settings.getString(R.string.setting_shareto_msg), sms.getStringExtra("sms_body"));

		settings.findViewById(R.id.pnlAbout).performClick();
		// The about box is found through ShadowDialog and has its own layout, which holds
		// labVersionName.
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("版本 2.0", ((TextView) about.findViewById(R.id.labVersionName)).getText().toString());
	}

	@Test
	public void aNewerVersionCanBeIgnoredOrDownloadedAndOpened() throws Exception {
		TabSetting settings = settings(20);
		// With installed code 20 and 2.1 on offer, the found-new dialog shows the version name and
		// update log in its message.
		AlertDialog found = versionDialog(settings);
		assertEquals(settings.getString(R.string.Setting_version_foundnew), shadowOf(found).getTitle().toString());
		assertEquals("新版本：2.1\n更新内容：新增睡前故事，修复下载问题", shadowOf(found).getMessage().toString());
		// The neutral button ignores the update: it stores the offered code, 21, under
		// IgnoreUpdate and toasts that the next version will be waited for.
		press(found, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(21, PreferenceManager.getDefaultSharedPreferences(app).getInt("IgnoreUpdate", 0));
		assertEquals(settings.getString(R.string.Setting_version_waitnext), ShadowToast.getTextOfLatestToast());
		ShadowAlertDialog.reset();
		// A fresh start with the same installed code now stays silent, because the offered code is
		// the ignored one. The first tab is kept and used below.
		settings(20);
		assertNull("an ignored version is not offered at start", ShadowAlertDialog.getLatestAlertDialog());

		// A manual check from the tab still offers the ignored version, and its positive button
		// starts the download.
		press(versionDialog(settings), AlertDialog.BUTTON_POSITIVE);
		File apk = new File(app.getFilesDir(), "BabyStory2.apk");
		// The download finishes in the background, so the test polls until the install intent has
		// been started.
		waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent install = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent views the saved file in getFilesDir, and that file holds the whole
		// 65536-byte body.
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals(65536, apk.length());
	}

	@Test
	public void updatedNecessaryUnreadableAndNoCardAnswers() throws Exception {
		// Code 21 equals the served code, so the start-up check shows nothing, and only a manual
		// check toasts that the app is up to date.
		TabSetting current = settings(21);
		assertNull("a silent check at start", ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getTextOfLatestToast());
		versionDialog(current);
		assertEquals(current.getString(R.string.Setting_version_updated), ShadowToast.getTextOfLatestToast());

		// Ignoring 21 lets the next start show that a necessary update is offered anyway.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("IgnoreUpdate", 21).commit();
		ShadowAlertDialog.reset();
		TabSetting old = settings(10);
		assertNotNull("a necessary version, though ignored, at start", ShadowAlertDialog.getLatestAlertDialog());
		AlertDialog necessary = versionDialog(old);
		// 0 is View.VISIBLE, so a necessary update hides its ignore button.
		assertNotEquals(0, necessary.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		// Cancelling the necessary dialog stops PlayerService, but only after the main looper runs
		// the work that was posted.
		necessary.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// With no external storage, pressing download only gives the SD card error toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		press(versionDialog(old), AlertDialog.BUTTON_POSITIVE);
		assertEquals(old.getString(R.string.error_SDCardInvalid), ShadowToast.getTextOfLatestToast());

		// The RecordingServer answers with a cut-off JSON body in GBK. Setting HttpServerHost to
		// its host sends the next check there.
		RecordingServer server = new RecordingServer();
		server.body = "{VersionCode:".getBytes("GBK");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("HttpServerHost", server.host).commit();
		// The returned dialog is the one shown while waiting. It must close even though the answer
		// cannot be parsed, and the action error toast follows.
		assertFalse("the wait ends", versionDialog(old).isShowing());
		assertEquals(old.getString(R.string.error_ActionErr), ShadowToast.getTextOfLatestToast());

		// A valid answer whose download points at port 1 on localhost. Storage is mounted again so
		// the download gets past the SD card check, and it then fails with the network error
		// toast.
		server.body = "{\"VersionCode\":30,\"VersionName\":\"3.0\",\"UpdateLog\":\"-\",\"Necessary\":false,\"Download\":\"http://localhost:1/BabyStory2.apk\"}".getBytes("GBK");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		press(versionDialog(old), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> old.getString(R.string.error_NetWorkErr).equals(ShadowToast.getTextOfLatestToast()));
		assertNull("a failed download is not installed", shadowOf(old).getNextStartedActivity());
	}
}
