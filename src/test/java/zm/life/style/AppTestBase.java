package zm.life.style;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import zm.life.style.dao.SQLiteHelper;

/**
 * Starts the backend stand-in on the port the app's setting names, and forgets the app's static
 * state of the previous test (Robolectric gives each test a new application and data folder).
 */
public abstract class AppTestBase {
	protected BackendServer backend;

	@Before
	public void startBackend() throws Exception {
		Field helper = SQLiteHelper.class.getDeclaredField("instance");
		helper.setAccessible(true);
		helper.set(null, null);
		AndroidApplication.setUserId("");
		AndroidApplication.setUserOpenid("");
		backend = BackendServer.start(18080);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Lets worker threads run and the main looper's clock move on until done holds. */
	protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue("condition not reached", done.getAsBoolean());
	}

	/** Waits until the screen keeps (in its field code) the SMS code the stand-in sent to phone; returns it. */
	protected String codeKept(Activity screen, String phone) throws InterruptedException {
		idleUntil(() -> backend.lastCode(phone) != null
				&& backend.lastCode(phone).equals(ReflectionHelpers.getField(screen, "code")));
		return backend.lastCode(phone);
	}
}
