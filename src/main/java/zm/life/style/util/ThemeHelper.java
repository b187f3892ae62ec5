package zm.life.style.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 显示设置
 */
public class ThemeHelper {

	private static final String PREFERENCES_NAME = "userInfo";

	private static final String KEY_PHOTO_STATE = "photoState";

	/**
	 * Whether news images are shown: the boolean "photoState" in prefs "userInfo", true (photos on)
	 * when never stored.
	 */
	public static boolean getPhotoState(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(KEY_PHOTO_STATE, true);
	}
}
