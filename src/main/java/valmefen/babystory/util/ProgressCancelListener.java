/*
 * Cancels the AsyncTask tied to a progress dialog when the user backs out of that dialog.
 */
package valmefen.babystory.util;

import android.content.DialogInterface;
import android.os.AsyncTask;

class ProgressCancelListener implements android.content.DialogInterface.OnCancelListener{
	
	private final  AsyncTask task;
	
	ProgressCancelListener(AsyncTask task){
		this.task=task;
	}
		
	public void onCancel(DialogInterface dialog) {
		// Only a running task is interrupted; a null, pending or finished task is left alone.
		if(task!=null && task.getStatus().equals(AsyncTask.Status.RUNNING)){
			task.cancel(true);
			AppHelper.log("asyncTask cancel");
		}
	}

}
