/*
 * Covers binding a phone to an account signed in by WeChat. BouphoneActivity checks the typed
 * number with the backend and then refuses it, asks whether to take over an account without a
 * WeChat binding, or opens PhoidentifyActivity with the number. PhoidentifyActivity asks the
 * backend for an SMS code on its own, and the test reads that code back with backend.lastCode. It
 * binds once the six boxes hold the right code and refuses a wrong code or an already registered
 * phone. type enters the code one digit per box and asserts that focus moves to the next box after
 * each digit.
 */
package zm.life.style.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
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

/** BouphoneActivity and PhoidentifyActivity: binding a phone to an account signed in by WeChat. */
@RunWith(RobolectricTestRunner.class)
public class BouphoneActivityTest extends AppTestBase {
	/**
	 * PHONE has no account, TAKEN gets one (bound to WeChat in one test, only signed up in
	 * another), and LOOSE gets an account without WeChat.
	 */
	private static final String PHONE = "13900000001", TAKEN = "13900000002", LOOSE = "13900000003";
	/**
	 * The boxes in focus order; type indexes them by digit position, so it takes at most six
	 * digits.
	 */
	private static final int[] BOXES = { R.id.identify0, R.id.identify1, R.id.identify2, R.id.identify3,
			R.id.identify4, R.id.identify5 };

	private static void wechatUser(String openid, String nickname) throws Exception {
		// Registers the openid on the backend, where 1 means success, and stores it locally as the
		// signed-in WeChat id.
		assertEquals(1, RemoteCaller.saveOpenid(openid, nickname));
		AndroidApplication.setSharedPreferenceswxid(openid);
	}

	/** Types a number, presses 获取验证码 and waits for a toast or a started screen. */
	private static Intent check(BouphoneActivity a, String number) throws Exception {
		// Clears old toasts so the wait cannot end at once. Dialogs are not cleared, so once one
		// has shown later waits end immediately; the dialog case is therefore checked last.
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.edit_bouphone)).setText(number);
		a.findViewById(R.id.get_identify).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(a).peekNextStartedActivity() != null
				|| ShadowAlertDialog.getLatestAlertDialog() != null);
		// Returns null when the check ended in a toast or a dialog instead of a new screen.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void aFreePhoneOpensTheCodeScreenWithIt() throws Exception {
		wechatUser("wx-9", "阿九");
		BouphoneActivity a = Robolectric.buildActivity(BouphoneActivity.class).setup().get();

		Intent next = check(a, PHONE);
		assertEquals(PhoidentifyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PHONE, next.getStringExtra("phone"));
	}

	@Test
	public void boundPhonesAndWrongLengthsAreHandled() throws Exception {
		wechatUser("wx-9", "阿九");
		RemoteCaller.signUp(TAKEN, "pw");
		RemoteCaller.bindWX("wx-8", TAKEN, "阿八");
		RemoteCaller.signUp(LOOSE, "pw");
		BouphoneActivity a = Robolectric.buildActivity(BouphoneActivity.class).setup().get();

		// Ten digits, twelve digits and an empty field all get the wrong-number toast without
		// starting anything.
		for (String wrong : new String[] { "1390000000", "139000000012", "" }) {
			assertNull(check(a, wrong));
			assertEquals("手机号错误", ShadowToast.getTextOfLatestToast());
		}

		assertNull(check(a, TAKEN));
		assertEquals("手机号已绑定", ShadowToast.getTextOfLatestToast());

		assertNull(check(a, LOOSE));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("账号选择", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PhoidentifyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(LOOSE, next.getStringExtra("phone"));
		// After the takeover, LOOSE's old password login returns "none".
		assertEquals("none", RemoteCaller.loginPassword(LOOSE, "pw"));
	}

	private static PhoidentifyActivity startCodeScreen(String phone) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoidentifyActivity.class).putExtra("phone", phone);
		return Robolectric.buildActivity(PhoidentifyActivity.class, intent).setup().get();
	}

	/** Taps the first box and types the digits one by one, as the keyboard would. */
	private static void type(Activity p, String digits) {
		// Only the first box is focused here; each digit typed must move focus on, and that is
		// asserted before the next digit is typed.
		p.findViewById(BOXES[0]).requestFocus();
		for (int i = 0; i < digits.length(); i++) {
			EditText box = p.findViewById(BOXES[i]);
			assertTrue("box " + i + " has the focus", box.isFocused());
			box.setText(digits.substring(i, i + 1));
		}
	}

	@Test
	public void theRightCodeBindsThePhoneAndOpensTheAccount() throws Exception {
		wechatUser("wx-9", "阿九");
		PhoidentifyActivity p = startCodeScreen(PHONE);
		assertEquals(PHONE, ((TextView) p.findViewById(R.id.idphone)).getText().toString());
		Button resend = p.findViewById(R.id.phone_identify);
		// The code screen requests a code as soon as it opens, and the resend button stays
		// disabled while its countdown text runs.
		idleUntil(() -> backend.lastCode(PHONE) != null);
		assertFalse(resend.isEnabled());
		assertTrue(resend.getText().toString().endsWith("秒后重发"));

		String code = backend.lastCode(PHONE);
		// Builds a code that cannot match: a code such as "012345" gets "111111", and any code not
		// starting with 0 gets "000000".
		type(p, code.startsWith("0") ? "111111" : "000000");
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// Empties every box; type then focuses the first box again.
		for (int id : BOXES) {
			((EditText) p.findViewById(id)).setText("");
		}
		type(p, code); // the last box gains the focus a second time
		idleUntil(() -> shadowOf(p).peekNextStartedActivity() != null);

		assertEquals(AccountActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		// Waits half a second and drains the looper, so a second bind or start would show up; null
		// proves it happened once.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(p).getNextStartedActivity()); // bound and opened once
		assertTrue(p.isFinishing());
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(p.getString(R.string.LoginSuccess), ShadowToast.getTextOfLatestToast());
		assertEquals(PHONE, AndroidApplication.getUserId_2());
		assertEquals(PHONE, RemoteCaller.checkWxBind("wx-9", "阿九"));
		// Moving the main looper's clock on by 60 seconds ends the countdown and enables resend
		// again.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
		assertTrue(resend.isEnabled());
	}

	@Test
	public void aWrongCodeOrATakenPhoneIsRefused() throws Exception {
		wechatUser("wx-9", "阿九");
		RemoteCaller.signUp(TAKEN, "pw");
		// TAKEN already has an account, so the right code is refused too: with LoginError2, while
		// a wrong code gets LoginError3.
		PhoidentifyActivity p = startCodeScreen(TAKEN);
		idleUntil(() -> backend.lastCode(TAKEN) != null);
		String code = backend.lastCode(TAKEN);

		type(p, code.startsWith("0") ? "111111" : "000000");
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(p.getString(R.string.LoginError3), ShadowToast.getTextOfLatestToast());

		for (int id : BOXES) {
			((EditText) p.findViewById(id)).setText("");
		}
		// Clears the wrong-code toast so that the wait below sees only the toast from the right
		// code.
		ShadowToast.reset();
		type(p, code);
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(p.getString(R.string.LoginError2), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(p).getNextStartedActivity());
		// The refusal stores no local user id.
		assertEquals("", AndroidApplication.getUserId_2());
	}
}
