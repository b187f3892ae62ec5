/*
 * Exercises AccountActivity in three set-ups: logged in by phone, signed in by WeChat only, and
 * opened with back=WX and an openid, where it asks whether to move that WeChat account to the
 * current phone. Accounts are created on the test backend by calling RemoteCaller straight from
 * the test thread. Local login state is written through AndroidApplication before the activity is
 * built, and the results are read back from the "userInfo" preferences.
 */
package zm.life.style.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zm.life.style.AndroidApplication;
import zm.life.style.AppTestBase;
import zm.life.style.R;
import zm.life.style.http.RemoteCaller;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest extends AppTestBase {
	private static final String ME = "13800000001", OTHER = "13800000002";

	private static String opened(AccountActivity a) {
		// Consumes the next started activity and returns its class name, or null when nothing was
		// started.
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	private static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE; this is the same file that the AndroidApplication setters write.
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
	}

	@Test
	public void phoneAccountShowsThePhoneOpensPasswordChangeAndLogsOut() {
		AndroidApplication.setSharedPreferences(ME);
		AndroidApplication.setSharedPreferencesWX("微信甲");
		AndroidApplication.setSharedPreferenceswxid("wx-1");
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();

		TextView phone = a.findViewById(R.id.text_phone);
		assertEquals(ME, phone.getText().toString());
		assertEquals(View.VISIBLE, phone.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.bound_phone).getVisibility());

		a.findViewById(R.id.edit_password).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(FindpasswordActivity.class.getName(), edit.getComponent().getClassName());
		// The extra tells FindpasswordActivity which screen opened it, by the name
		// "AccountActivity".
		assertEquals("AccountActivity", edit.getStringExtra("Activity"));

		a.findViewById(R.id.login_exit).performClick();
		assertEquals(MainActivity.class.getName(), opened(a));
		assertTrue(a.isFinishing());
		// Logging out writes empty strings instead of removing keys, which is why getString with a
		// null default still returns "".
		assertEquals("", AndroidApplication.getUserId_2());
		assertEquals("", prefs().getString("user", null));
		assertEquals("", prefs().getString("wxname", null));
		assertEquals("", prefs().getString("wxid", null));
		assertEquals("", AndroidApplication.getwxid());
	}

	@Test
	public void withoutPhoneItAsksForOneAndOpensPhoneBinding() {
		// Only a WeChat id is stored, with no phone, so the page asks for a phone to be bound.
		AndroidApplication.setSharedPreferenceswxid("wx-1");
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();

		assertEquals("请先绑定手机号", ((TextView) a.findViewById(R.id.text_wechat2)).getText().toString());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.text_phone).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.edit_password).getVisibility());
		a.findViewById(R.id.bound_phone).performClick();
		assertEquals(BouphoneActivity.class.getName(), opened(a));
	}

	private AccountActivity startWechatOverride(String openid) {
		// The back=WX and openid extras make the page open the account-choice dialog as soon as it
		// starts.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class)
				.putExtra("back", "WX").putExtra("openid", openid);
		return Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
	}

	@Test
	public void continuingTheWechatOverrideMovesTheWechatAccountToThisPhone() throws Exception {
		// RemoteCaller returns 1 on success; before the override OTHER owns wx-7.
		assertEquals(1, RemoteCaller.signUp(ME, "pw1"));
		assertEquals(1, RemoteCaller.signUp(OTHER, "pw2"));
		assertEquals(1, RemoteCaller.bindWX("wx-7", OTHER, "小七"));
		AndroidApplication.setSharedPreferences(ME);

		AccountActivity a = startWechatOverride("wx-7");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("账号选择", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(a::isFinishing);

		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), opened(a));
		assertEquals("小七", prefs().getString("wxname", null));
		assertEquals("wx-7", prefs().getString("wxid", null));
		assertEquals("wx-7", AndroidApplication.getwxid());
		// After the override wx-7 resolves to ME, and OTHER's password login now returns an empty
		// string.
		assertEquals(ME, RemoteCaller.checkWxBind("wx-7", "小七"));
		assertEquals("", RemoteCaller.loginPassword(OTHER, "pw2"));
	}

	@Test
	public void overrideOfAnUnknownWechatAccountFailsAndStays() throws Exception {
		RemoteCaller.signUp(ME, "pw1");
		AndroidApplication.setSharedPreferences(ME);

		// No account owns wx-unknown, so the server-side move fails.
		AccountActivity a = startWechatOverride("wx-unknown");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals(a.getString(R.string.LoginError3), ShadowToast.getTextOfLatestToast());
		// On failure the page stays open, starts nothing and stores no wxid; the "" default makes
		// an unset key and an empty one pass alike.
		assertFalse(a.isFinishing());
		assertNull(opened(a));
		assertEquals("", prefs().getString("wxid", ""));
	}
}
