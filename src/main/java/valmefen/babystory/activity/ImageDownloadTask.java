/*
 * Downloads an image for an AutoImageView in the background and shows it when done. downloadImage
 * returns null and skips the download when a local copy matches the remote size; otherwise it
 * returns the url and path on success. showImage displays the file only if the view still wants
 * that url, and it always notifies the view's listener.
 */
package valmefen.babystory.activity;

import android.os.AsyncTask;

import java.io.File;

import valmefen.babystory.util.AppHelper;
import valmefen.babystory.util.FileUtils;
import valmefen.babystory.util.NetworkUtils;

class ImageDownloadTask extends AsyncTask {
	final AutoImageView view;
	ImageDownloadTask(AutoImageView view) {
        super();
        this.view = view;
    }
	
	protected String[] downloadImage(String... params) {
		String[] result=null;
		String url=params[0];
		String filePath=params[1];
		view.ensureCached(filePath);
		if(FileUtils.fileExists(filePath)){
			long remoteSize=NetworkUtils.getContentLength(url);
			// A negative remote size or equal sizes keep the local file. For example, a local 2048
			// bytes with a remote 2048 or -1 skips the download, while a remote 4096 downloads
			// again.
			if (remoteSize<0 || remoteSize==new File(filePath).length()){
				return result;
			}
		}
		AppHelper.log("AutoImageView begin download image:" + url);
		if (NetworkUtils.downloadFile(url,filePath)) {
			result=new String[]{url,filePath};
		}
		return result;
	}
	
	protected void showImage(String[] fileDef) {
		if (fileDef != null) {
			String url=fileDef[0];
			String filePath=fileDef[1];
			boolean shown = true;
			AppHelper.log("AutoImageView finish download image:" + url+ ", save as "+filePath);
			if(url.equals(view.getUrl()))
				view.showFromPath(filePath);
			else
				shown = false;
			
			if(view.listener!=null)
				view.listener.onImageLoaded(url, filePath, shown);
		}
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return downloadImage((String[])params);
	}
	
	@Override
    protected void onCancelled() {
        super.onCancelled();
        AppHelper.log("AsyncTaskLogin Canceled");
    }
	
	@Override
	protected void onPostExecute(Object result) {
		showImage((String[])result);
	}
}
