/*
 * Tests the reminder-time list and the water-plan screen against a real local database and
 * Robolectric's alarm manager. Each switch in the list writes its row's flag in the DrinkTime
 * table and schedules or cancels a daily alarm. In these tests the alarm's notifyID is one more
 * than the row index. flags() and alarms() read back both effects after each click. The plan line
 * on the list screen is redrawn on resume after WaterSetActivity saves.
 */
package zm.life.style.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import zm.life.style.AndroidApplication;
import zm.life.style.AppTestBase;
import zm.life.style.R;
import zm.life.style.dao.SQLiteHelper;
import zm.life.style.receiver.AlarmReceiver;
import zm.life.style.util.DBManager;

/** DrinkplanActivity (reminder times) and WaterSetActivity (the plan) that it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // a phone on which the seven times fit
public class DrinkplanActivityTest extends AppTestBase {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void makeDatabase() {
		new DBManager(app).createDatabase(); // as the splash does at start
	}

	/**
	 * Switches sit inside list rows, so this works only for rows the list has laid out; the
	 * h1000dp config lets all seven be laid out.
	 */
	private static Switch row(DrinkplanActivity a, int i) {
		return ((ListView) a.findViewById(R.id.listwarningtime)).getChildAt(i).findViewById(R.id.delete);
	}

	/**
	 * Reads the flag column in id order, which matches the list order in these tests: index i is
	 * the i-th time.
	 */
	private List<String> flags() {
		List<String> flags = new ArrayList<>();
		try (Cursor c = SQLiteHelper.getHelper(app).getReadableDatabase().rawQuery("select flag from DrinkTime order by id", null)) {
			while (c.moveToNext()) {
				flags.add(c.getString(0));
			}
		}
		return flags;
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void switchesScheduleAndCancelDailyAlarmsAndThePlanLineFollowsTheSetting() {
		ActivityController<DrinkplanActivity> c = Robolectric.buildActivity(DrinkplanActivity.class).setup();
		DrinkplanActivity a = c.get();
		ListView list = a.findViewById(R.id.listwarningtime);
		// Seven times two hours apart, from 08 to 20, written with a full-width colon; all of them
		// start switched off.
		assertEquals(7, list.getChildCount());
		assertEquals("08：00", ((TextView) list.getChildAt(0).findViewById(R.id.drink_time)).getText());
		assertEquals("20：00", ((TextView) list.getChildAt(6).findViewById(R.id.drink_time)).getText());
		assertFalse(row(a, 1).isChecked());

		row(a, 1).performClick(); // 10：00 on
		row(a, 3).performClick(); // 14：00 on
		// Only the two clicked rows flip to "1", and two alarms follow.
		assertEquals(List.of("0", "1", "0", "1", "0", "0", "0"), flags());
		assertEquals(2, alarms().size());
		ScheduledAlarm ten = alarms().get(0);
		// The alarm repeats once a day, is set for the next 10:00 after now, and fires
		// AlarmReceiver with notifyID 2.
		assertEquals(AlarmManager.INTERVAL_DAY, ten.getIntervalMs());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(ten.getTriggerAtMs());
		assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		assertTrue(ten.getTriggerAtMs() > System.currentTimeMillis());
		Intent fired = shadowOf(ten.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
		assertEquals(2, fired.getIntExtra("notifyID", 0));

		// Turning 10:00 off clears its flag and removes only its alarm. The one left carries
		// notifyID 4, which belongs to the 14:00 row.
		row(a, 1).performClick(); // 10：00 off
		assertEquals(List.of("0", "0", "0", "1", "0", "0", "0"), flags());
		assertEquals(1, alarms().size());
		assertEquals(4, shadowOf(alarms().get(0).operation).getSavedIntent().getIntExtra("notifyID", 0));
		assertTrue(row(a, 3).isChecked() && !row(a, 1).isChecked());
		// A freshly built screen shows 14:00 on, so the switch state is read back from the
		// database rather than kept in the old screen.
		assertTrue(row(Robolectric.buildActivity(DrinkplanActivity.class).setup().get(), 3).isChecked());

		// Before any plan is saved, the line shows the default of 8.
		assertEquals("每日目标8ml", ((TextView) a.findViewById(R.id.text_content1)).getText());
		a.findViewById(R.id.setting).performClick();
		Intent set = shadowOf(a).getNextStartedActivity();
		assertEquals(WaterSetActivity.class.getName(), set.getComponent().getClassName());
		// Pausing and resuming the list screen around the plan screen is what makes it redraw the
		// line with the saved 2000.
		c.pause();
		WaterSetActivity w = Robolectric.buildActivity(WaterSetActivity.class, set).setup().get();
		((EditText) w.findViewById(R.id.editText)).setText("2000");
		w.findViewById(R.id.water_save).performClick();
		assertTrue(w.isFinishing());
		c.resume();
		assertEquals("每日目标2000ml", ((TextView) a.findViewById(R.id.text_content1)).getText());
	}

	@Test
	public void aRecycledRowShowsItsOwnSwitchAndLeavesTheOtherRowsAlarm() {
		DrinkplanActivity a = Robolectric.buildActivity(DrinkplanActivity.class).setup().get();
		ListView list = a.findViewById(R.id.listwarningtime);
		row(a, 1).performClick(); // 10：00 on
		View eight = list.getChildAt(0), ten = list.getChildAt(1);
		// Calling getView with another row's view mimics recycling. The switch must show the new
		// position's state, and rebinding must not toggle anything, so the flags and the single
		// alarm stay as they were.
		a.adapter.getView(0, ten, list); // the list hands 10：00's row to 08：00
		assertFalse(((Switch) ten.findViewById(R.id.delete)).isChecked());
		a.adapter.getView(1, eight, list); // and 08：00's row to 10：00
		assertTrue(((Switch) eight.findViewById(R.id.delete)).isChecked());
		assertEquals(List.of("0", "1", "0", "0", "0", "0", "0"), flags());
		assertEquals(1, alarms().size());
	}

	@Test
	public void waterSetSavesOnlyANumberAndBackCloses() {
		// Blank, non-numeric and zero inputs each close the screen but save nothing: the plan
		// stays 8 and no "plan" key is written. Only "12", last in the loop, is stored.
		for (String input : new String[] {"", "abc", "0", "12"}) {
			WaterSetActivity w = Robolectric.buildActivity(WaterSetActivity.class).setup().get();
			((EditText) w.findViewById(R.id.editText)).setText(input);
			w.findViewById(R.id.water_save).performClick();
			assertTrue(w.isFinishing());
			assertEquals(input.equals("12") ? 12 : 8, AndroidApplication.getWaterPlan());
			assertEquals(input.equals("12") ? 12 : -1, AndroidApplication.sharedPreferences.getInt("plan", -1));
		}
		// Back closes the screen without touching the plan, which is still the 12 saved above.
		WaterSetActivity back = Robolectric.buildActivity(WaterSetActivity.class).setup().get();
		back.findViewById(R.id.drinkplan_back).performClick();
		assertTrue(back.isFinishing());
		assertEquals(12, AndroidApplication.getWaterPlan());
	}
}
