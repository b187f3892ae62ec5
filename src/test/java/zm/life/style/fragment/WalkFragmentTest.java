/*
 * Drives the walking tab (tab 1) of NewfraActivity opened with APP_side 0. The tests add a
 * step-counter sensor to Robolectric's SensorManager shadow and feed it readings through steps.
 * They check the shown count, the goal dialog's input rules, the finish marker, the records the
 * backend stores, the header for logged-in and logged-out users, and that the step goal survives
 * an application restart. Login state is set through AndroidApplication before the activity is
 * built; AppTestBase clears it, so tests that set nothing are logged out.
 */
package zm.life.style.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import zm.life.style.AndroidApplication;
import zm.life.style.AppTestBase;
import zm.life.style.R;
import zm.life.style.ui.AccountActivity;
import zm.life.style.ui.LoginActivity;
import zm.life.style.ui.NewfraActivity;

/** WalkFragment, NewfraActivity's second tab. */
@RunWith(RobolectricTestRunner.class)
public class WalkFragmentTest extends AppTestBase {

	private static NewfraActivity walkTab() {
		// Builds and sets up the activity, then switches to the walking tab.
		NewfraActivity a = Robolectric.buildActivity(NewfraActivity.class, new Intent().putExtra("APP_side", 0)).setup().get();
		showTab(a, 1);
		return a;
	}

	private static void showTab(NewfraActivity a, int tab) {
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		// Running the main looper performs the work the tab switch posted, so the tab's views
		// exist before the caller looks them up.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(NewfraActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void goal(NewfraActivity a, String input) {
		// Reads the latest AlertDialog, so it must be the one this button has just opened.
		a.findViewById(R.id.buttonwaterset1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.goal_edittext1)).setText(input);
		dialog.findViewById(R.id.btn_yes1).performClick();
	}

	@Test
	public void stepsGoalRecordAndFinishButton() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Registered before the page is built, so the sensor already exists when the page opens.
		Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
		shadowOf(sensors).addSensor(counter);
		// A logged-in phone; the header shows it as 138****5678, with the middle four digits
		// masked.
		AndroidApplication.changeSharedPreferences("13812345678");

		NewfraActivity a = walkTab();
		assertEquals("0", text(a, R.id.stepnumber));
		assertEquals("目标：10000", text(a, R.id.volume1));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.finish).getVisibility());
		assertEquals("138****5678", text(a, R.id.edit_phone1));
		assertEquals(View.GONE, a.findViewById(R.id.buttonlogin1).getVisibility());
		a.findViewById(R.id.button_account1).performClick();
		assertEquals(AccountActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Seven digits are refused and the dialog stays open; "1+" below is also refused because
		// it is not a plain count.
		goal(a, "1234567"); // seven digits: nothing stored, the dialog stays
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("目标：10000", text(a, R.id.volume1));
		goal(a, "1+"); // no count: nothing stored
		assertEquals("目标：10000", text(a, R.id.volume1));
		goal(a, "8000");
		assertEquals("目标：8000", text(a, R.id.volume1));
		assertEquals("设定成功！", ShadowToast.getTextOfLatestToast());

		steps(sensors, counter, 9000); // the counter's first value is shown and recorded
		assertEquals("9000", text(a, R.id.stepnumber));
		assertEquals(View.VISIBLE, a.findViewById(R.id.finish).getVisibility());
		// The backend keeps each record as "walk <phone> <steps>"; the record arrives from a
		// worker thread, hence the wait.
		idleUntil(() -> backend.stored().size() == 1);
		showTab(a, 0);
		// Leaving the tab and coming back shows and records the counter again, which adds a
		// second, identical record.
		showTab(a, 1); // the page shows and records the counter's value when it opens
		assertEquals("9000", text(a, R.id.stepnumber));
		idleUntil(() -> backend.stored().size() == 2);
		assertEquals(List.of("walk 13812345678 9000", "walk 13812345678 9000"), backend.stored());

		// a restart keeps the step plan
		AndroidApplication.stepPlan = 10000;
		((AndroidApplication) RuntimeEnvironment.getApplication()).onCreate();
		// The static plan is reset to the default and onCreate runs again, yet the new page shows
		// 8000, so the goal is restored from outside the static field.
		assertEquals("目标：8000", text(walkTab(), R.id.volume1));
	}

	/**
	 * Sends one TYPE_STEP_COUNTER reading to every registered listener; the page shows the value
	 * as the step count.
	 */
	private static void steps(SensorManager sensors, Sensor counter, float value) {
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[] {value}).build());
	}

	@Test
	public void aRecordErrorAfterLeavingThePageIsDropped() throws Exception {
		// Has no assertions; the test passes if a record that fails after the activity is
		// destroyed throws nothing on the main thread.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
		shadowOf(sensors).addSensor(counter);
		// With the backend stopped, the record sent for the 120-step reading fails.
		backend.stop();
		ActivityController<NewfraActivity> c = Robolectric.buildActivity(NewfraActivity.class,
				new Intent().putExtra("APP_side", 0)).setup();
		showTab(c.get(), 1);
		steps(sensors, counter, 120);
		// The activity is torn down before the failed result is handled.
		c.pause().stop().destroy();
		// The sleep gives the worker time to fail, and idle then delivers its result to the main
		// thread after destroy.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loggedOutShowsOnlyTheLoginButton() {
		NewfraActivity a = walkTab();
		// Logged out, since AppTestBase cleared the user id: the phone and account views are gone
		// and only the login button leads on.
		assertEquals(View.GONE, a.findViewById(R.id.edit_phone1).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.button_account1).getVisibility());
		a.findViewById(R.id.buttonlogin1).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
