package zm.life.style.controls;

import android.content.Context;

public class ScreenUtils {

	// Width of the screen in pixels.
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	// Height of the screen in pixels.
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
