/*
 * Covers the code sign-in screen and the password-change screen, which share one flow: type a
 * number, ask for a code, wait for the backend to record it, then submit. A known number with the
 * right code signs in. A wrong code is refused with a toast and the screen stays open. An unknown
 * number with the right code is registered and signed in too. The static helpers come from
 * LoginActivityTest.
 */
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zm.life.style.AndroidApplication;
import zm.life.style.AppTestBase;
import zm.life.style.R;
import zm.life.style.http.RemoteCaller;

/** ForgetpassActivity and EditpasswordActivity: the same code check against the backend. */
@RunWith(RobolectricTestRunner.class)
public class ForgetpassActivityTest extends AppTestBase {

	/**
	 * Returns the code the backend recorded for the number, once idleUntil has run the main looper
	 * until the request arrived.
	 */
	private String code(Activity a, String phone, int phoneId, int button) throws InterruptedException {
		type(a, phoneId, phone);
		click(a, button);
		idleUntil(() -> backend.lastCode(phone) != null);
		return backend.lastCode(phone);
	}

	/**
	 * Consumes the next started activity, so a second call sees only later starts.
	 */
	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void codeSignsInAKnownNumberRefusesAWrongOneAndSignsUpANewOne() throws Exception {
		assertEquals(1, RemoteCaller.signUp("13900000001", "pw1"));
		ForgetpassActivity known = Robolectric.buildActivity(ForgetpassActivity.class).setup().get();
		String code = code(known, "13900000001", R.id.signin_username, R.id.signinidentify);

		// Picks a six-digit code that cannot match: if the real code is all zeros, it uses all
		// ones instead.
		type(known, R.id.signin_password, code.equals("000000") ? "111111" : "000000");
		click(known, R.id.signin_submit);
		waitForToast(known.getString(R.string.LoginError2));
		assertFalse(known.isFinishing());

		type(known, R.id.signin_password, code);
		click(known, R.id.signin_submit);
		idleUntil(known::isFinishing);
		assertEquals(known.getString(R.string.SigninSuccess), ShadowToast.getTextOfLatestToast());
		// Success sets result code 1 and stores the number as the current user.
		assertEquals(1, shadowOf(known).getResultCode());
		assertEquals("13900000001", AndroidApplication.sharedPreferences.getString("user", ""));

		ForgetpassActivity fresh = Robolectric.buildActivity(ForgetpassActivity.class).setup().get();
		String freshCode = code(fresh, "13900000002", R.id.signin_username, R.id.signinidentify);
		// The toast is reset so the wait below cannot be met by the earlier toast with the same
		// text.
		ShadowToast.reset();
		type(fresh, R.id.signin_password, freshCode.equals("000000") ? "111111" : "000000");
		click(fresh, R.id.signin_submit);
		waitForToast(known.getString(R.string.LoginError2));
		assertFalse(fresh.isFinishing());
		// After the refusal, the backend still does not know the number.
		assertEquals(0, RemoteCaller.login("13900000002"));

		type(fresh, R.id.signin_password, freshCode);
		click(fresh, R.id.signin_submit);
		idleUntil(fresh::isFinishing);
		// For a new number the screen shows LoginError1, yet it still finishes with result 1, and
		// the backend now knows the number.
		assertEquals(known.getString(R.string.LoginError1), ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(fresh).getResultCode());
		assertEquals("13900000002", AndroidApplication.getUserId_2());
		assertEquals(1, RemoteCaller.login("13900000002"));
	}

	@Test
	public void emptyFieldsAreRefusedAndTheLinksOpenTheirScreens() {
		ForgetpassActivity screen = Robolectric.buildActivity(ForgetpassActivity.class).setup().get();
		// Asking for a code with no number is refused. Submitting with a number but no code gets
		// the combined empty-fields toast.
		click(screen, R.id.signinidentify);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.signin_username, "13900000003");
		click(screen, R.id.signin_submit);
		assertEquals("手机号和验证码输入不能为空", ShadowToast.getTextOfLatestToast());

		// Offsets 5 and 10 fall inside the two links of the agreement text, which open the user
		// agreement and the privacy screen.
		assertEquals(UserproActivity.class.getName(), clickLink(screen, R.id.signin_textView_password, 5));
		assertEquals(PrivacyActivity.class.getName(), clickLink(screen, R.id.signin_textView_password, 10));
		click(screen, R.id.signin_login);
		assertEquals(LoginActivity.class.getName(), started(screen));
	}

	@Test
	public void editpasswordChecksTheCodeAndSignsUpWithTheNewPassword() throws Exception {
		assertEquals(1, RemoteCaller.signUp("13900000004", "pw4"));
		EditpasswordActivity edit = Robolectric.buildActivity(EditpasswordActivity.class).setup().get();
		click(edit, R.id.editpassword_submit);
		assertEquals("手机号和验证码输入不能为空", ShadowToast.getTextOfLatestToast());

		String code = code(edit, "13900000004", R.id.login_username, R.id.edit_identify);
		type(edit, R.id.login_password, code.equals("000000") ? "111111" : "000000");
		click(edit, R.id.editpassword_submit);
		waitForToast(edit.getString(R.string.LoginError2));

		type(edit, R.id.login_password, code);
		type(edit, R.id.password, "new4");
		click(edit, R.id.editpassword_submit);
		idleUntil(edit::isFinishing);
		assertEquals(edit.getString(R.string.SigninSuccess), ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(edit).getResultCode());
		assertEquals("13900000004", AndroidApplication.sharedPreferences.getString("user", ""));
		// After the change, the old password check returns an empty string, the same answer
		// LogoffActivityTest expects for an account that still exists.
		assertEquals("", RemoteCaller.loginPassword("13900000004", "pw4"));

		// The back button opens the account screen.
		click(edit, R.id.editpass_back);
		assertEquals(AccountActivity.class.getName(), started(edit));

		// An unknown number with the right code is signed up with the new password, shows
		// LoginError1 and starts no other screen.
		EditpasswordActivity fresh = Robolectric.buildActivity(EditpasswordActivity.class).setup().get();
		type(fresh, R.id.login_password, code(fresh, "13900000005", R.id.login_username, R.id.edit_identify));
		type(fresh, R.id.password, "new5");
		click(fresh, R.id.editpassword_submit);
		idleUntil(fresh::isFinishing);
		assertEquals(fresh.getString(R.string.LoginError1), ShadowToast.getTextOfLatestToast());
		assertEquals("", RemoteCaller.loginPassword("13900000005", "new5"));
		assertNull(shadowOf(fresh).getNextStartedActivity());
	}
}
