/*
 * Shows the news list of the main channel. onCreateView sets up the list and adapter and then
 * calls loadNews, which looks up the channel and fetches page 1 with 10 items on a new thread. The
 * result or the failure comes back as a message to HomeHandler on the main thread, which fills the
 * adapter or shows a toast.
 */
package zm.life.style.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import zm.life.style.R;
import zm.life.style.adapter.ChannelNewsListAdapter;
import zm.life.style.domain.Channel;
import zm.life.style.domain.MitiException;
import zm.life.style.domain.NewsInPart;
import zm.life.style.domain.NewsQueryConditions;
import zm.life.style.http.RemoteCaller;
import zm.life.style.logic.ChannelLogic;
import zm.life.style.util.Logger;

/**
 * 资讯：主栏目的新闻列表
 */
public class HomeFragment extends Fragment {
	private static final int MSG_LOADNEWS_FINISH = 1;
	private static final int MSG_LOADNEWS_ERROR = 2;
	private HomeHandler mHandler = null;
	private ListView listView;
	private ChannelNewsListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.home, null);
		// Must exist before loadNews runs, because the worker thread sends its messages through
		// it. Created here, on the main thread, it uses that thread's looper.
		mHandler = new HomeHandler();
		listView = (ListView) rootView.findViewById(R.id.home_listview);
		adapter = new ChannelNewsListAdapter(getActivity(), listView);
		listView.setAdapter(adapter);
		loadNews();
		return rootView;
	}

	private void loadNews() {
		// The database lookup runs on the calling thread, before the worker starts. A null
		// channel, meaning the channels were never stored, is reported by the worker as a load
		// error.
		final Channel channel = new ChannelLogic(getActivity()).getFirstChannelForMain();
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NewsInPart> newsList;
				if (channel == null) {
					sendMessage(MSG_LOADNEWS_ERROR, null);
					return;
				}
				try {
					NewsQueryConditions nqc = new NewsQueryConditions();
					nqc.setPage(1);
					nqc.setChannelId(channel.getId());
					nqc.setCount(10);
					newsList = RemoteCaller.getNews(nqc);
				} catch (MitiException e) {
					Logger.e(e);
					sendMessage(MSG_LOADNEWS_ERROR, null);
					return;
				}
				sendMessage(MSG_LOADNEWS_FINISH, newsList);
			}
		}).start();
	}

	private class HomeHandler extends Handler {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOADNEWS_FINISH:
				// A null list leaves the adapter's current items in place.
				if (msg.obj != null) {
					adapter.setItems((List<NewsInPart>) msg.obj);
					adapter.notifyDataSetChanged();
				}
				break;
			case MSG_LOADNEWS_ERROR:
				// The fragment may be detached by the time the reply arrives; getActivity is then
				// null and there is no context for a toast.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网络访问出错!", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	/**
	 * Can be called from any thread, since the handler delivers the message on the main thread.
	 */
	private void sendMessage(int what, Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}
}
