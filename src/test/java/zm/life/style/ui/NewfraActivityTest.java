package zm.life.style.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zm.life.style.AndroidApplication;
import zm.life.style.AppTestBase;
import zm.life.style.R;
import zm.life.style.fragment.DrinkFragment;
import zm.life.style.fragment.WalkFragment;

/** NewfraActivity (side 0 tabs) and its first tab, DrinkFragment. */
@RunWith(RobolectricTestRunner.class)
public class NewfraActivityTest extends AppTestBase {

	/**
	 * setup() takes the activity through create, start and resume, so its views and tabs exist
	 * when this returns.
	 */
	static NewfraActivity start() {
		return Robolectric.buildActivity(NewfraActivity.class, new Intent().putExtra("APP_side", 0)).setup().get();
	}

	static String text(NewfraActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity consumes the intent, so a second call names the activity started
	 * after this one.
	 */
	static String opened(NewfraActivity a, int button) {
		a.findViewById(button).performClick();
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * The dialog must offer 250 as its default; a null amount confirms that default unchanged.
	 */
	private void drink(NewfraActivity a, String amount) {
		a.findViewById(R.id.drink).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = dialog.findViewById(R.id.goal_edittext1);
		assertEquals("250", input.getText().toString());
		if (amount != null) {
			input.setText(amount);
		}
		dialog.findViewById(R.id.btn_yes1).performClick();
	}

	@Test
	public void tabsHoldTheDrinkAndWalkPages() {
		NewfraActivity a = start();
		TabHost tabs = a.findViewById(android.R.id.tabhost);
		assertEquals(2, tabs.getTabWidget().getTabCount());
		assertEquals("饮水", ((TextView) tabs.getTabWidget().getChildAt(0).findViewById(R.id.textview)).getText());
		assertEquals("步行", ((TextView) tabs.getTabWidget().getChildAt(1).findViewById(R.id.textview)).getText());
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof DrinkFragment);
		tabs.setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof WalkFragment);
	}

	@Test
	public void loggedInDrinksAreAddedShownAndRecordedForThePhone() throws Exception {
		// With this phone stored as the user, the screen shows it with the middle four digits
		// masked.
		AndroidApplication.changeSharedPreferences("13812345678");
		NewfraActivity a = start();
		assertEquals("138****5678", text(a, R.id.edit_phone));
		assertEquals(View.GONE, a.findViewById(R.id.buttonlogin).getVisibility());
		assertEquals(AccountActivity.class.getName(), opened(a, R.id.button_account));
		assertEquals("0/8ML", text(a, R.id.volume));

		// The drink button gets its listener only after work off the main thread, so clicking
		// earlier would do nothing.
		idleUntil(a.findViewById(R.id.drink)::hasOnClickListeners);
		drink(a, null);
		// 0 + 250 = 250, then 250 + 1500 = 1750; the "/8ML" part does not change with drinks.
		assertEquals("250/8ML", text(a, R.id.volume));
		assertEquals("记录成功！", ShadowToast.getTextOfLatestToast());
		drink(a, "1500");
		assertEquals("1750/8ML", text(a, R.id.volume));
		drink(a, "12345"); // five digits: not counted, the dialog stays
		assertEquals("这种饮水量，超人才能达到哦~", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("1750/8ML", text(a, R.id.volume));
		idleUntil(() -> backend.stored().size() == 2);
		assertEquals(List.of("drink 13812345678 250", "drink 13812345678 1500"), backend.stored());

		assertEquals(DrinkplanActivity.class.getName(), opened(a, R.id.buttonwaterset));
	}

	@Test
	public void offlineTheDrinkButtonWorksAndBadOrClosedEntriesChangeNothing() throws Exception {
		backend.stop();
		NewfraActivity a = start();
		idleUntil(a.findViewById(R.id.drink)::hasOnClickListeners); // with the fallback interval
		// Neither entry is counted: the volume stays 0 and the water plan stays 8.
		drink(a, "1+");
		drink(a, "12+45");
		assertEquals("0/8ML", text(a, R.id.volume));
		assertEquals(8, AndroidApplication.getWaterPlan());
		// Leaving the dialog through exit1 records no last drink time and leaves the progress
		// drawable at level 0.
		a.findViewById(R.id.drink).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.exit1).performClick();
		assertNull(AndroidApplication.getLasttime());
		assertEquals(0, ((ImageView) a.findViewById(R.id.loadingprogress)).getDrawable().getLevel());
	}

	@Test
	public void aCooldownLeftRunningEndsWithTheDrinkPage() throws Exception {
		// A last drink time of now means a cooldown is already running when the screen starts.
		AndroidApplication.setSharedPreferencesLasttime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		ActivityController<NewfraActivity> c = Robolectric.buildActivity(NewfraActivity.class,
				new Intent().putExtra("APP_side", 0)).setup();
		idleUntil(c.get().findViewById(R.id.drink)::hasOnClickListeners); // the rest of the cooldown runs
		// The remaining 1800 s of main-looper time then run after the screen is destroyed; the
		// test passes as long as nothing throws.
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1800));
	}

	@Test
	public void loggedOutShowsOnlyTheLoginButton() {
		// No user is stored here, so the phone and account button are hidden and the login button
		// opens LoginActivity.
		NewfraActivity a = start();
		assertEquals(View.GONE, a.findViewById(R.id.edit_phone).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.button_account).getVisibility());
		assertEquals(LoginActivity.class.getName(), opened(a, R.id.buttonlogin));
	}
}
