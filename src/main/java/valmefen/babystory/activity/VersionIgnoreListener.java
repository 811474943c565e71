/*
 * Remembers the offered version as ignored when the dialog's ignore button is clicked.
 */
package valmefen.babystory.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.valmefen.android.babystoryjxih.R;

class VersionIgnoreListener implements DialogInterface.OnClickListener {
	final VersionCheckTask task;
	private final org.json.simple.JSONObject versionInfo;
	VersionIgnoreListener(VersionCheckTask task,org.json.simple.JSONObject versionInfo){
		this.task=task;
		this.versionInfo=versionInfo;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.task.activity);
    	SharedPreferences.Editor prefEditor = settings.edit();
    	// VersionCheckTask compares this stored VersionCode on silent checks and skips the dialog
    	// for an optional update with the same code.
    	prefEditor.putInt("IgnoreUpdate", 
    			Integer.parseInt(versionInfo.get("VersionCode").toString()));
    	// commit writes synchronously, so the value is saved before the dialog closes.
    	prefEditor.commit();
    	dialog.dismiss();
    	Toast.makeText(this.task.activity, R.string.Setting_version_waitnext, Toast.LENGTH_LONG).show();					
	}
}
