/*
 * Service that owns the playback engine and drives it from intent actions. onCreate builds a
 * PlayerEngineImpl, hands it to StoryApplication, listens to call state and gets the notification
 * and Wi-Fi managers. Before any action except stop, syncSource gives the engine the application's
 * playlist. A caching ProxyServer starts at creation in offline mode or on request and is passed
 * to the engine. A sleep timer ticks each minute while it holds a partial wake lock. Destroying
 * the service releases all of this and ends the process.
 */
package valmefen.babystory.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.valmefen.android.babystoryjxih.R;

import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.playback.PlaybackListener;
import valmefen.babystory.playback.PlayerEngine;
import valmefen.babystory.playback.PlayerEngineImpl;
import valmefen.babystory.playback.ProxyServer;
import valmefen.babystory.playback.TimeMachineTask;
import valmefen.babystory.util.AppHelper;
import valmefen.babystory.util.FileUtils;
import valmefen.babystory.util.Logger;

public class PlayerService extends Service{
	
	PlayerEngine playback;
	private ProxyServer proxy = null;
	
	/**
	 * 播放计时器，在规定的时间之后执行 播放停止<br>
	 */
	private TimeMachineTask sleepTask;
	
	/**
	 * the listener that will get the playing information from PlayerService 
	 */
	PlaybackListener playbackListener;
	
	/**
	 * 服务类的监听器
	 */
	private PlaybackListener serviceListener;
	
	/**
	 * <b>电话监听器</b>
	 */
	private PhoneStateListener phoneListener;
	
	TelephonyManager telephony;
	
	WifiManager wifiManager;
	WifiManager.WifiLock wifiLock;
	
	NotificationManager notificationManager = null;
	
	private PowerManager.WakeLock wakeLock = null;
	
	/**
	 * Together with sleepMinutes this describes the active sleep period; both are zero while sleep
	 * mode is off.
	 */
	long sleepStartTime = 0;//sleep mode start time
	Integer sleepMinutes = 0;//minutes to sleep
	
	public PlayerService(){
		this.notificationManager = null;
		this.proxy = null;
		this.wakeLock = null;
		// The service listener is made in the constructor so it exists before onCreate gives it to
		// the engine. The system managers are only fetched in onCreate, so showNotification works
		// only after that.
		this.serviceListener = new ServiceListenerAdapter(this);
	}
	
	/**
	 * 创建自定义的代理服务器
	 */
    private void startProxy()
    {
    	// An existing proxy is kept as is, and a new one is only made when an SD card is mounted.
    	if(proxy == null){
    		if(!FileUtils.isSdCardMounted()){
        		AppHelper.showToastRes(this, R.string.error_SDCardInvalidWhenStartProxy, Toast.LENGTH_SHORT);
        		return;
        	}
	    	proxy = new ProxyServer();
	    	proxy.setCacheEnabled(true);
	    	proxy.setCacheDir(StoryApplication.appRootDir);
	    	proxy.setPort(8169);
	    	proxy.open();
	    	try {
				proxy.start();
			} catch (Exception e) {
				// If start throws, proxy stays null, and callers read that as a failure, as the
				// start_proxy toast does.
				proxy = null;
			}
    	}
    }
    
    /**
     * <b>Start Notification
     * @param s : the media being played
     */
    final void showNotification(MediaEntity s) {
       String message = s.title;
       Notification notification = new Notification(R.drawable.stat_notify, message, System.currentTimeMillis());
       PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainTabs.class), 0);
       notification.setLatestEventInfo(this, "宝宝故事", message, contentIntent);
       // The ongoing flag keeps the user from clearing the notification. Its id is the same one
       // onDestroy cancels.
       notification.flags |= Notification.FLAG_ONGOING_EVENT;
       notificationManager.notify(667667, notification);
    }
    
    

    /**
    * 同步PLAYER ENGINE的播放列表
    */
    private void syncSource()
    {
    	// Reference comparison: the playlist is replaced only when the application's playlist is a
    	// different, non-null object. Random mode is set on it before the hand-over.
    	if(this.playback.getPlaylist() != StoryApplication.getInstance().getPlaylist()
    			&& StoryApplication.getInstance().getPlaylist()!=null){
    		StoryApplication.getInstance().getPlaylist().setShuffle(AppHelper.isRandPlayMode(this));
    		this.playback.setPlaylist(StoryApplication.getInstance().getPlaylist());
    	}
    }
    
    private void startSleep(){
    	// With a timer already running, only the minutes and start time are reset, so the
    	// countdown restarts now with the current setting. No second timer or wake lock is made.
    	if(sleepTask!=null){
    		synchronized (sleepMinutes) {
    			sleepMinutes = AppHelper.getSleepMinute(this);
    			sleepStartTime = System.currentTimeMillis();//Start sleep mode
			}
    		AppHelper.showToast(this, getString(R.string.alert_start_sleepmode, sleepMinutes), Toast.LENGTH_LONG);
    	}else{
	    	// With a 60000 ms interval, SleepTimerListener gets tick 1 after one minute, tick 2
	    	// after two, and so on.
	    	sleepTask = new TimeMachineTask(60000, new SleepTimerListener(this));
	    	sleepTask.execute(new Void[0]);//start sleep mode time machine
	    	sleepStartTime = System.currentTimeMillis();//Start sleep mode
	    	sleepMinutes = AppHelper.getSleepMinute(this);
	    	PowerManager mgr = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
	    	// The partial wake lock keeps the CPU running for the timer and playback while the
	    	// screen is off; stopSleep releases it.
	    	wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PLAY_SERVICE");//New a wake lock
	    	wakeLock.acquire();//Acquire wake lock
	    	AppHelper.showToast(this, getString(R.string.alert_start_sleepmode, sleepMinutes), Toast.LENGTH_LONG);
	    	AppHelper.log("start Sleep mode, sleep after "+sleepMinutes+" minutes");
    	}
    }
    
    private void stopSleep(){
    	if(sleepTask!=null){
	    	// The timer loop checks the flag only after its current sleep ends, so one more tick
	    	// can still arrive after this call.
	    	sleepTask.setStopped(true);
	    	sleepTask = null;
	    	sleepStartTime = 0;
	    	sleepMinutes = 0;
	    	AppHelper.showToastRes(this, R.string.alert_stop_sleepmode, Toast.LENGTH_SHORT);
	    	AppHelper.log("stop Sleep mode success");
    	}else{
    		AppHelper.log("Sleep mode is already stoped");
    	}
    	// The wake lock is released even when no timer exists. Setting it to null keeps a later
    	// stopSleep from releasing it twice.
    	if(wakeLock!=null){
    		wakeLock.release();
    		wakeLock = null;
    	}
    }
    
    
	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
    	Logger.info("APP", "Player Service onCreate");
    	// The proxy starts here only when offline mode is on; otherwise it is started later by
    	// the start_proxy action.
    	if(this.proxy == null && StoryApplication.getInstance().isOffLineEnabled()){
        	startProxy();
        }
    	this.playback = new PlayerEngineImpl();
    	playback.setListener(this.serviceListener);
    	playback.setProxy(proxy);
    	//Listen the phone call event
    	this.telephony = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);  
        this.phoneListener = new CallStateListener(this);
        telephony.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE); 
        //Acquire the notification manager
        this.notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        this.wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        this.wifiLock = this.wifiManager.createWifiLock("BabyStoryV2");
        // Not reference counted, so a single release frees the lock however many times it was
        // acquired.
        this.wifiLock.setReferenceCounted(false);
        // Other components reach the engine through the application. onDestroy clears this first,
        // before the engine is stopped.
        StoryApplication.getInstance().setPlayerHolder(playback);
        this.playbackListener = StoryApplication.getInstance().getPlayerListener();
    }
    
    @Override
    public void onDestroy() {
    	Logger.info("APP", "Player Service onDestroy");
    	StoryApplication.getInstance().setPlayerHolder(null);
    	playback.stop();
    	playback = null;
    	// LISTEN_NONE unregisters the call-state listener added in onCreate.
    	telephony.listen(this.phoneListener,PhoneStateListener.LISTEN_NONE); 
    	if(proxy!=null)
    		proxy.stop();
    	stopSleep();
    	AppHelper.cancelNotification(this, 667667);
    	super.onDestroy();
    	AppHelper.log("System.exit(0)");
        // After cleanup it brings the home screen forward and calls System.exit(0), which ends the
        // whole process, not only this service.
        try {
	        Intent i= new Intent(Intent.ACTION_MAIN);
	        i.addCategory(Intent.CATEGORY_HOME);
	        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(i);
	        System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
    @Override
    public void onStart(Intent intent, int flag) {
    	super.onStart(intent, flag);
    	if(intent!=null){
    		String action = intent.getAction();
    		Logger.info("APP", "Player Service onStart, action:"+action);
    		if(action!=null){
    			if(action.equals("stop")){
    				// stopSelfResult with this start id stops the service only if this is the
    				// latest start request, and this action skips syncSource.
    				this.stopSelfResult(flag);
    			}else{
    				// Every other action, even an unknown one, first syncs the playlist.
    				syncSource();
	    			if(action.equals("bind_listener")){
	    				playbackListener = StoryApplication.getInstance().getPlayerListener();
	    			}else if(action.equals("play")){
	    			    playback.play();
	    			}else if(action.equals("next")){
	    			    playback.next();
	    			}else if(action.equals("prev")){
	    			    playback.previous();
	    			}else if(action.equals("start_proxy")){
	    				startProxy();
	    				if(proxy!=null)
	    					AppHelper.showToastRes(this, R.string.alert_proxy_server_started, Toast.LENGTH_LONG);
	    				else
	    					AppHelper.showToastRes(this, R.string.error_HttpProxy_StartErr, Toast.LENGTH_LONG);
	    				// The engine gets the new proxy, or null after a failed start, so it
	    				// matches the service's field.
	    				playback.setProxy(proxy);
	    			}else if(action.equals("stop_proxy")){
	    				if(proxy!=null){
	    					proxy.stop();
	    					proxy = null;
	    					AppHelper.showToastRes(this, R.string.alert_proxy_server_stoped, Toast.LENGTH_SHORT);
	    				}
	    				// After stop_proxy the engine is given null, even when no proxy was
	    				// running.
	    				playback.setProxy(proxy);
	    			}else if(action.equals("start_sleeping")){
	    				startSleep();
	    			}else if(action.equals("stop_sleeping")){
	    				stopSleep();
	    			}
    			}
    		}
    	}
    }
}
