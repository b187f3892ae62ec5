/*
 * Opens MainActivity with APP_side 1, stores the given channels through ChannelLogic, taps the
 * second tab to show the news fragment and checks the list it fills from the backend. The tests
 * cover which channel's news is listed, the row texts, the time format, the image download that
 * replaces the loading bitmap, and the error toast when there are no channels or no backend. Waits
 * use idleUntil because the list and the images are filled from worker threads.
 */
package zm.life.style.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zm.life.style.AppTestBase;
import zm.life.style.R;
import zm.life.style.domain.Channel;
import zm.life.style.logic.ChannelLogic;
import zm.life.style.ui.MainActivity;
import zm.life.style.util.MediaHelper;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends AppTestBase {

	/** Opens the news tab of the main screen, with the given channels stored (id, name, sortFlag, parent). */
	private static ListView openNews(Object[]... channels) {
		// Channels are stored after setup but before the tab is tapped, so they are in the
		// database when the news fragment is shown.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("APP_side", 1)).setup().get();
		// Each array is {id, name, sortFlag, parentId}; the casts need Integer, String, Integer,
		// Integer in that order.
		for (Object[] c : channels) {
			Channel channel = new Channel();
			channel.setId((Integer) c[0]);
			channel.setName((String) c[1]);
			channel.setSortFlag((Integer) c[2]);
			channel.setParentId((Integer) c[3]);
			new ChannelLogic(main).add(channel);
		}
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		// Runs the fragment transaction at once so that home_listview exists before findViewById.
		main.getSupportFragmentManager().executePendingTransactions();
		return (ListView) main.findViewById(R.id.home_listview);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Reads a time given in GMT+8 and formats it in the default zone, as TimeFormatHelper does;
	 * for example, 12:00 in GMT+8 becomes 04:00 when the default zone is UTC.
	 */
	private static String date(String chinaTime) throws Exception {
		SimpleDateFormat china = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		china.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(china.parse(chinaTime));
	}

	@Test
	public void listsTheFirstSubChannelsNewsWithImages() throws Exception {
		// Channel 1 is a parent (parentId 0); 101 and 102 are its sub-channels, with sortFlag 2
		// and 1.
		ListView list = openNews(new Object[] {1, "生活", 1, 0}, new Object[] {101, "健康", 2, 1},
				new Object[] {102, "饮食", 1, 1});
		// Exactly two rows are expected for the chosen sub-channel.
		idleUntil(() -> list.getChildCount() == 2);
		View first = list.getChildAt(0);
		assertEquals("多吃蔬菜水果也能补水", text(first, R.id.textViewTitle));
		assertEquals("黄瓜、西瓜、番茄等含水量高，是日常饮水之外的好帮手。", text(first, R.id.textViewContent));
		assertEquals(date("2024-05-06 12:00"), text(first, R.id.textViewTime));
		assertEquals("阅读数: 64", text(first, R.id.textViewNumber));
		assertEquals("喝汤与喝水不能互相替代", text(list.getChildAt(1), R.id.textViewTitle));
		ImageView image = (ImageView) first.findViewById(R.id.imageViewTitle);
		// Rows start with MediaHelper's shared loading bitmap, so a different bitmap instance
		// means the download replaced it; the served image is 200 pixels wide.
		idleUntil(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != MediaHelper.getDefaultLoadingBitmap());
		assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void parentWithoutSubChannelsListsAllItsNewsNewestFirst() throws Exception {
		ListView list = openNews(new Object[] {1, "生活", 1, 0});
		// With no sub-channels the parent's own seven items are listed, and the first and last
		// titles fix their order.
		idleUntil(() -> list.getAdapter().getCount() == 7);
		assertEquals("每天一万步从哪里来", ((zm.life.style.domain.NewsInPart) list.getAdapter().getItem(0)).getTitle());
		assertEquals("运动前后如何喝水", ((zm.life.style.domain.NewsInPart) list.getAdapter().getItem(6)).getTitle());
	}

	@Test
	public void noChannelsOrNoBackendSayItAndListNothing() throws Exception {
		// With no channels stored there is nothing to request, and the same error toast is
		// expected.
		ListView list = openNews();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络访问出错!", ShadowToast.getTextOfLatestToast());

		// Clears the first toast so that the next wait only sees the toast from the run without a
		// backend.
		ShadowToast.reset();
		backend.stop();
		ListView offline = openNews(new Object[] {1, "生活", 1, 0});
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络访问出错!", ShadowToast.getTextOfLatestToast());
		// The failed load leaves the adapter empty.
		assertEquals(0, offline.getAdapter().getCount());
	}
}
