/*
 * Downloads one file for DownloadService on a background thread and reports the outcome to every
 * Handler in DownloadService.handlers. downloadFile streams into a cache file and returns an
 * ErrorResponse only on IOException. finishDownload then renames the cache file into place on
 * success, updates download.state, broadcasts a message and asks the service to start the next
 * download. Cancellation closes the stream and broadcasts its own message instead.
 */
package valmefen.babystory.activity;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;

import valmefen.babystory.entity.Download;
import valmefen.babystory.entity.ErrorResponse;
import valmefen.babystory.network.HttpRequester;
import valmefen.babystory.network.ResponseCallback;
import valmefen.babystory.util.AppHelper;

class FileDownloadTask extends AsyncTask {
	
	final DownloadService service;
	ErrorResponse error = null;
	Download download = null;
	/**
	 * Opened in downloadFile and also closed from onCancelled, so the worker thread and the UI
	 * thread share it.
	 */
	FileOutputStream output = null;
	ResponseCallback callback = new DownloadWriter(this);
	
	public Download getDownload() {
		return this.download;
	}
	
	public FileDownloadTask(DownloadService svr, Download d)
	{
		super();
		service = svr;
		download = d;
	}
	
	protected ErrorResponse downloadFile(String... params) {		
		// params[0] is the url and params[1] the target path. finishDownload rebuilds the cache
		// name from download.saveAs, so params[1] must equal saveAs for the rename to find the
		// file.
		String url = params[0];
		// data is written to a ".dwl" cache file first and renamed when complete
		String filePath = params[1] + ".dwl";
		try
		{
			output = new FileOutputStream(new File(filePath));
			download.state = 1;
			new HttpRequester().download(url, callback);
			output.close();
		}
		catch(IOException ex) {
			error = new ErrorResponse();
			error.message = ex.getMessage();
			ex.printStackTrace();
			
		}
		return error;
	}
	
	protected void finishDownload(ErrorResponse error) {

		if(error != null) {
			AppHelper.showToast(service, error.message, Toast.LENGTH_LONG);
			download.state = 3;
			for (Handler handler: (Collection<Handler>) DownloadService.handlers.values()) {            
	            Message msg = Message.obtain();
	            msg.arg1 = 6;
	            msg.obj = download;
	            handler.sendMessage(msg);
			}
		} else {
			File file = new File(download.saveAs);
			// The old target is deleted first so the rename does not collide with an existing
			// file.
			if(file.exists()) file.delete();
			String cachePath = download.saveAs + ".dwl";
			File cacheFile = new File(cachePath);
			cacheFile.renameTo(file);
			AppHelper.log("rename download cache to:" + file.getName());
			download.state = 2;
			for (Handler handler: (Collection<Handler>) DownloadService.handlers.values()) {            
	            Message msg = Message.obtain();
	            msg.arg1 = 5;
	            msg.obj = download;
	            handler.sendMessage(msg);
			}
			
		}
		// Reached after both the error branch and the success branch, so the service is prompted
		// to continue after failures too.
		service.startNext();
	}

	
	@Override
	protected Object doInBackground(Object... params) {
		return (downloadFile((String[])params));
	}
	
	@Override
    protected void onCancelled() {
        super.onCancelled();
        callback.cancel();
        if(output != null) {
        	try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        
        for (Handler handler: (Collection<Handler>) DownloadService.handlers.values()) {            
            Message msg = Message.obtain();
            msg.arg1 = 4;
            msg.obj = download;
            handler.sendMessage(msg);
		}
    }
	
	@Override
	protected void onPostExecute(Object result) {
		finishDownload((ErrorResponse)result);
	}	
}
