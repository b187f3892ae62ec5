package zm.life.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zm.life.style.dao.SQLiteHelper;
import zm.life.style.ui.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startWithoutBackendMakesTheDatabaseAndTakesTheNoNetworkPath() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		SQLiteDatabase db = SQLiteHelper.getHelper(splash).getWritableDatabase();
		List<String> tables = new ArrayList<>();
		try (Cursor c = db.rawQuery("select name from sqlite_master where type='table'", null)) {
			while (c.moveToNext()) {
				tables.add(c.getString(0));
			}
		}
		assertTrue(tables.toString(), tables.containsAll(List.of("Channel", "NewsInPart", "NewsCollection", "DrinkTime")));
		try (Cursor c = db.rawQuery("select count(*) from DrinkTime", null)) {
			c.moveToFirst();
			assertTrue(c.getInt(0) > 0);
		}

		for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		assertTrue(splash.isFinishing());
		assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
	}
}
