package zm.life.style.util;

import android.app.Activity;

/**
 * Dialog helper of one activity (BaseActivity makes one for itself).
 */
public class DialogHelper {

	private Activity activity;

	public DialogHelper(Activity activity) {
		this.activity = activity;
	}
}
