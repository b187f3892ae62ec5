/*
 * Drives the feedback screen through Robolectric against the test backend. submit() stores a user,
 * builds the screen, types the text and presses submit. Each test then checks the toast, whether
 * the screen finished and what the backend holds. Entries reach the backend as "opinion", the user
 * and the text, in submit order.
 */
package zm.life.style.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zm.life.style.AndroidApplication;
import zm.life.style.AppTestBase;
import zm.life.style.R;

@RunWith(RobolectricTestRunner.class)
public class CallbackActivityTest extends AppTestBase {

	/**
	 * Returns the screen right after the click. The send finishes later, so callers wait on
	 * isFinishing or a toast before they assert on the backend.
	 */
	private static CallbackActivity submit(String user, String text) {
		AndroidApplication.changeSharedPreferences(user);
		CallbackActivity screen = Robolectric.buildActivity(CallbackActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.callback_edittext)).setText(text);
		screen.findViewById(R.id.callback_submit).performClick();
		return screen;
	}

	@Test
	public void feedbackIsStoredForTheUserAndTheScreenCloses() throws Exception {
		CallbackActivity first = submit("13800000001", "提醒很准时");
		idleUntil(first::isFinishing);
		assertEquals("提交成功，感谢您的反馈！", ShadowToast.getTextOfLatestToast());
		CallbackActivity second = submit("13800000002", "希望增加夜间模式");
		idleUntil(second::isFinishing);
		assertEquals(List.of("opinion 13800000001 提醒很准时", "opinion 13800000002 希望增加夜间模式"), backend.stored());
	}

	@Test
	public void emptyTextIsRefusedAndLongTextIsCut() throws Exception {
		CallbackActivity screen = submit("13800000001", "");
		assertEquals("你有东西没填哦！", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		EditText edit = (EditText) screen.findViewById(R.id.callback_edittext);
		// 199 characters plus a two-character append: the cap keeps only the first of the two,
		// giving exactly 200, and a limit toast is shown.
		edit.setText("水".repeat(199));
		edit.append("喝了");
		assertEquals("水".repeat(199) + "喝", edit.getText().toString());
		assertEquals("最多输入200个字", ShadowToast.getTextOfLatestToast());
		edit.setText("水".repeat(199));
		// A surrogate pair needs two slots but only one is left, so it is dropped whole rather
		// than split, and the length stays 199.
		edit.append("\uD83D\uDCA7");
		assertEquals(199, edit.length());
		// Setting 250 characters at once is cut to the first 200, which is exactly what reaches
		// the backend below.
		edit.setText("长".repeat(250));
		assertEquals(200, edit.length());
		screen.findViewById(R.id.callback_submit).performClick();
		idleUntil(screen::isFinishing);
		assertEquals(List.of("opinion 13800000001 " + "长".repeat(200)), backend.stored());
	}

	@Test
	public void backendDownSaysSoAndKeepsTheScreen() throws Exception {
		// With the backend stopped the send fails. The test waits for the failure toast rather
		// than a finish, because the screen must stay open.
		backend.stop();
		CallbackActivity screen = submit("13800000001", "提醒很准时");
		idleUntil(() -> "提交失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!screen.isFinishing());
	}
}
