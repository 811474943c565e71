/*
 * Shared static helpers for the app's UI feedback, preferences, logging and update flow. One Toast
 * and one ProgressDialog are kept in static fields and reused, and each showProgress replaces the
 * dialog that dismissProgress will close. Preferences live in the default SharedPreferences under
 * fixed keys, and each setter commits synchronously. log and logError append to debug.log under
 * appDir while logEnabled is true. startUpdate guards the download with the package-level updating
 * flag, which ApkDownloadTask clears when it finishes or is cancelled.
 */
package valmefen.babystory.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.valmefen.android.babystoryjxih.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

import valmefen.babystory.activity.DownloadService;
import valmefen.babystory.activity.PlayerService;
import valmefen.babystory.network.RequestData;

public class AppHelper {

	/**
	 * Resolved once when the class loads; log and logError build the debug.log path directly on
	 * it.
	 */
	public final static String appDir = Environment
			.getExternalStorageDirectory() + "/babystory/";

	public final static String picDir = appDir + "/pic/";

	/**
	 * Controls only the file output; console and logcat output happen regardless.
	 */
	public static boolean logEnabled = true;

	/**
	 * Reused for every message, so a new toast replaces the text of the one on screen instead of
	 * stacking another.
	 */
	private static Toast toast;

	/**
	 * Holds only the most recently shown dialog; dismissProgress closes that one.
	 */
	private static ProgressDialog progressDialog = null;
	
	//status of update in progress
	static boolean updating=false;
	/**
	 * Does nothing if no dialog was ever shown; an IllegalArgumentException, such as one raised
	 * when the dialog's window is no longer attached, is logged instead of thrown.
	 */
	public static void dismissProgress() {

		if (progressDialog != null)
			try {
				progressDialog.dismiss();
				
			} catch (IllegalArgumentException e) {
				logError(e);
			}

	}

	/**
	 * to show an indeterminate progress dialog
	 * 
	 * @param context
	 * @param msgResId
	 *            resource id of the message
	 * @param asyncTask
	 *            Cancel asycTask task when user cancel operation
	 */
	public static void showProgress(Context context, int msgResId,
			AsyncTask asyncTask) {

		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(msgResId));
		progressDialog.setIndeterminate(true);
		// Only a dialog with a task to cancel can be closed with back; cancelling it runs
		// ProgressCancelListener, which stops the task if it is still running.
		progressDialog.setCancelable(asyncTask != null);
		progressDialog.setOnCancelListener(new ProgressCancelListener(
				asyncTask));
		progressDialog.show();
	}

	public static void showToastRes(Context context, int resId, int duration) {
		AppHelper.showToast(context, context.getString(resId), duration);
	}

	/**
	 * so show a inforamtion-notify,such as can't get the download link
	 */
	public static void showToast(Context context, CharSequence message,
			int duration) {
		try {
			// The first call builds the toast from this context; later calls only change its text
			// and duration and keep that first context.
			if (toast == null) {
				toast = Toast.makeText(context, message, duration);
			} else {
				toast.setText(message);
				toast.setDuration(duration);
			}
			toast.show();
		} catch (RuntimeException e) {
			// Failures while showing a toast are logged and swallowed, so callers never see them.
			logError(e);
		}

	}

	/**
	 * Has a single OK button that only dismisses; the dialog can also be closed with back.
	 */
	public static void showAlert(Context context, String message) {
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setCancelable(true);
		ab.setTitle(R.string.alert_title);
		ab.setMessage(message);
		ab.setPositiveButton(context.getString(R.string.btn_ok),
				new DismissClickListener());

		ab.create().show();
	}

	/**
	 * The listeners receive the button taps; either may be null, and the dialog closes on any
	 * button tap.
	 */
	public static void showConfirm(Context context, String message,
			DialogInterface.OnClickListener onOK, DialogInterface.OnClickListener onCancel) {
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setCancelable(true);
		ab.setTitle(R.string.alert_title);
		ab.setMessage(message);
		ab.setPositiveButton(context.getString(R.string.btn_ok), onOK);
		ab.setNegativeButton(context.getString(R.string.btn_cancel), onCancel);

		ab.create().show();
	}

	public static void showYesNo(Context context, String message,
			DialogInterface.OnClickListener onYes, DialogInterface.OnClickListener onNo) {
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setCancelable(true);
		ab.setTitle(R.string.alert_title);
		ab.setMessage(message);
		ab.setPositiveButton(context.getString(R.string.btn_yes), onYes);
		ab.setNegativeButton(context.getString(R.string.btn_no), onNo);

		ab.create().show();
	}

	public static void setOffLineEnabled(Context context, boolean value) {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean("EnableOffLine", value);
		// commit stores the value before returning.
		editor.commit();
	}

	public static boolean isOffLineEnabled(Context context) {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Off-line mode stays off until it is first set.
		return sharedPrefs.getBoolean("EnableOffLine", false);
	}
	
	public static void setAutoPlay(Context context, boolean value) {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean("AutoPlay", value);
		editor.commit();
	}

	public static boolean isAutoPlay(Context context) {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPrefs.getBoolean("AutoPlay", false);
	}
	public static void setRandPlayMode(Context context, boolean value) {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean("RandPlayMode", value);
		editor.commit();
	}

	public static boolean isRandPlayMode(Context context) {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPrefs.getBoolean("RandPlayMode", false);
	}
	public static void saveSleepMinute(Context context, int value) {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt("SleepMinute", value);
		editor.commit();
	}
	public static int getSleepMinute(Context context) {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns 15 when no value has been saved yet.
		return sharedPrefs.getInt("SleepMinute", 15);
	}
	

	/**
	 * print debug info to console and append it to the debug file when
	 * logging is enabled
	 */
	public static void log(String string) {
		
		System.out.println(string);
		Log.d("log", string);

		// Each call opens the file, appends one timestamped line ending in CRLF through
		// FileUtils.writeFile, and closes it.
		if (logEnabled) {

			FileUtils.writeFile(appDir + "debug.log", new Date().toString()
					+ "\t" + string + "\r\n", true);
		}
	}

	/**
	 * write exception info to debug file
	 */
	public static void logError(Throwable e) {

		e.printStackTrace();
		if (logEnabled) {
			PrintStream ps = null;
			try {
				// The true flag opens the file in append mode, so stack traces add to the same
				// debug.log that log writes.
				ps = new PrintStream(new FileOutputStream(appDir + "debug.log", true));
				e.printStackTrace(ps);

			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} finally {
				if (ps != null) {
					ps.close();
				}
			}
		}
	}

	public static boolean isSdCardMounted() {
		// Counts only writable external storage: a read-only mount returns false.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				&& !Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment
						.getExternalStorageState())) {
			return true;
		}
		return false;
	}

	/**
	 * ID must match the id the notification was posted with.
	 */
	public static void cancelNotification(Context context,int ID){		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(ID);
	}
	
	
	
	public static void startUpdate(Activity activity,String apkUrl,boolean stopPlaybackOnFail){
		
		
		// A second request while a download runs only shows a busy toast.
		if (updating){
			showToastRes(activity,R.string.Setting_version_updateing,Toast.LENGTH_LONG);
			return;
		}
		
		AppHelper.log(apkUrl);
		ApkDownloadTask apkTask = new ApkDownloadTask(apkUrl,activity,stopPlaybackOnFail);
		// The task is handed to the dialog before execute, so backing out of the dialog cancels
		// it.
		showProgress(activity, R.string.Setting_version_updateing_wait, apkTask);
		
		
		 RequestData requestData=new RequestData();
		 requestData.action="Upload";
		// Set just before execute; ApkDownloadTask clears it again in onResult or onCancelled.
		updating=true;
		apkTask.execute(requestData);
	}	
	/**
	 * stop the PlayerService and DownloadService
	 * @param activity
	 */
	public static void stopPlayback(Context activity){
		// Stops both services in turn; stopService on a service that isn't running has no effect.
		Intent stopIntent = new Intent(activity, PlayerService.class);
		activity.stopService(stopIntent);
		
		stopIntent = new Intent(activity, DownloadService.class);
		activity.stopService(stopIntent);
	}
}
