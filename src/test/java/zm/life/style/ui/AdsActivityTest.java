/*
 * Opens AdsActivity with a splash image URL, either the backend's own URL from
 * RemoteCaller.getSplashUrl or a path that serves nothing. The tests wait for the image to load
 * and for the timed switch to MainActivity. They also check that finishing early starts nothing,
 * and that a missing image still leads on to the main screen.
 */
package zm.life.style.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zm.life.style.AppTestBase;
import zm.life.style.R;
import zm.life.style.http.RemoteCaller;

@RunWith(RobolectricTestRunner.class)
public class AdsActivityTest extends AppTestBase {

	private static AdsActivity show(String url) {
		return Robolectric.buildActivity(AdsActivity.class, new Intent().putExtra("Splash_Url", url)).setup().get();
	}

	@Test
	public void showsTheAdImageThenOpensTheMainScreen() throws Exception {
		AdsActivity ads = show(RemoteCaller.getSplashUrl());
		ImageView image = (ImageView) ads.findViewById(R.id.splash_imageview_backgroud);
		idleUntil(() -> image.getDrawable() != null);
		// The served splash image is 720 pixels wide.
		assertEquals(720, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		idleUntil(() -> shadowOf(ads).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(ads).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ads.isFinishing());
	}

	@Test
	public void leavingDuringTheAdOpensNothing() throws Exception {
		AdsActivity ads = show(RemoteCaller.getSplashUrl());
		// Finishing during the ad must keep the later switch from starting anything.
		ads.finish();
		// Three real seconds let worker threads finish; the idle then delivers anything they
		// posted to the main thread.
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(ads).getNextStartedActivity());
	}

	@Test
	public void imageMissingStillOpensTheMainScreen() throws Exception {
		AdsActivity ads = show("http://localhost:18080/images/none.png");
		idleUntil(() -> shadowOf(ads).peekNextStartedActivity() != null);
		// A failed download leaves a BitmapDrawable with a null bitmap, yet the main screen still
		// opens.
		assertNull(((BitmapDrawable) ((ImageView) ads.findViewById(R.id.splash_imageview_backgroud)).getDrawable()).getBitmap());
		assertNotNull(shadowOf(ads).getNextStartedActivity());
	}
}
