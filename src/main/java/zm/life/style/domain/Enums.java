package zm.life.style.domain;

public class Enums {

	// Network state as DeviceInfoHelper reads it from ConnectivityManager.
	public enum NetStatus {
		DISABLE, WIFI, MOBILE
	}

	// Taken by the paged collection queries, which do not filter on it.
	public enum NewsFocus {
	}

	// Names of the values kept in SharedPreferences; toString() gives the key.
	public enum PreferenceKeys {
		Sys_isFirstRunning
	}
}
