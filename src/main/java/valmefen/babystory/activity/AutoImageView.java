/*
 * Image view that shows a picture from an http URL. It prefers a copy under AppHelper.picDir named
 * after the URL's file name, and otherwise starts an ImageDownloadTask that saves to that path.
 * The static cache map is shared by all instances and keyed by local path; ensureCached records a
 * path with a null value under a lock.
 */
package valmefen.babystory.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import valmefen.babystory.util.AppHelper;
import valmefen.babystory.util.FileUtils;

public class AutoImageView extends ImageView{ 
	
	private String url;
	private ImageDownloadTask loadTask = null;
	public static Map cache = new HashMap();
	ImageViewListener listener;
	
	public AutoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	final void ensureCached(String path){
		synchronized(cache){
			if(!cache.containsKey(path)){
				cache.put(path, null);
			}
		}
	}
	
	public String getUrl(){
		return url;
	}
	
	public void setUrl(String url){
		this.url = url;
	}
	
	/**
	 * <b>set the listener
	 * @param listener
	 */
	public void setListener(ImageViewListener listener){
		this.listener = listener;
	}
	
	public ImageViewListener getListener(){
		return listener;
	}
	
	public void showFromPath(String path){
		this.setImageDrawable(BitmapDrawable.createFromPath(path));
	}
	
	/**
	 * Shows the locally saved copy of the url if present, and downloads it otherwise
	 */
	public synchronized void loadImage(){
		if(url==null || !url.toLowerCase().startsWith("http://")){
			return ;
		}
		if(!FileUtils.fileExists(AppHelper.picDir))
			FileUtils.createDir(AppHelper.picDir);
		String path = AppHelper.picDir+FileUtils.getFileName(url);
		if(FileUtils.fileExists(path)){
			showFromPath(path);
			// An existing file is shown at once, but only a path also present in cache skips the
			// download.
			if(cache.containsKey(path))
				return;
		}
		
		loadTask = new ImageDownloadTask(this);
		loadTask.execute(new String[]{url, path});
		
	}
}
