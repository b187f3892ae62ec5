package zm.life.style.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import zm.life.style.AndroidApplication;
import zm.life.style.domain.Enums;

/**
 * 设备信息
 */
public class DeviceInfoHelper {

	/**
	 * The state of the active network: DISABLE when there is none or it is not connected, WIFI for
	 * Wi-Fi and Ethernet, MOBILE for any other connected network (cellular data).
	 */
	public Enums.NetStatus getNetStatus() {
		ConnectivityManager manager = (ConnectivityManager) AndroidApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return Enums.NetStatus.DISABLE;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return Enums.NetStatus.DISABLE;
		}
		int type = info.getType();
		if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
			return Enums.NetStatus.WIFI;
		}
		return Enums.NetStatus.MOBILE;
	}
}
