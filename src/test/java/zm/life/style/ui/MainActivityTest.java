/*
 * Tests the main tab screen; each test starts it with the APP_side extra set to 1. With no stored
 * user it shows a welcome prompt: confirming opens login, and the other button just closes it.
 * With a stored user it logs in on start and reports the result by toast. Tab clicks swap the
 * fragment in realtabcontent.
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
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zm.life.style.AndroidApplication;
import zm.life.style.AppTestBase;
import zm.life.style.R;
import zm.life.style.fragment.HealthFragment;
import zm.life.style.fragment.HomeFragment;
import zm.life.style.fragment.SettingFragment;
import zm.life.style.http.RemoteCaller;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("APP_side", 1)).setup().get();
	}

	/**
	 * The fragment currently in the tab content area, or null if none is attached.
	 */
	private static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	@Test
	public void tabsSwitchBetweenTheirFragmentsAndTheLoginPromptOpensLogin() throws Exception {
		MainActivity main = start();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		assertTrue(shown(main) instanceof HealthFragment);
		Class<?>[] expected = {HomeFragment.class, SettingFragment.class, HealthFragment.class};
		// Tabs are clicked in the order 1, 2, 0, so each check expects a different fragment from
		// the one before, ending back on HealthFragment.
		int[] order = {1, 2, 0};
		for (int i = 0; i < 3; i++) {
			tabs.getTabWidget().getChildTabViewAt(order[i]).performClick();
			// Tab switches commit fragment transactions later, so they are run now, before
			// checking.
			main.getSupportFragmentManager().executePendingTransactions();
			assertTrue(expected[i].isInstance(shown(main)));
			assertTrue(shown(main).isVisible());
		}

		// The welcome prompt appeared at start because no user is stored; confirming it opens
		// LoginActivity.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("欢迎进入", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lookAroundClosesThePrompt() throws Exception {
		MainActivity main = start();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prompt.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void storedUserLogsInOrIsRefused() throws Exception {
		RemoteCaller.signUp("13800000001", "pw1");
		AndroidApplication.changeSharedPreferences("13800000001");
		start();
		// A stored user means no prompt at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

		// Reset so the next wait sees only the toast from the second start.
		ShadowToast.reset();
		AndroidApplication.changeSharedPreferences("13800000002");
		start();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// A stored number the backend does not know gets the failure toast.
		assertEquals("操作失败，请检查输入或网络后重试", ShadowToast.getTextOfLatestToast());
	}
}
