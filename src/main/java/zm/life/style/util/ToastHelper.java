package zm.life.style.util;

import android.widget.Toast;

import zm.life.style.AndroidApplication;

/**
 * Toasts and string resources through the application context, so callers need no Context of their
 * own.
 */
public class ToastHelper {

	public static void showToast(String text, int duration) {
		Toast.makeText(AndroidApplication.getInstance(), text, duration).show();
	}

	public static String getStringFromResources(int resId) {
		return AndroidApplication.getInstance().getResources().getString(resId);
	}
}
