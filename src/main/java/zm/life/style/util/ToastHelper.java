package zm.life.style.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import zm.life.style.AndroidApplication;

/**
 * Toasts and string resources through the application context, so callers need no Context of their
 * own.
 */
public class ToastHelper {

	/**
	 * Shows the text at once on the main thread; from any other thread it is posted to the main
	 * thread, since a Toast needs a Looper.
	 */
	public static void showToast(final String text, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(AndroidApplication.getInstance(), text, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(AndroidApplication.getInstance(), text, duration).show();
				}
			});
		}
	}

	public static String getStringFromResources(int resId) {
		return AndroidApplication.getInstance().getResources().getString(resId);
	}
}
