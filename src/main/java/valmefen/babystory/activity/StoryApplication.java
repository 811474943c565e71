/*
 * Holds process-wide state for the story app and saves small settings. A static instance is set at
 * the end of onCreate, and activities reach it through getInstance. Category versions and cached
 * category or media JSON go into the "Category" and "Media" preference files. Server hosts,
 * playing state, the debug flag and per-day download counts go into default preferences. Favorites
 * are loaded once from the playlist DAO under id 1 and kept in memory, and add, remove and lookup
 * share one lock so the list and the rows change together. onCreate reads remote config that sets
 * the daily download limit and the peak-hour window.
 */
package valmefen.babystory.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.stats.agent.AnalyticsAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import valmefen.babystory.database.PlayListDao;
import valmefen.babystory.entity.CategoryEntity;
import valmefen.babystory.entity.MediaEntity;
import valmefen.babystory.entity.Playlist;
import valmefen.babystory.playback.PlayerEngine;
import valmefen.babystory.playback.PlaybackListener;
import valmefen.babystory.util.AppHelper;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;
import org.json.simple.parser.JSONParser;

public class StoryApplication extends Application{
	/**
	 * Assigned only as the last step of onCreate, so getInstance returns null before that.
	 */
	private static StoryApplication instance = null;
	public static StoryApplication getInstance(){return instance;}
	private boolean appVisible = false;
	private int tabIndex = 0;
	/**
	 * Null until the first getFavorites call fills it from the DAO. After that, addFavorite and
	 * removeFavorite change this same list object, which is also handed to callers such as the
	 * favorites tab adapter.
	 */
	private List favorites = null;
	/**
	 * Guards favorites together with its DAO writes; getFavorites takes it again, re-entrantly,
	 * when called from the other synchronized methods.
	 */
	private Object lock = new Object();
	public static final String appRootDir = AppHelper.appDir;
	private PlayerEngine playerEngine;
	private MainTabs mainTabs = null;
	private Welcome welcomeScreen = null;
	/**
	 * These are defaults that onCreate overwrites when remote config supplies values. They are
	 * static so other classes read them directly; the favorites tab shows freeDownloadOnDay in its
	 * help text.
	 */
	public static int freeDownloadOnDay = 10;
	/**
	 * Peak window in hours of the day, start inclusive and end exclusive; see isFastigiumTime.
	 */
	public static int fastigiumStartHour = 19;
	public static int fastigiumEndHour = 22;
	
	public StoryApplication(){
		super();
	}
	public void setTabIndex(int tabIndex){
		this.tabIndex = tabIndex;
	}
	
	/**
	 * Stored per category under "CategoryVersion:<id>" and read back by getCategoryVersion, which
	 * defaults to 0.
	 */
	public void saveCategoryVersion(int category, int version){
		SharedPreferences preferences = this.getSharedPreferences("Category", Application.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt("CategoryVersion:" + category, version);
		// commit writes synchronously on the calling thread and returns a success flag, which is
		// ignored here.
		editor.commit();
	}
	
	/**
	 * Raw JSON array text, stored as given; loadCategoryChildren later parses it with the keys Id,
	 * Title, Total, HasChild, IconUrl and Version.
	 */
	public void saveCategoryChildren(int category, String categoryData){
		SharedPreferences preferences = this.getSharedPreferences("Category", Application.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("CategorysInParent:" + category, categoryData);
		editor.commit();
	}
	
	public void setMediaServerHost(String host){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = preferences.edit();
		editor.putString("MediaServerHost", host);
		editor.commit();
	}
	
	PlayerEngine playerHolder;
	PlaybackListener playerListener;
	
	
	public void setPlayerHolder(PlayerEngine playerHolder){
		this.playerHolder = playerHolder;
	}
	
	public void registerPlayerListener(PlaybackListener listener){
		// getPlayerEngine creates the engine if needed, so a listener can be registered before any
		// playback has started.
		getPlayerEngine().setListener(listener);
	}
	
	public void setMainTabs(MainTabs mainTabs) {
		this.mainTabs = mainTabs;
	}
	Playlist playlist;
	public void addFavorite(MediaEntity media){
		synchronized(lock){
			// loaded before the row is written, so the new row is not read back and added twice
			List stories = this.getFavorites();
			// appendDetails takes a list, so the single media is wrapped in one. Id 1 is the
			// favorites playlist, the same id used by getFavorites and removeFavorite.
			List ls = new ArrayList<Object>();
			ls.add(media);
			PlayListDao dao = new PlayListDao(this);
			dao.appendDetails(1, ls);
			dao.close();
			// The memory list changes only after the row is written, and both steps happen under
			// the lock.
			stories.add(media);
		}
		// The analytics event is sent after the lock is released.
		AnalyticsAgent.onEvent(this, "Favorite");
	}
	
	public void setAppVisible(boolean v){
		appVisible = v;
	}
	public boolean isAppVisible(){
		return appVisible;
	}

	public int getTabIndex(){
		return tabIndex;
	}

	/**
	 * Null means nothing is cached, and callers then fetch with version 0. A ParseException
	 * gives an empty list instead, which callers still treat as cached data.
	 */
	public List loadCategoryChildren(int category){
		SharedPreferences preferences = this.getSharedPreferences("Category", Application.MODE_PRIVATE);
		String key = "CategorysInParent:" + category;
		String data = preferences.getString(key, null);
		// An empty string is treated the same as a missing key.
		if(data != null && data.length() > 0){
			List list = new ArrayList();
			try{
				JSONParser parser = new JSONParser();
				JSONArray children = (JSONArray)parser.parse(data);
				for(int i=0;i<children.size();i++){
					JSONObject child = (JSONObject)children.get(i);
					CategoryEntity entity = new CategoryEntity();
					// Numbers pass through toString before parseInt, so a field parsed as a JSON
					// number (a Long) or as a string both work. A missing key throws
					// NullPointerException, which the catch below does not handle.
					entity.id = Integer.parseInt(child.get("Id").toString());
					entity.title = (String)child.get("Title");
					entity.total = Integer.parseInt(child.get("Total").toString());
					// parseBoolean gives true only for "true", ignoring case; any other text gives
					// false.
					entity.hasChild = Boolean.parseBoolean(child.get("HasChild").toString());
					entity.iconUrl = (String)child.get("IconUrl");
					entity.version = Integer.parseInt(child.get("Version").toString());
					list.add(entity);	
				}
			}catch(ParseException je){
				AppHelper.logError(je);
			}
			return list;
		}
		return null;
	}
	
	public void saveMediasInCategory(int category, String mediaListData){
		SharedPreferences preferences = this.getSharedPreferences("Media", Application.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("MediasInCategory:" + category, mediaListData);
		editor.commit();
	}
	
	public void setPlayingCategoryName(String name){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = preferences.edit();
		editor.putString("PlayingCategoryName", name);
		editor.commit();
	}
	public void setDebug(boolean debug) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = preferences.edit();
		editor.putBoolean("Debug", debug);
		editor.commit();
	}
	
	/**
	 * Works like loadCategoryChildren, but reads the "Media" file with the keys Id, Title, Format,
	 * Size, Duration and Url. It returns null when nothing is cached and an empty list on a
	 * ParseException.
	 */
	public List loadMediasInCategory(int category){
		SharedPreferences preferences = this.getSharedPreferences("Media", Application.MODE_PRIVATE);
		String key = "MediasInCategory:" + category;
		String data = preferences.getString(key, null);
		if(data != null && data.length() > 0){
			List list = new ArrayList();
			try{
				JSONParser parser = new JSONParser();
				JSONArray children = (JSONArray)parser.parse(data);
				for(int i=0;i<children.size();i++){
					JSONObject child = (JSONObject)children.get(i);
					MediaEntity entity = new MediaEntity();
					entity.id = Integer.parseInt(child.get("Id").toString());
					entity.title = (String)child.get("Title");
					entity.format = (String)child.get("Format");
					entity.size = Integer.parseInt(child.get("Size").toString());
					entity.duration = Integer.parseInt(child.get("Duration").toString());
					entity.url = (String)child.get("Url");
					list.add(entity);	
				}
			}catch(ParseException je){
				AppHelper.logError(je);
			}
			return list;
		}
		return null;
	}
	
	public PlayerEngine getPlayerEngine() {
		// Not synchronized; the first caller creates the PlayerController, bound to the
		// application, and every later call returns that same engine.
		if(playerEngine == null){
			playerEngine = new PlayerController(this);
		}
		return playerEngine;
	}

	public void setPlayingCategory(int category){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = preferences.edit();
		editor.putInt("PlayingCategory", category);
		editor.commit();
	}
	
	public PlaybackListener getPlayerListener(){
		return playerListener;
	}
	
	public void setPlayingPosition(int v){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = preferences.edit();
		editor.putInt("PlayinPosition", v);
		editor.commit();
	}
	
	public Playlist getPlaylist(){
		return playlist;
	}

	public void removeFavorite(int id) {
		// The database row is removed first, then the cached list is updated, both under the lock.
		synchronized(lock){
			int[] ids = new int[1];
			ids[0] = id;
			PlayListDao dao = new PlayListDao(this);
			dao.removeDetails(1, ids);
			dao.close();
			List stories = this.getFavorites();
			// The loop runs backwards so a removal does not shift entries not yet visited, and
			// every entry with the id goes. Example: with ids [5, 7, 5] and id 5, index 2 is
			// removed, index 1 is kept and index 0 is removed, leaving [7].
			for(int i=stories.size()-1;i>=0;i--){
				if(((MediaEntity)stories.get(i)).id==id){
					stories.remove(i);
				}	
			}
		}
	}

	public String getVersionName() {
		// Returned unchanged if the package lookup throws.
		String versionName = "0.0.0";
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (NameNotFoundException e) {
			AppHelper.logError(e);
		}
		return versionName;
	}

	public boolean isFavorite(int mediaId) {
		synchronized(lock){
			// Linear scan by id over the cached list, which is loaded from the DAO on the first
			// call.
			List stories = this.getFavorites();		
			int count = stories.size();
			for(int i=0;i<count;i++){
				if(((MediaEntity)stories.get(i)).id==mediaId){
					return true;
				}
			}
		}
		return false;
	}
	public int getVersionCode() {
		// Fallback used if the package lookup throws.
		int versionCode = 1000;
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (NameNotFoundException e) {
			AppHelper.logError(e);
		}
		return versionCode;
	}
	public int getCategoryVersion(int category) {
		SharedPreferences preferences = this.getSharedPreferences("Category", Application.MODE_PRIVATE);
		String key = "CategoryVersion:" + category;
		// Returns 0 when nothing was saved; TabCategory passes this on as the start version and
		// shows a progress dialog for version 0.
		return preferences.getInt(key, 0);
	}

	public String getPhoneDeviceId(){
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice = tm.getDeviceId();
		// getDeviceId can return null; a fixed fallback string is substituted so callers never get
		// null.
		if(null == tmDevice){
			tmDevice = "stone";
		}
		return tmDevice;
	}
	
	public String getHttpServerHost(){
		return PreferenceManager.getDefaultSharedPreferences(this).getString("HttpServerHost", "baby.storyserver.example");
	}
	
	public String getMediaServerHost(){
		return PreferenceManager.getDefaultSharedPreferences(this).getString("MediaServerHost", "story.storyserver.example");
	}
	
	public boolean isDebug(){
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Debug", false);
	}
	
	public boolean isOffLineEnabled(){
		return AppHelper.isOffLineEnabled(this);
	}
	
	public int getPlayingCategory(){
		return PreferenceManager.getDefaultSharedPreferences(this).getInt("PlayingCategory", 0);
	}
	
	public String getPlayingCategoryName(){
		return PreferenceManager.getDefaultSharedPreferences(this).getString("PlayingCategoryName", "宝宝故事");
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		System.out.println("=======================================\n"
				+"app is created.");
		AppHelper.log("=======================================\n"
				+"app is created.");
    	File dir = new File(appRootDir);
    	// mkdir creates only the last path element and returns false when it already exists, so
    	// the message is printed only on first creation.
    	if(dir.mkdir()){
    		System.out.println("created app root dir:" + appRootDir);	
    	}
    	
    	// The flag is read once at startup, so a later setDebug changes logging only from the next
    	// start.
    	AppHelper.logEnabled = this.isDebug();
    	// 1200000 ms is a 20-minute session timeout.
    	AnalyticsAgent.setSessionTimeout(1200000L);
    	AnalyticsAgent.updateConfig(this);
    	
    	String freeDownloadOn = AnalyticsAgent.getConfigParam(this,"FreeDownloadOnDay");
    	AppHelper.log("FreeDownloadOnDay:"+freeDownloadOn);
    	// A missing or empty value keeps the default of 10; a non-numeric value throws
    	// NumberFormatException out of onCreate.
    	if(freeDownloadOn!=null&&freeDownloadOn.length()>0){
    		freeDownloadOnDay = Integer.valueOf(freeDownloadOn);
    	}
    	
    	String fastigiumRange = AnalyticsAgent.getConfigParam(this,"FastigiumRange");
    	AppHelper.log("FastigiumRange:"+fastigiumRange);
    	if(fastigiumRange!=null&&fastigiumRange.length()>0){
    		// Expects "start-end" in hours: "19-22" gives start 19 and end 22. A value without a
    		// dash leaves arr with one element, and arr[1] throws.
    		String[] arr = fastigiumRange.split("-");
    		fastigiumStartHour = Integer.parseInt(arr[0]);
    		fastigiumEndHour = Integer.parseInt(arr[1]);
    	}
    	// Set last, so anything that calls getInstance during the steps above gets null.
    	instance = this;
	}
	
	public int getPlayingPosition(){
		return PreferenceManager.getDefaultSharedPreferences(this).getInt("PlayinPosition", 0);
	}
	
	public List getFavorites() {
		// The lock keeps two threads from both loading the list. It returns the shared list
		// itself, not a copy.
		synchronized(lock){
			if(favorites == null){
				PlayListDao dao = new PlayListDao(this);
				favorites = dao.getDetails(1);
				dao.close();
			}
			return favorites;
		}
	}
	
	public int getTodayDownloadCount(){
		Date today = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		// The key uses the current local date as yyyyMMdd, so a new day starts at 0. Counts for
		// earlier days stay in preferences but are no longer read.
		String dateStr = formatter.format(today);
		return PreferenceManager.getDefaultSharedPreferences(this).getInt("DownloadCount_" + dateStr, 0);
	}
	
	public void incrementDownloadCount(){
		// Read, add one, write. The date is formatted again below rather than taken from the read.
		int count = this.getTodayDownloadCount();
		count = count + 1;
		AppHelper.log("updateDownloadCount:"+count);
		Date today = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		String dateStr = formatter.format(today);
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = preferences.edit();
		editor.putInt("DownloadCount_" + dateStr, count);
		editor.commit();
	}
	
	public boolean isFastigiumTime(){
		int now =  Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// HOUR_OF_DAY runs from 0 to 23. With 19 and 22, hours 19, 20 and 21 match and 22 does
		// not. A window with start at or after end, such as 22-2, never matches.
		return now >= fastigiumStartHour && now < fastigiumEndHour;
	}
	public MainTabs getMainTabs() {
		return mainTabs;
	}
}
