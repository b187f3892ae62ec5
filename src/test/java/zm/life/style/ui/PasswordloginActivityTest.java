package zm.life.style.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static zm.life.style.ui.LoginActivityTest.click;
import static zm.life.style.ui.LoginActivityTest.clickLink;
import static zm.life.style.ui.LoginActivityTest.type;
import static zm.life.style.ui.LoginActivityTest.waitForToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zm.life.style.AndroidApplication;
import zm.life.style.AppTestBase;
import zm.life.style.R;
import zm.life.style.http.RemoteCaller;

/** PasswordloginActivity and FindpasswordActivity, which it opens to reset a password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordloginActivityTest extends AppTestBase {

	/**
	 * getNextStartedActivity consumes the intent, so a second call sees the next one or null.
	 */
	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * The screen is returned right after submitting; the login result comes later.
	 */
	private static PasswordloginActivity login(String phone, String password) {
		PasswordloginActivity screen = Robolectric.buildActivity(PasswordloginActivity.class).setup().get();
		type(screen, R.id.login_username, phone);
		type(screen, R.id.login_password, password);
		click(screen, R.id.login_submit);
		return screen;
	}

	/** Waits for a dialog of the screen whose custom title is title, and returns it. */
	private static AlertDialog dialog(String title) throws InterruptedException {
		// The shadow keeps the latest dialog across screens, which is why the tests reset it
		// before waiting for a new one.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
		return dialog;
	}

	@Test
	public void passwordLogsInAndFetchesTheWeChatNameOfABoundAccount() throws Exception {
		// signUp returns 1 when the account is made.
		assertEquals(1, RemoteCaller.signUp("13700000001", "pw1"));
		PasswordloginActivity plain = login("13700000001", "pw1");
		idleUntil(() -> shadowOf(plain).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), started(plain));
		// The phone is stored under "user" separately from starting MainActivity, so it needs its
		// own wait.
		idleUntil(() -> "13700000001".equals(AndroidApplication.sharedPreferences.getString("user", "")));

		assertEquals(1, RemoteCaller.signUp("13700000002", "pw2"));
		assertEquals(1, RemoteCaller.bindWX("wx-2", "13700000002", "微信二号"));
		PasswordloginActivity bound = login("13700000002", "pw2");
		// Once the screen finishes, the phone, the WeChat id and the WeChat name are all stored.
		idleUntil(bound::isFinishing);
		assertEquals("13700000002", AndroidApplication.sharedPreferences.getString("user", ""));
		assertEquals("wx-2", AndroidApplication.getwxid());
		assertEquals("微信二号", AndroidApplication.sharedPreferences.getString("wxname", ""));
		assertEquals(MainActivity.class.getName(), started(bound));
		// MainActivity is started once, not once per login step.
		assertNull(shadowOf(bound).getNextStartedActivity()); // opened once
	}

	@Test
	public void wrongPasswordUnknownPhoneAndBadLengthAreRefused() throws Exception {
		assertEquals(1, RemoteCaller.signUp("13700000003", "pw3"));
		PasswordloginActivity wrong = login("13700000003", "nope");
		// A wrong password shows the "密码错误" dialog and the LoginError2 toast, and its positive
		// button opens FindpasswordActivity while the user id stays empty.
		AlertDialog dialog = dialog("密码错误");
		assertEquals(wrong.getString(R.string.LoginError2), ShadowToast.getTextOfLatestToast());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent find = shadowOf(wrong).getNextStartedActivity();
		assertEquals(FindpasswordActivity.class.getName(), find.getComponent().getClassName());
		assertEquals("", AndroidApplication.getUserId_2());
		// started as this button starts it, without the "Activity" extra
		FindpasswordActivity reset = Robolectric.buildActivity(FindpasswordActivity.class, find).setup().get();
		// Without the "Activity" extra the title is "找回密码"; with "AccountActivity" it is "修改密码".
		assertEquals("找回密码", ((TextView) reset.findViewById(R.id.titlelogin)).getText().toString());

		ShadowAlertDialog.reset();
		PasswordloginActivity unknown = login("13700000009", "pw");
		// For an unknown phone the positive button opens LoginActivity instead, again leaving the
		// user id empty.
		dialog("账号不存在").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), started(unknown));
		assertEquals("", AndroidApplication.getUserId_2());

		// An empty phone and a 12-digit one are both refused before any request; resetting
		// ShadowToast proves the second toast is new, and nothing is started within 2 s.
		PasswordloginActivity format = login("", "pw3");
		assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		type(format, R.id.login_username, "137000000031");
		click(format, R.id.login_submit);
		assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(null, shadowOf(format).getNextStartedActivity());

		backend.stop();
		login("13700000003", "pw3");
		waitForToast(format.getString(R.string.LoginError3));
	}

	@Test
	public void findpasswordChangesThePasswordThatThenLogsIn() throws Exception {
		assertEquals(1, RemoteCaller.signUp("13700000004", "old4"));
		Intent fromAccount = new Intent().putExtra("Activity", "AccountActivity");
		FindpasswordActivity reset = Robolectric.buildActivity(FindpasswordActivity.class, fromAccount).setup().get();
		assertEquals("修改密码", ((TextView) reset.findViewById(R.id.titlelogin)).getText().toString());
		// Asking for a code with an empty phone is refused at once.
		click(reset, R.id.find_identify);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

		type(reset, R.id.login_username, "13700000004");
		click(reset, R.id.find_identify);
		String code = codeKept(reset, "13700000004");
		// Picks a six-digit code that surely differs from the one sent: 111111 when the real code
		// is 000000, otherwise 000000.
		type(reset, R.id.login_password, code.equals("000000") ? "111111" : "000000");
		type(reset, R.id.password, "new4");
		click(reset, R.id.login_submit);
		waitForToast(reset.getString(R.string.LoginError3));
		// loginPassword gives "wrong" for a bad password and "" on success, so the failed reset
		// left the old password.
		assertEquals("wrong", RemoteCaller.loginPassword("13700000004", "new4"));

		type(reset, R.id.login_password, code);
		click(reset, R.id.login_submit);
		// The right code changes the password and opens MainActivity.
		waitForToast("修改成功");
		assertEquals(MainActivity.class.getName(), started(reset));

		ShadowAlertDialog.reset();
		// The old password is now refused and the new one opens MainActivity; the refused screen
		// does not finish.
		PasswordloginActivity old = login("13700000004", "old4");
		dialog("密码错误");
		PasswordloginActivity fresh = login("13700000004", "new4");
		idleUntil(() -> shadowOf(fresh).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), started(fresh));
		assertFalse(old.isFinishing());
	}

	@Test
	public void findpasswordSignsUpAnUnknownPhoneAndTheLinksOpenIt() throws Exception {
		FindpasswordActivity reset = Robolectric.buildActivity(FindpasswordActivity.class).setup().get();
		type(reset, R.id.login_username, "13700000008");
		click(reset, R.id.find_identify);
		type(reset, R.id.login_password, codeKept(reset, "13700000008"));
		type(reset, R.id.password, "new8");
		click(reset, R.id.login_submit);
		// An unknown phone is signed up here: LoginError1, result code 1 and the phone as user id,
		// then the same "修改成功" as a change.
		waitForToast(reset.getString(R.string.LoginError1));
		assertEquals(1, shadowOf(reset).getResultCode());
		assertEquals("13700000008", AndroidApplication.getUserId_2());
		waitForToast("修改成功");
		assertEquals("", RemoteCaller.loginPassword("13700000008", "new8"));

		PasswordloginActivity screen = Robolectric.buildActivity(PasswordloginActivity.class).setup().get();
		// Both buttons open FindpasswordActivity and name this screen in the "Activity" extra.
		for (int id : new int[] { R.id.password_back, R.id.log }) {
			click(screen, id);
			Intent find = shadowOf(screen).getNextStartedActivity();
			assertEquals(FindpasswordActivity.class.getName(), find.getComponent().getClassName());
			assertEquals("PasswordloginActivity", find.getStringExtra("Activity"));
		}
		// The two links of login_textView_password open the user agreement screen and the privacy
		// policy.
		assertEquals(UserproActivity.class.getName(), clickLink(screen, R.id.login_textView_password, 5));
		assertEquals(PrivacyActivity.class.getName(), clickLink(screen, R.id.login_textView_password, 10));
	}
}
