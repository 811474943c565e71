package com.stats.agent;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the outside analytics SDK: it only logs the calls the app makes. There is no
 * online configuration, so getConfigParam answers null and the app's defaults stand.
 */
public class AnalyticsAgent {
	private static final String TAG = "AnalyticsAgent";

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "event " + eventId + ":" + label);
	}

	public static void setSessionTimeout(long millis) {
		Log.d(TAG, "session timeout " + millis);
	}

	public static void updateConfig(Context context) {
	}

	public static String getConfigParam(Context context, String key) {
		return null;
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}
}
