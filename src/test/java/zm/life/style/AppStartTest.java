/*
 * Launches SplashActivity through the launcher intent against the test backend that AppTestBase
 * starts, then checks what start-up leaves behind: the intent to MainActivity with its APP_side
 * extra, the Channel and DrinkTime rows in SQLite, the splash image and the number of tabs. One
 * test sets the backend's side to 0 and follows MainActivity on to PlanMainActivity. Another stops
 * the backend first and expects the database to be built anyway, followed by the error toast.
 * Every test builds fresh activities and relies on AppTestBase clearing the SQLiteHelper singleton
 * between tests.
 */
package zm.life.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zm.life.style.dao.SQLiteHelper;
import zm.life.style.ui.MainActivity;
import zm.life.style.ui.PlanMainActivity;
import zm.life.style.ui.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {

	/**
	 * Returns the first column of each row as a string, in cursor order; try-with-resources closes
	 * the cursor even if reading throws.
	 */
	private static List<String> column(SQLiteDatabase db, String sql) {
		List<String> values = new ArrayList<>();
		try (Cursor c = db.rawQuery(sql, null)) {
			while (c.moveToNext()) {
				values.add(c.getString(0));
			}
		}
		return values;
	}

	/** Starts the app as the launcher does and returns the intent that the splash opens MainActivity with. */
	private Intent launch(SplashActivity[] splash) throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// The splash goes out through a one-element array so that callers can inspect the activity
		// as well as use the returned intent.
		splash[0] = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// The splash has not started MainActivity by the end of setup, so the loop keeps running
		// the main looper; peek leaves the intent queued so that the next line can take it.
		idleUntil(() -> shadowOf(splash[0]).peekNextStartedActivity() != null);
		return shadowOf(splash[0]).getNextStartedActivity();
	}

	@Test
	public void startStoresTheChannelsShowsTheSplashAndOpensTheTabs() throws Exception {
		SplashActivity[] splash = new SplashActivity[1];
		Intent main = launch(splash);

		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// With the backend left at its default side the extra is 1; sideZeroOpensThePlanPage sets
		// 0 and expects 0 here.
		assertEquals(1, main.getIntExtra("APP_side", -1));
		SQLiteDatabase db = SQLiteHelper.getHelper(splash[0]).getWritableDatabase();
		// Ordering by channelId fixes the order in which the four stored channel names must come
		// back.
		assertEquals(List.of("生活", "健康", "饮食", "运动"), column(db, "select text from Channel order by channelId"));
		assertNotNull(((ImageView) splash[0].findViewById(R.id.splash_imageview_backgroud)).getDrawable());
		// The splash finishes itself once it has handed off to MainActivity.
		assertTrue(splash[0].isFinishing());

		MainActivity tabs = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertEquals(3, ((android.widget.TabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
	}

	@Test
	public void sideZeroOpensThePlanPage() throws Exception {
		backend.setSide(0);
		Intent main = launch(new SplashActivity[1]);

		assertEquals(0, main.getIntExtra("APP_side", -1));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertEquals(PlanMainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startWithoutBackendMakesTheDatabaseAndTakesTheNoNetworkPath() throws Exception {
		// Stopped before the splash is built, so every request from start-up fails.
		backend.stop();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		SQLiteDatabase db = SQLiteHelper.getHelper(splash).getWritableDatabase();
		assertTrue(column(db, "select name from sqlite_master where type='table'")
				.containsAll(List.of("Channel", "NewsInPart", "NewsCollection", "DrinkTime")));
		// DrinkTime is seeded even without a network: seven hours from 8 to 20 in steps of 2, in
		// id order.
		assertEquals(List.of("8", "10", "12", "14", "16", "18", "20"), column(db, "select hour from DrinkTime order by id"));

		// The splash still finishes on the failed path; the toast is read only after that.
		idleUntil(splash::isFinishing);
		assertEquals("网络访问出错!", ShadowToast.getTextOfLatestToast());
	}
}
