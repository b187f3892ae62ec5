/*
 * Tests the code-login screen and holds static helpers that ForgetpassActivityTest imports: type
 * into a field, click a view, click a link inside a text, and wait for a toast. Asking for a code
 * disables the code button behind a countdown label until it runs out. A right code logs in a
 * known number or registers a new one and finishes with result 1. A wrong code keeps the screen
 * open and the user empty.
 */
package zm.life.style.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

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
public class LoginActivityTest extends AppTestBase {

	/** Clicks the ClickableSpan at start in a TextView and returns the class name of the screen it opens. */
	static String clickLink(Activity activity, int textView, int start) {
		// getSpans(start, start + 1) finds the span covering that one character; if none does,
		// indexing [0] throws. The started screen is taken off the shadow's queue.
		TextView tv = activity.findViewById(textView);
		((Spanned) tv.getText()).getSpans(start, start + 1, ClickableSpan.class)[0].onClick(tv);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Asks for a code on the screen's button and waits until the stand-in has sent it. */
	String askCode(Activity a, String phone, int phoneId, int button) throws InterruptedException {
		type(a, phoneId, phone);
		click(a, button);
		String code = codeKept(a, phone);
		// Runs two seconds of simulated main-looper time after the code is known, so main-thread
		// work posted in that window runs before the caller goes on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return code;
	}

	static void waitForToast(String text) throws InterruptedException {
		// Compares with equals on the expected text, so a null latest toast just keeps the wait
		// going.
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void codeLogsInAKnownNumberAndSignsUpANewOne() throws Exception {
		assertEquals(1, RemoteCaller.signUp("13800000001", "pw1"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Button identify = login.findViewById(R.id.identify);

		String code = askCode(login, "13800000001", R.id.login_username, R.id.identify);
		// Right after a request, the button is disabled and its label counts down.
		assertFalse(identify.isEnabled());
		assertTrue(identify.getText().toString().endsWith("秒后重发"));
		type(login, R.id.login_password, code);
		click(login, R.id.login_submit);
		idleUntil(login::isFinishing);
		assertEquals(1, shadowOf(login).getResultCode());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13800000001", AndroidApplication.getUserId_2());
		assertEquals("13800000001", AndroidApplication.sharedPreferences.getString("user", ""));

		// Sixty seconds of simulated time ends the countdown: the button is enabled again and
		// shows its original label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(identify.isEnabled());
		assertEquals("获取验证码", identify.getText().toString());

		LoginActivity signUp = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A number that was never signed up gets LoginError1 but still finishes with result 1 and
		// is registered.
		type(signUp, R.id.login_password, askCode(signUp, "13800000002", R.id.login_username, R.id.identify));
		click(signUp, R.id.login_submit);
		idleUntil(signUp::isFinishing);
		assertEquals(1, shadowOf(signUp).getResultCode());
		assertEquals(login.getString(R.string.LoginError1), ShadowToast.getTextOfLatestToast());
		assertEquals("13800000002", AndroidApplication.sharedPreferences.getString("user", ""));
		assertEquals(1, RemoteCaller.login("13800000002"));
	}

	@Test
	public void emptyFieldsAndWrongCodeAreRefused() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// An empty number is refused, and the button stays enabled because no countdown starts.
		click(login, R.id.identify);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(((Button) login.findViewById(R.id.identify)).isEnabled());
		click(login, R.id.login_submit);
		assertEquals("手机号和验证码输入不能为空", ShadowToast.getTextOfLatestToast());

		String code = askCode(login, "13800000003", R.id.login_username, R.id.identify);
		// On this screen a wrong code yields LoginError3. No user is stored, and the number stays
		// unregistered.
		type(login, R.id.login_password, code.equals("000000") ? "111111" : "000000");
		click(login, R.id.login_submit);
		waitForToast(login.getString(R.string.LoginError3));
		assertFalse(login.isFinishing());
		assertEquals("", AndroidApplication.getUserId_2());
		assertEquals(0, RemoteCaller.login("13800000003"));
	}

	@Test
	public void linksOpenTheAgreementsAndTheOtherWay() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(UserproActivity.class.getName(), clickLink(login, R.id.login_textView_password, 5));
		assertEquals(PrivacyActivity.class.getName(), clickLink(login, R.id.login_textView_password, 10));
		// The other-way link opens ForgetpassActivity; the null that follows shows it started
		// nothing else.
		click(login, R.id.login_textView_otherway);
		assertEquals(ForgetpassActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
