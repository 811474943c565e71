/*
 * Static wrappers over android.util.Log at the debug, info, warn and error levels.
 */
package valmefen.babystory.util;

import android.util.Log;

public class Logger {
	/**
	 * debug passes msg through String.valueOf, so a null message is logged as the text "null"; the
	 * other levels hand msg to Log as given.
	 */
	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg, Throwable tr) {
		Log.d(tag, String.valueOf(msg), tr);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
