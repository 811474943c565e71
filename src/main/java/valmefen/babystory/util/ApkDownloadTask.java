/*
 * Downloads an update package in the background and then hands it to the system installer.
 * AppHelper.startUpdate builds the task, shows a cancelable progress dialog tied to it and sets
 * AppHelper.updating. doInBackground calls download, which fetches the bytes through NetworkUtils,
 * writes them into the app's files folder and returns an ApiResult. That result carries either the
 * saved path in data or an ErrorResponse in entity. onPostExecute passes it to onResult on the UI
 * thread, which clears the updating flag, reports the error or opens the install screen, and
 * dismisses the progress dialog.
 */
package valmefen.babystory.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.valmefen.android.babystoryjxih.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import valmefen.babystory.entity.ErrorResponse;
import valmefen.babystory.network.ApiResult;
import valmefen.babystory.network.RequestData;

class ApkDownloadTask extends AsyncTask<RequestData, Integer, ApiResult> {
	
	private final String apkUrl;
	private final Activity activity;
	/**
	 * Consulted only when onResult gets neither an error nor a path; in that case it also stops
	 * the player and download services.
	 */
	private final boolean stopPlaybackOnFail;
	
	ApkDownloadTask(String apkUrl,Activity activity,boolean stopPlaybackOnFail) {
		super();
		this.apkUrl = apkUrl;
		
		this.activity=activity;
		this.stopPlaybackOnFail=stopPlaybackOnFail;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected ApiResult doInBackground(RequestData... params) {
		// Runs off the UI thread; what is fetched comes from the apkUrl given to the constructor.
		return download(params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// A cancelled task never reaches onPostExecute, so the flag is cleared here; without this,
		// startUpdate would refuse every later update.
		AppHelper.updating=false;
		AppHelper.log("AsyncTaskRequest Canceled");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(ApiResult result) {
		onResult(result);
	}

	
	protected ApiResult download(RequestData... requests) {

		ApiResult apiResult = new ApiResult();
		// A null result means the download failed; the error code and the message both come from
		// the network-error string resource.
		byte[] ret = NetworkUtils.downloadBytes(apkUrl);
		if (ret == null) {
			apiResult.entity = new ErrorResponse();
			apiResult.entity.code = R.string.error_NetWorkErr;
			apiResult.entity.message = activity
					.getString(R.string.error_NetWorkErr);
		} else {

			try {
				// kept in the app's own folder, where no other app can replace it before install
				String filePath =activity.getFilesDir()+"/BabyStory2.apk";
				File file = new File(filePath);
				// Any older copy is removed first; in either branch the FileOutputStream below
				// then writes the file from scratch.
				if (file.exists()) {
					file.delete();
				} else {
					file.createNewFile();
				}

				FileOutputStream fs = new FileOutputStream(file);
				try {
					fs.write(ret);
				} finally {
					fs.close();
				}
				// the package installer reads it from there
				file.setReadable(true, false);

				// A non-null data with a null entity is what onResult reads as success.
				apiResult.data = filePath;
			} catch (IOException e) {

				AppHelper.logError(e);
				apiResult.entity = new ErrorResponse();
				apiResult.entity.code = R.string.Setting_version_update_fail;
				apiResult.entity.message = activity
						.getString(R.string.Setting_version_update_fail);

			}
		}
		return apiResult;
	}

	protected void onResult(ApiResult result) {
		
		AppHelper.updating=false;
		// There are three outcomes: an error entity shows its message, a missing path shows a
		// generic failure, and a path opens the installer.
		if (result.entity != null) {

			AppHelper.showToast(activity, result.entity.message, Toast.LENGTH_LONG);
		}
		else
		{
			if(result.data==null){
				AppHelper.showToastRes(activity, R.string.Setting_version_update_fail,
						Toast.LENGTH_LONG);
				if(stopPlaybackOnFail)AppHelper.stopPlayback(activity);
			}else
			{
				File file = new File((String )result.data);
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
				MimeTypeMap singleton = MimeTypeMap.getSingleton();
				// The MIME type is looked up from the file's extension, so the saved name must
				// keep its .apk ending.
				String extension = MimeTypeMap.getFileExtensionFromUrl(file
						.getPath());
				String type = singleton.getMimeTypeFromExtension(extension);	
				intent.setDataAndType(Uri.fromFile(file), type);
	
				activity.startActivity(intent);
			}
		}
		
		// Runs in every branch and closes the dialog that startUpdate opened.
		AppHelper.dismissProgress();
	}

	
	
	
}
