/*
 * Checks the collection screen, which lists the stored user's collected news from the local
 * database, and the paging query behind it. collect() writes a row through CollectionLogic for a
 * given user. Each test first builds the database and its rows, then sets the user, and only then
 * starts the screen. The screen loads while a progress dialog is shown and reports by toast or by
 * the dialog's message.
 */
package zm.life.style.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zm.life.style.AndroidApplication;
import zm.life.style.AppTestBase;
import zm.life.style.R;
import zm.life.style.domain.NewsCollection;
import zm.life.style.domain.NewsInPart;
import zm.life.style.domain.Pager;
import zm.life.style.logic.CollectionLogic;
import zm.life.style.util.DBManager;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest extends AppTestBase {

	/**
	 * The id comes from the title's hash, so distinct titles here give distinct ids. Every row is
	 * in channel 101 and gets the same collect time, which leaves the create date as the only
	 * thing that orders the list.
	 */
	private static void collect(String user, String title, String date) {
		NewsInPart news = new NewsInPart();
		news.setNewsId(title.hashCode() + "");
		news.setChannelId(101);
		news.setTitle(title);
		news.setAbstractString(title + "的摘要");
		news.setCreateDate(date);
		new CollectionLogic(RuntimeEnvironment.getApplication()).add(news, "2024-05-07 10:00:00", user);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheUsersCollectedNewsNewestFirst() throws Exception {
		new DBManager(RuntimeEnvironment.getApplication()).createDatabase();
		collect("13800000001", "起床后的第一杯水", "2024-05-03 07:40");
		collect("13800000001", "每天喝多少水才合适", "2024-05-06 08:30");
		collect("13800000002", "运动前后如何喝水", "2024-05-02 17:30");
		AndroidApplication.changeSharedPreferences("13800000001");
		CollectionActivity screen = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.collection_list);
		// Three rows exist but only two belong to this user, so a count of two shows that the list
		// is filtered by user.
		idleUntil(() -> list.getChildCount() == 2);
		assertEquals("成功获取收藏新闻列表", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		View first = list.getChildAt(0);
		// The later create date comes first, so the row added second is on top.
		assertEquals("每天喝多少水才合适", text(first, R.id.title));
		assertEquals("2024-05-06 08:30", text(first, R.id.ctime));
		assertEquals("每天喝多少水才合适的摘要", text(first, R.id.description));
		assertEquals("起床后的第一杯水", text(list.getChildAt(1), R.id.title));
	}

	@Test
	public void noCollectionSaysSoAndBackAsksBeforeClosing() throws Exception {
		new DBManager(RuntimeEnvironment.getApplication()).createDatabase();
		// The only row belongs to another user, so the stored user has none.
		collect("13800000002", "运动前后如何喝水", "2024-05-02 17:30");
		AndroidApplication.changeSharedPreferences("13800000001");
		CollectionActivity screen = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog stays open and its message is replaced with the no-collection text;
		// the test waits for that message.
		idleUntil(() -> "用户暂未收藏任何新闻".equals(shadowOf(progress).getMessage().toString()));
		progress.onBackPressed(); // back closes the message
		assertFalse(progress.isShowing());

		// Cancel is tried before confirm so that the screen is still alive for the second round.
		// Each back press must be consumed and must show the same exit question.
		for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
			assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("确定要退出本页面吗?", shadowOf(ask).getMessage().toString());
			ask.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(button == DialogInterface.BUTTON_POSITIVE, screen.isFinishing());
		}
	}

	@Test
	public void aFailedQueryClosesTheProgressAndSaysSo() throws Exception {
		AndroidApplication.changeSharedPreferences("13800000001"); // no NewsCollection table yet
		Robolectric.buildActivity(CollectionActivity.class).setup();
		// Without createDatabase the query fails. The progress dialog must still close, and an
		// error toast follows.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("获取收藏新闻列表出错", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPageByStartIndexHoldsTheRowsFromThatIndex() {
		new DBManager(RuntimeEnvironment.getApplication()).createDatabase();
		for (int day = 1; day <= 3; day++) {
			collect("13800000001", "第" + day + "篇", "2024-05-0" + day + " 08:00");
		}
		// With the null argument and the default pager, all three rows of channel 101 come back,
		// newest create date first, so the third one is at index 0.
		List<NewsCollection> page = new CollectionLogic(RuntimeEnvironment.getApplication())
				.getNewsCollectionsByStartIndex(101, null, Pager.getDefault());
		assertEquals(3, page.size());
		assertEquals("第3篇", page.get(0).getTitle());
	}
}
