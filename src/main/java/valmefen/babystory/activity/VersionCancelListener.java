/*
 * Handles cancelling the update dialog. For a required update it dismisses the dialog and stops
 * playback; for an optional one it does nothing.
 */
package valmefen.babystory.activity;

import android.content.DialogInterface;

import valmefen.babystory.util.AppHelper;

class VersionCancelListener implements DialogInterface.OnCancelListener {
	final VersionCheckTask task;
	private final boolean necessary;
	VersionCancelListener(VersionCheckTask task,boolean necessary){
		this.task=task;
		this.necessary=necessary;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		if(necessary)
		{
			dialog.dismiss();        	
        	AppHelper.stopPlayback(task.activity);
		}
	}
}
