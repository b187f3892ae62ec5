/*
 * Stand-in for the UMeng analytics SDK (not served by any registry reachable here): a plain
 * stand-in that lets the app's code run. It sends nothing; it only logs the page sessions.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
