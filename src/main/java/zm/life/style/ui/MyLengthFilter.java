package zm.life.style.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

/**
 * Keeps an input to at most max characters. Input that would pass the limit is cut to fit, and the
 * user is told by a toast.
 */
public class MyLengthFilter implements InputFilter {

	private int max;
	private Context context;

	public MyLengthFilter(int max, Context context) {
		this.max = max;
		this.context = context;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Room left once the replaced part of dest (dstart to dend) is taken out.
		int keep = max - (dest.length() - (dend - dstart));
		if (keep >= end - start) {
			// Fits whole: accept the input as it is.
			return null;
		}
		Toast.makeText(context, "最多输入" + max + "个字", Toast.LENGTH_SHORT).show();
		if (keep <= 0) {
			return "";
		}
		keep += start;
		// Never split a surrogate pair (e.g. an emoji) in two.
		if (Character.isHighSurrogate(source.charAt(keep - 1))) {
			--keep;
			if (keep == start) {
				return "";
			}
		}
		return source.subSequence(start, keep);
	}
}
