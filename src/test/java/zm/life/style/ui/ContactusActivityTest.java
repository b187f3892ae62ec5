/*
 * Starts the contact screen and checks that it sets exactly one content view and stays open.
 */
package zm.life.style.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zm.life.style.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class ContactusActivityTest extends AppTestBase {

	@Test
	public void opensItsPage() {
		ContactusActivity screen = Robolectric.buildActivity(ContactusActivity.class).setup().get();
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
		// One child under android.R.id.content means the layout was inflated once.
		assertEquals(1, content.getChildCount());
		assertFalse(screen.isFinishing());
	}
}
