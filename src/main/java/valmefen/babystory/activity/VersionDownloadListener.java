/*
 * Starts the app update from the dialog's update button, using the Download url from the version
 * JSON, but only when the SD card is mounted.
 */
package valmefen.babystory.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.valmefen.android.babystoryjxih.R;

import valmefen.babystory.util.AppHelper;

class VersionDownloadListener implements DialogInterface.OnClickListener {
	final VersionCheckTask task;
	private final org.json.simple.JSONObject versionInfo;
	private final boolean necessary;
	VersionDownloadListener(VersionCheckTask task,org.json.simple.JSONObject versionInfo,boolean necessary){
		this.task=task;
		this.versionInfo=versionInfo;
		this.necessary=necessary;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(AppHelper.isSdCardMounted()){
	    	dialog.dismiss();
	    	AppHelper.startUpdate(this.task.activity, (String)versionInfo.get("Download"),necessary);
	    }
		else{
			Toast.makeText(this.task.activity, R.string.error_SDCardInvalid, Toast.LENGTH_LONG).show();
			// Without a card a required update cannot proceed, so the dialog closes and playback
			// stops; an optional update only shows the toast.
			if(necessary)
			{
				dialog.dismiss();
	        	AppHelper.stopPlayback(this.task.activity);
			}
		}
	}
}
