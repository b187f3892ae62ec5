package zm.life.style.util;

import android.util.Log;

import zm.life.style.AndroidApplication;

/**
 * 日志输出, every line under AndroidApplication.TAG.
 */
public class Logger {

	public static void d(String msg) {
		Log.d(AndroidApplication.TAG, String.valueOf(msg));
	}

	/**
	 * Logs the throwable's class and message with its stack trace. A null throwable logs "null".
	 */
	public static void e(Throwable e) {
		Log.e(AndroidApplication.TAG, String.valueOf(e), e);
	}
}
