/*
 * Runs the app's start like a launcher would, with no assertions beyond the waits. It builds
 * SplashActivity, waits for the activity it starts, builds that activity from the same intent and
 * prints the visible texts of both screens. print walks the window's view tree and any dialog
 * still showing, and collect gathers the non-empty TextView texts depth first.
 */
package zm.life.style;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import zm.life.style.ui.SplashActivity;

/**
 * Starts the app as Android's launcher does, against the backend stand-in, until SplashActivity
 * has opened MainActivity, and prints each screen it reached. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

	@Test
	public void launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		print(screen);
		// A second variable is needed because screen is reassigned below, and the lambda may only
		// capture an effectively final one.
		Activity splash = screen;
		idleUntil(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		// Builds whatever class the intent names, so the printout follows the real hand-off
		// instead of assuming MainActivity.
		screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		idleUntil(() -> true);
		print(screen);
	}

	private static void print(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		// The latest dialog may belong to an earlier screen, so its texts are added only while it
		// is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			collect(dialog.getWindow().getDecorView(), texts);
		}
		System.out.println("Screen " + activity.getClass().getSimpleName() + ":" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// Buttons and EditTexts extend TextView, so their labels and contents are printed too;
		// hidden or empty views are skipped.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		// Recurses in child order, so texts appear in view-tree order, each wrapped in brackets.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
