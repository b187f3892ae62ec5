package zm.life.style.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式转换
 */
public class TimeFormatHelper {

	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm";

	/**
	 * Turns epoch milliseconds given as text, e.g. "1700000000000", into "yyyy-MM-dd HH:mm" in the
	 * device's time zone. Text that is not a number throws NumberFormatException, which the
	 * callers' catch blocks handle.
	 */
	public static String convertLongToDate(String millis) {
		long time = Long.parseLong(millis.trim());
		// SimpleDateFormat is not thread-safe and the callers run on worker threads, so each call
		// makes its own.
		SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.CHINA);
		return format.format(new Date(time));
	}
}
