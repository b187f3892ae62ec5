package zm.life.style.http;

import zm.life.style.AndroidApplication;
import zm.life.style.R;

public class Configuration {

	// Base address of the backend, from the base_url string resource.
	public static String getBaseUrl() {
		return AndroidApplication.getInstance().getString(R.string.base_url);
	}
}
