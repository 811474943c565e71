/*
 * Background service that downloads files one at a time from intents with the actions add, cancel,
 * stop or cancelall. addDownload either starts a request at once or queues it while the current
 * download has state 1, and startNext polls the queue to continue. A single FileDownloadTask does
 * the transfer. Each change is sent as a Message to every Handler in the static handlers map, with
 * a code in arg1 and either the download or the downloads map in obj.
 */
package valmefen.babystory.activity;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.valmefen.android.babystoryjxih.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import valmefen.babystory.entity.Download;
import valmefen.babystory.util.AppHelper;
import valmefen.babystory.util.FileUtils;
import valmefen.babystory.util.Logger;

/**
 * <b>下载服务
 * <b>负责异步下载文件
 */
public class DownloadService extends Service{
	
	/**
	 * 下载请求队列
	 */
    private Queue pending = new LinkedList();
    /**
     * 用户界面消息句柄
     */
    static Map handlers = new HashMap(); //for multiple obserser
    /**
     * The request being downloaded or last started. addDownload and stopDownload compare against
     * it, and startNext overwrites it with the queue head or null.
     */
    private Download current = null; 
    /**
     * Every accepted request, keyed by url. Entries leave it only through removeDownload or
     * onDestroy; clearPending keeps them.
     */
    private Map downloads = new HashMap();
    
    FileDownloadTask task = null;//Async task that execute the download.
    
    /**
     * <b>添加消息句柄
     * <b>将会接收下载服务发出的消息，并展示给用户界面
     * @param handler
     */
    public static void addHandler(Handler handler){
    	// Keyed by hashCode, so adding the same handler twice keeps one entry, and removeHandler
    	// must get the same object.
    	handlers.put(handler.hashCode(), handler);
    }
    
    public static void removeHandler(Handler handler){
    	handlers.remove(handler.hashCode());
    }
    
    /**
     * <b>start file download 
     * @param download Download struct
     */
    private void startDownload(Download download){
    	// Without a mounted SD card nothing starts and no handler is told, though callers have
    	// already set current to this download.
    	if(!FileUtils.isSdCardMounted()){
    		AppHelper.showToastRes(this, R.string.error_SDCardInvalid, 
    				Toast.LENGTH_SHORT);
    		return;
    	}
    	// Only one transfer runs at a time, so a running task is cancelled before the new one
    	// replaces it.
    	if(task != null && task.getStatus().equals(AsyncTask.Status.RUNNING))
    		task.cancel(true);
		task = new FileDownloadTask(this, download);
		task.execute(new String[]{download.url, download.saveAs});
		
		// Handlers get code 1 with this download only after the task has been launched.
		Iterator it = handlers.values().iterator();
		while(it.hasNext()){
			Handler handler = (Handler)it.next();
			Message msg = Message.obtain();
			msg.arg1 = 1;
			msg.obj = download;
			handler.sendMessage(msg);
		}
    }
    
    /**
     * Searches only the pending queue, not current. It returns the first entry whose url equals
     * the argument, or null; entries with a null url are skipped.
     */
    public Download findDownload(String url){
    	Download download = null;
    	Download p = null;
    	Iterator iter = pending.iterator();
    	while(iter.hasNext()){
    		p = (Download) iter.next();
    		if(p.url != null){
    			if(p.url.equals(url)){
    				return p;
    			}
    		}
    	}
    	return download;
    }
    
    /**
     * <b>pop the next download request from queue
     */
    public boolean startNext(){
    	boolean b = false;
    	Iterator it = handlers.values().iterator();
		while(it.hasNext()){
			Handler handler = (Handler)it.next();
			Message msg = Message.obtain();
			// Code 7 with the downloads map goes out before the queue is polled, even when the
			// queue turns out empty.
			msg.arg1 = 7;
			msg.obj = downloads;
			handler.sendMessage(msg);
		}
		// poll gives null on an empty queue, so current becomes null and false is returned, which
		// lets the next addDownload start at once.
		current = (Download) pending.poll();
    	if(current != null){
    		startDownload(current);
    		b = true;
    	}
    	return b;
    }
    
    /**
     * <b>stop current downloading task
     * <b>only stop current downloading request
     * @param url : file url
     * @param next : if or not to start next one when succeed
     * @return true if the running task was cancelled
     */
    public boolean stopDownload(String url, boolean next){
    	boolean b = false;
    	// Only the current download matches; queued ones are untouched. State 3 and code 8 are set
    	// and sent even when no task runs, but true comes back only when current's running task
    	// was cancelled.
    	if(current != null && current.url.equals(url)){
    		current.state = 3;
    		Iterator it = handlers.values().iterator();
    		while(it.hasNext()){
    			Handler handler = (Handler)it.next();
    			Message msg = Message.obtain();
    			msg.arg1 = 8;
    			msg.obj = current;
    			handler.sendMessage(msg);
    		}
    		if(task != null && task.getDownload()==current
    				&& task.getStatus().equals(AsyncTask.Status.RUNNING)){
    			task.cancel(true);
    			// With next set, the queue advances right after the cancel; cancelall passes
    			// false, so nothing new starts.
    			if(next)
    				startNext();
    			b = true;
    		}
    	}
    	return b;
    }
    
    
    /**
     * <b>将文件添加到下载列表中</b><br/> 
     * <b>没有正在进行的下载时，将会启动异步下载任务</b>
     * @param download
     * @return true : started or queued; false : already pending;
     */
    public boolean addDownload(Download download){
    	boolean b = false;
    	// The duplicate check looks only at the queue, so the url of the download now running is
    	// accepted again.
    	if(!isPending(download.url)){
    		downloads.put(download.url, download);
    		AppHelper.log("addDownload:"+download.title+download.url);
    		Iterator it = handlers.values().iterator();
    		while(it.hasNext()){
    			Handler handler = (Handler)it.next();
    			Message msg = Message.obtain();
    			msg.arg1 = 3;
    			msg.obj = downloads;
    			handler.sendMessage(msg);
    		}
	    	// Example: while current has state 1, a second add is queued and returns what
	    	// pending.add returns. If current is null or in any other state, the new request
	    	// becomes current and starts now, cancelling any running task.
	    	if(current != null && current.state==1){
	    		b = pending.add(download);
	    	}else{
	    		b = true;
	    		current = download;
	    		startDownload(download);
	    	}
    	}
    	return b;
    }
    
    /**
     * <b>clear pending donwload requests in queue
     */
    public void clearPending(){
    	// Handlers get code 3 with the downloads map only after the queue is emptied, so they see
    	// the new state.
    	pending.clear();
    	Iterator it = handlers.values().iterator();
		while(it.hasNext()){
			Handler handler = (Handler)it.next();
			Message msg = Message.obtain();
			msg.arg1 = 3;
			msg.obj = downloads;
			handler.sendMessage(msg);
		}
    }
    
    /**
     * <b>test the url whether or not in queue 
     * @param url
     * @return true if a pending request has this url
     */
    public boolean isPending(String url){
    	boolean ret = false;
    	Iterator i = pending.iterator();
    	while(i.hasNext()){
    		Download d = (Download) i.next();
    		if(d.url!=null){
    			if(d.url.equals(url)){
    				ret = true;
    				break;
    			}
    		}
    	}
    	return ret;
    }
    
    /**
     * The url leaves downloads whether or not it is queued. A queued match gets state 3 and is
     * dropped, and only then are true and code 3 returned and sent.
     */
    public boolean removeDownload(String url){
    	boolean b = false;
    	downloads.remove(url);
    	Download download = findDownload(url);
    	if(download != null){
    		download.state = 3;
    		boolean v = pending.remove(download);
    		if(v){
    			b = true;
    			Iterator it = handlers.values().iterator();
        		while(it.hasNext()){
        			Handler handler = (Handler)it.next();
        			Message msg = Message.obtain();
        			msg.arg1 = 3;
        			msg.obj = downloads;
        			handler.sendMessage(msg);
        		}
    		}
    	}
    	return b;
    }
	
	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
    	Logger.info("APP", "Download Service onCreate");
    	pending.clear();
    }
    
    @Override
    public void onDestroy() {
    	// clearPending must run before handlers.clear so its last code 3 message still reaches the
    	// listeners.
    	clearPending();
    	handlers.clear();
    	downloads.clear();
    	if(task!=null && task.getStatus().equals(AsyncTask.Status.RUNNING)){
    		task.cancel(true);
    	}
    }
    
    @Override
    public void onStart(Intent intent, int flag) {
    	super.onStart(intent, flag);
    	if(intent!=null){
    		String action = intent.getAction();
    		Logger.info("APP", "Download Service onStart, action:"+action);
    		if(action!=null){
    			if(action.equals("add")){
	    			Download download = new Download();
	    			download.url = intent.getStringExtra("Url");
	    			download.saveAs = intent.getStringExtra("SaveAs");
	    			download.title = intent.getStringExtra("Title");
	    			addDownload(download);
    			}else if(action.equals("cancel")){
    				String url = intent.getStringExtra("Url");
    				// A cancel for the running url stops it and moves to the next request; any
    				// other url is treated as queued and removed.
    				if(current!=null && current.url.equals(url)){
    					stopDownload(url, true);
    				}else{
    					removeDownload(url);
    				}
    			}else if(action.equals("stop")){
    				String url = intent.getStringExtra("Url");
    				stopDownload(url, true);
    			}else if(action.equals("cancelall")){
    				// Queued downloads get state 3 before the queue is cleared, so anyone holding
    				// one sees it cancelled; stopping the current one starts none of them.
    				if(current!=null && current.state==1)
    					stopDownload(current.url, false);
    				Iterator i = pending.iterator();
    		    	while(i.hasNext()){
    		    		Download d = (Download) i.next();
    		    		d.state = 3;
    		    	}
        			clearPending();
    			}
    		}
    	}
    }
}
