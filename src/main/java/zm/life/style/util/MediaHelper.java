package zm.life.style.util;

import android.graphics.Bitmap;

/**
 * 图片资源
 */
public class MediaHelper {

	private static final int LOADING_WIDTH = 120;
	private static final int LOADING_HEIGHT = 90;
	private static final int LOADING_COLOR = 0xFFE0E0E0;

	private static Bitmap defaultLoadingBitmap;

	/**
	 * The placeholder shown while a news image loads: a light grey 120x90 bitmap, made once and
	 * shared by every caller.
	 */
	public static synchronized Bitmap getDefaultLoadingBitmap() {
		if (defaultLoadingBitmap == null || defaultLoadingBitmap.isRecycled()) {
			defaultLoadingBitmap = Bitmap.createBitmap(LOADING_WIDTH, LOADING_HEIGHT, Bitmap.Config.ARGB_8888);
			defaultLoadingBitmap.eraseColor(LOADING_COLOR);
		}
		return defaultLoadingBitmap;
	}
}
