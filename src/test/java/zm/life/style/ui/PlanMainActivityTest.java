package zm.life.style.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zm.life.style.AndroidApplication;
import zm.life.style.AppTestBase;
import zm.life.style.R;

/** PlanMainActivity (side 0) and HealthFragment, MainActivity's first tab (side 1): the same job. */
@RunWith(RobolectricTestRunner.class)
public class PlanMainActivityTest extends AppTestBase {

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Button drinkButton(android.app.Activity a) throws InterruptedException {
		Button drink = a.findViewById(R.id.drink);
		idleUntil(drink::hasOnClickListeners); // the interval has come from the backend
		return drink;
	}

	private static void idleFor(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	/** Opens the goal dialog, types the input and clicks the button given. */
	private static void goalDialog(android.app.Activity a, String input, int button) {
		a.findViewById(R.id.buttonwaterset).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.goal_edittext)).setText(input);
		dialog.findViewById(button).performClick();
	}

	private PlanMainActivity start() {
		return Robolectric.buildActivity(PlanMainActivity.class).setup().get();
	}

	/** Drinks until the goal, waiting out the cooldown between drinks, with the goal dialog in between. */
	private void drinkJob(android.app.Activity a) throws Exception {
		Button drink = drinkButton(a);
		ImageView level = a.findViewById(R.id.loadingprogress);
		assertEquals("0/8杯", text(a, R.id.volume));

		goalDialog(a, "", R.id.btn_yes);
		assertEquals("您尚未输入饮水目标", ShadowToast.getTextOfLatestToast());
		goalDialog(a, "2", R.id.btn_yes);
		assertEquals(2, AndroidApplication.sharedPreferences.getInt("plan", 0));
		assertEquals("0/2杯", text(a, R.id.volume));

		drink.performClick();
		idleFor(Duration.ofSeconds(1));
		assertEquals("1/2杯", text(a, R.id.volume));
		assertEquals(2500, level.getDrawable().getLevel());
		assertFalse(drink.isClickable());
		assertTrue(drink.getText().toString(), drink.getText().toString().matches("29:5\\d后继续饮水"));
		assertEquals("", text(a, R.id.destinationbottom));

		idleFor(Duration.ofSeconds(1800)); // the backend's interval: 1800 s
		assertTrue(drink.isClickable());
		assertEquals("饮水", drink.getText().toString());
		drink.performClick();
		assertEquals("2/2杯", text(a, R.id.volume));
		assertEquals("恭喜您完成本日的饮水目标，请继续保持", text(a, R.id.destinationbottom));
		assertEquals(2, AndroidApplication.sharedPreferences.getInt("now", 0));
		assertTrue(AndroidApplication.sharedPreferences.getString("lasttime", "").startsWith(
				new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));

		goalDialog(a, "", R.id.bt_cancel); // 清空: count back to 0, plan kept, button unlocked
		assertEquals("已清空", ShadowToast.getTextOfLatestToast());
		assertEquals("0/2杯", text(a, R.id.volume));
		assertEquals(0, AndroidApplication.sharedPreferences.getInt("now", -1));
		assertEquals(0, level.getDrawable().getLevel());
		assertTrue(drink.isClickable());
		assertEquals("饮水", drink.getText().toString());
	}

	@Test
	public void drinksCountLockTheButtonAndReachThePlan() throws Exception {
		drinkJob(start());
	}

	@Test
	public void healthTabDoesTheSameJob() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("APP_side", 1)).setup().get();
		assertEquals(0, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
		drinkJob(main);
	}

	/** Without the backend: the goal dialog, goals that are no count, then drinking with the fallback interval. */
	private void offlineJob(Supplier<android.app.Activity> open) throws Exception {
		backend.stop();
		android.app.Activity a = open.get();
		goalDialog(a, "", R.id.bt_cancel);
		assertEquals("已清空", ShadowToast.getTextOfLatestToast());
		for (String bad : new String[] {"0", "1+", "99999999999"}) {
			goalDialog(a, bad, R.id.btn_yes);
			assertEquals("您尚未输入饮水目标", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(8, AndroidApplication.getWaterPlan());

		Button drink = drinkButton(a);
		drink.performClick();
		idleFor(Duration.ofSeconds(1));
		assertEquals("1/8杯", text(a, R.id.volume));
		assertFalse(drink.isClickable());
	}

	@Test
	public void goalDialogAndOfflineDrinkingOnThePlanPage() throws Exception {
		offlineJob(this::start);
	}

	@Test
	public void goalDialogAndOfflineDrinkingOnTheHealthTab() throws Exception {
		offlineJob(() -> Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("APP_side", 1)).setup().get());
	}

	@Test
	public void theCooldownEndsWithTheHealthTab() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("APP_side", 1)).setup();
		drinkButton(c.get()).performClick();
		c.pause().stop().destroy();
		idleFor(Duration.ofSeconds(1800));
	}

	@Test
	public void countPlanAndLastTimeSurviveARestartAndANewDayStartsAtZero() throws Exception {
		PlanMainActivity first = start();
		Button drink = drinkButton(first);
		goalDialog(first, "5", R.id.btn_yes);
		drink.performClick();
		first.finish();

		// a restart: the statics are lost, the application loads the prefs again
		AndroidApplication.setWaterPlan(8);
		AndroidApplication.setWaterNow(0);
		AndroidApplication.setLastTime(null);
		((AndroidApplication) RuntimeEnvironment.getApplication()).onCreate();
		PlanMainActivity again = start();
		assertEquals("1/5杯", text(again, R.id.volume));
		Button locked = drinkButton(again);
		idleFor(Duration.ofSeconds(1));
		assertFalse(locked.isClickable()); // the cooldown of the last drink goes on
		assertTrue(locked.getText().toString().endsWith("后继续饮水"));

		AndroidApplication.setSharedPreferencesLasttime("2020-01-01 08:00:00");
		PlanMainActivity nextDay = start();
		assertEquals("0/5杯", text(nextDay, R.id.volume));
		assertEquals(0, AndroidApplication.sharedPreferences.getInt("now", -1));
		idleFor(Duration.ofSeconds(1));
		assertTrue(drinkButton(nextDay).isClickable());
	}
}
