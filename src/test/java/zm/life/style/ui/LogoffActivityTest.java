/*
 * Tests the account-deletion screen against the backend and the stored user data. A confirmed
 * deletion removes only this user's account, blanks the stored user and wx fields, and opens the
 * main screen. A refused one shows a toast and keeps everything as it was.
 */
package zm.life.style.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zm.life.style.AndroidApplication;
import zm.life.style.AppTestBase;
import zm.life.style.R;
import zm.life.style.http.RemoteCaller;

@RunWith(RobolectricTestRunner.class)
public class LogoffActivityTest extends AppTestBase {
	private static final String ME = "13700000001", OTHER = "13700000002";

	@Test
	public void logoffDeletesTheAccountClearsTheUserAndOpensMain() throws Exception {
		// Two accounts, one bound to a wx id, so the test can show that only ME is removed.
		RemoteCaller.signUp(ME, "pw1");
		RemoteCaller.signUp(OTHER, "pw2");
		RemoteCaller.bindWX("wx-9", ME, "小九");
		AndroidApplication.setSharedPreferences(ME);
		AndroidApplication.setSharedPreferencesWX("小九");
		AndroidApplication.setSharedPreferenceswxid("wx-9");
		LogoffActivity a = Robolectric.buildActivity(LogoffActivity.class).setup().get();

		a.findViewById(R.id.btnlogoff).performClick();
		idleUntil(a::isFinishing);

		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", AndroidApplication.getUserId_2());
		// The keys hold empty strings rather than being absent, since an absent key would return
		// the null default.
		assertEquals("", a.getSharedPreferences("userInfo", 0).getString("user", null));
		assertEquals("", a.getSharedPreferences("userInfo", 0).getString("wxid", null));
		assertEquals("", a.getSharedPreferences("userInfo", 0).getString("wxname", null));
		assertEquals("", AndroidApplication.getwxid());
		// The backend answers "none" for the deleted number and an empty string for the other,
		// untouched one.
		assertEquals("none", RemoteCaller.loginPassword(ME, "pw1"));
		assertEquals("", RemoteCaller.loginPassword(OTHER, "pw2"));
	}

	@Test
	public void aRefusalSaysSoAndCancelAndBackClose() throws Exception {
		// ME is stored here but never signed up, so the backend refuses the deletion.
		AndroidApplication.setSharedPreferences(ME);
		LogoffActivity a = Robolectric.buildActivity(LogoffActivity.class).setup().get();

		a.findViewById(R.id.btnlogoff).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("注销失败", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(ME, AndroidApplication.getUserId_2());

		// Cancel and the back arrow both just finish the screen.
		a.findViewById(R.id.btncancel).performClick();
		assertTrue(a.isFinishing());
		LogoffActivity b = Robolectric.buildActivity(LogoffActivity.class).setup().get();
		b.findViewById(R.id.logoff_back).performClick();
		assertTrue(b.isFinishing());
	}
}
