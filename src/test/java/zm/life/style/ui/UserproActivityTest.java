package zm.life.style.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zm.life.style.AppTestBase;
import zm.life.style.R;

/** The two agreement pages: the user agreement and the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class UserproActivityTest extends AppTestBase {

	private static void assertShows(Class<? extends Activity> page, int webViewId, String asset, String heading)
			throws Exception {
		Activity screen = Robolectric.buildActivity(page).setup().get();
		String url = shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadedUrl();
		assertEquals("file:///android_asset/" + asset, url);
		try (InputStream in = screen.getAssets().open(asset)) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h2>" + heading + "</h2>"));
		}
	}

	@Test
	public void agreementPagesLoadTheirAssetFiles() throws Exception {
		assertShows(UserproActivity.class, R.id.userproname, "userpro.html", "用户协议");
		assertShows(PrivacyActivity.class, R.id.privacyname, "privacy.html", "隐私政策");
	}
}
