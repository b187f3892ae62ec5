package zm.life.style.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the app's preferences file "userInfo", the same one AndroidApplication writes.
 */
public class SharedPreferencesHelper {

	private static final String PREFERENCES_NAME = "userInfo";

	private SharedPreferences sharedPreferences;

	public SharedPreferencesHelper(Context context) {
		sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the stored text for key, or defaultValue itself when the key was never stored.
	 */
	public String getPreferenceValue(String key, String defaultValue) {
		return sharedPreferences.getString(key, defaultValue);
	}
}
