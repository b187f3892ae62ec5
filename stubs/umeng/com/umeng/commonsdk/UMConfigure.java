/*
 * Stand-in for the UMeng analytics SDK (not served by any registry reachable here): a plain
 * stand-in that lets the app's code run. It sends nothing; it only logs the start.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
	public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
		Log.d("UMConfigure", "init channel " + channel);
	}
}
