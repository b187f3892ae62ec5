/*
 * Lists the current user's saved news. initialize creates the logic objects and views, shows a
 * non-cancelable progress dialog and starts NetworkThread. That thread reads the user's
 * collections and posts the list, or an error, to LocalHandler one second later. The handler fills
 * the ListView through CollectionAdapter and dismisses the dialog; for a null list it turns the
 * dialog into a cancelable "no collections" notice. Pressing back asks for confirmation before the
 * screen closes.
 */
package zm.life.style.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zm.life.style.AndroidApplication;
import zm.life.style.R;
import zm.life.style.adapter.CollectionAdapter;
import zm.life.style.domain.Channel;
import zm.life.style.domain.NewsCollection;
import zm.life.style.domain.Pager;
import zm.life.style.logic.ChannelLogic;
import zm.life.style.logic.CollectionLogic;

public class CollectionActivity extends Activity {

	private static final String TAG = "CollectionActivity";
	CollectionAdapter adapter;
	private CollectionLogic collectionLogic;
	private ChannelLogic channelLogic;

	private static final int MSG_GET_SUCCESS = 1;
	private static final int MSG_GET_ERROR = 2;
	private static int status;
	LocalHandler handler;
	ProgressDialog pDialog;
	private int newsPage = 0;
	private String userId = null;
	/**
	 * 当前主列表的新闻列表对象
	 */
	private Pager pagerMainData = null;
	/**
	 * 主列表的频道对象
	 */
	private Channel mainChannel;
	ListView list;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection);
		Log.d(TAG, "CollectionActivity thread id is "
				+ Thread.currentThread().getId());

		initialize();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press opens the dialog; repeat events of a held key go
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			ExitDialog(CollectionActivity.this).show();
			
			// Consuming the event keeps the default back action from finishing the activity before
			// the user confirms.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@SuppressWarnings("deprecation")
	private Dialog ExitDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle("系统信息");
		builder.setMessage("确定要退出本页面吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			// Only the positive button closes the screen; the negative listener is empty, so the
			// dialog simply closes.
			CollectionActivity.this.finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return builder.create();
	}

	private void initialize() {
		collectionLogic = new CollectionLogic(this);
		channelLogic = new ChannelLogic(this);
		pagerMainData = Pager.getDefault();
		handler = new LocalHandler();
		// 获取主频道对象
		mainChannel = channelLogic.getFirstChannelForMain();
		userId = AndroidApplication.getUserId_2();
		// Must come before pDialog.show(), because setUpViews is what creates pDialog.
		setUpViews();
		pDialog.show();
		// Started after the dialog is shown, so the dialog covers the whole query.
		new NetworkThread().start();
	}

	private void setUpViews() {
		list = (ListView) findViewById(R.id.collection_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			}
		});

		pDialog = new ProgressDialog(this);
		pDialog.setTitle("提示信息");
		pDialog.setMessage("正在查询收藏信息，请稍后...");
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// While loading, back cannot dismiss the dialog; only the handler closes it or makes it
		// cancelable.
		pDialog.setCancelable(false);

	}
	/**
	 * Reuses the still-visible dialog to show the empty-result text. It is not dismissed here, but
	 * becomes cancelable, so back closes it.
	 */
	private void haveNoCollection() {

		pDialog.setMessage("用户暂未收藏任何新闻");
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setCancelable(true);
	}

	private class LocalHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Messages arriving after the activity has started finishing are dropped, so the views
			// and dialog of a closing window are not touched.
			if (isFinishing()) {
				return;
			}
			if (msg.what == MSG_GET_SUCCESS) {
				// A non-null empty list still counts as success and sets an empty adapter; only
				// null leads to haveNoCollection.
				if (msg.obj != null) {
					Toast.makeText(CollectionActivity.this, "成功获取收藏新闻列表", Toast.LENGTH_SHORT).show();
					// The cast matches the only sender of MSG_GET_SUCCESS, NetworkThread, which
					// passes the result of getNewsCollections(userId).
					List<NewsCollection> collections = (List<NewsCollection>) msg.obj;
					try {
						adapter = new CollectionAdapter(CollectionActivity.this, collections);
						CollectionActivity.this.list.setAdapter(adapter);
					} catch (Exception e) {
						Toast.makeText(CollectionActivity.this, "获取收藏新闻列表转换出错",Toast.LENGTH_SHORT).show();
						Log.e(TAG, e.toString());
					} finally {
						// The dialog is dismissed whether or not building the adapter threw.
						pDialog.dismiss();
					}
				} else {
					haveNoCollection();
				}
			} else if (msg.what == MSG_GET_ERROR) {
				pDialog.dismiss();
				Toast.makeText(CollectionActivity.this, "获取收藏新闻列表出错", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void sendMessage(int what, Object obj) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		// The one-second delay keeps the progress dialog up for at least that long, even when the
		// query returns at once.
		handler.sendMessageDelayed(msg, 1000);
	}

	private ArrayList<HashMap<String, String>> getMusicList()
	{
		ArrayList<HashMap<String, String>> list = null;
		return list;
	}
	class NetworkThread extends Thread {
		@Override
		public void run() {
			try {
				newsPage = 1;
				// 按用户查询收藏的新闻
				List<NewsCollection> list = collectionLogic.getNewsCollections(userId);
				// The result, possibly null, goes out as msg.obj; the handler decides what null
				// means.
				sendMessage(MSG_GET_SUCCESS, list);
				Log.i("HttpClient", "从服务器请求到的数据为：");
			} catch (Exception e) {
				e.printStackTrace();
				sendMessage(MSG_GET_ERROR, null);
			}
		}
	}
}
