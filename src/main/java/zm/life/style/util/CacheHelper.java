package zm.life.style.util;

/**
 * 缓存清理
 */
public class CacheHelper {

	/**
	 * Drops what the running app holds in memory: the news images SyncImageLoader has downloaded.
	 */
	public static void cleanRunningCache() {
		SyncImageLoader.clearCache();
	}
}
