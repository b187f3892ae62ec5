/*
 * Adapter that binds a list of NewsInPart items to rows of a ListView, showing title, abstract,
 * date, read count and an optional image. Images come from SyncImageLoader: a cached bitmap is
 * shown at once, otherwise a placeholder is shown and a load is queued. The scroll listener locks
 * the loader while the list is being dragged or flung and, when it comes to rest, limits loading
 * to the visible rows and unlocks it. A theme setting decides whether images are fetched at all.
 * Adding and removing a collection entry run on background threads through CollectionLogic, both
 * reading the shared collection field.
 */
package zm.life.style.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zm.life.style.AndroidApplication;
import zm.life.style.R;
import zm.life.style.dao.SQLiteHelper;
import zm.life.style.domain.NewsCollection;
import zm.life.style.domain.NewsInPart;
import zm.life.style.logic.CollectionLogic;
import zm.life.style.logic.NewsInPartLogic;
import zm.life.style.util.MediaHelper;
import zm.life.style.util.SyncImageLoader;
import zm.life.style.util.ThemeHelper;

/**
 * 新闻列表的适配器
 */
public class ChannelNewsListAdapter extends BaseAdapter {
	private List<NewsInPart> newsList;
	private ArrayList<NewsCollection> newscollection;
	private ListView mListView;
	private LayoutInflater mInflater;
	private CollectionLogic collectionLogic;
	private NewsInPart collection;

	private Context mContext;
	private SyncImageLoader syncImageLoader;
	private static SQLiteDatabase sda;
	private SQLiteHelper sqlHelper;
	/**
	 * Captured when the adapter is built; checkCollectionState uses this value, while the
	 * background collection methods re-read it first.
	 */
	private String userId = null;
	private NewsInPartLogic newsInPartLogic;
	private Bitmap defaultLoadingBitmap;
	private int layout;

	public ChannelNewsListAdapter(Context context, ListView listView) {
		mContext = context;
		newsList = new ArrayList<NewsInPart>();
		mInflater = LayoutInflater.from(mContext);
		collectionLogic = new CollectionLogic(mContext);
		userId = AndroidApplication.getUserId_2();
		defaultLoadingBitmap = MediaHelper.getDefaultLoadingBitmap();
		mListView = listView;
		syncImageLoader = new SyncImageLoader(mContext);
		// Replaces any scroll listener already set on the list, since this adapter needs scroll
		// state to drive image loading.
		this.mListView.setOnScrollListener(onScrollListener);
		layout = R.layout.news_sublist_form_item_for_news;
	}

	public ChannelNewsListAdapter(Context context, ListView listView, int layout) {
		mContext = context;
		newsList = new ArrayList<NewsInPart>();
		mInflater = LayoutInflater.from(mContext);
		collectionLogic = new CollectionLogic(mContext);
		userId = AndroidApplication.getUserId_2();
		defaultLoadingBitmap = MediaHelper.getDefaultLoadingBitmap();
		mListView = listView;
		syncImageLoader = new SyncImageLoader(mContext);
		this.mListView.setOnScrollListener(onScrollListener);
		this.layout = layout;
	}

	public void setItems(List<NewsInPart> items) {
		// Keeps the caller's list itself as the backing store, so later deletes and adds here
		// change that list too.
		newsList = items;
		syncImageLoader.restore();
	}

	public void deleteAllItems() {
		// Clears the current backing list in place, which after setItems is the caller's list.
		newsList.clear();
	}

	public void delete(int position) {
		newsList.remove(position);
	}

	public void addItems(List<NewsInPart> items) {
		newsList.addAll(items);
	}

	public void addItems(int location, List<NewsInPart> items) {
		newsList.addAll(0, items);
	}

	public void clearCache() {
		syncImageLoader.clearCacheBitmap();
	}

	public int getCount() {
		return newsList.size();
	}

	public NewsInPart getItem(int position) {
		return newsList.get(position);
	}

	public long getItemId(int position) {
		// Row ids are positions, so an id no longer names the same item after rows are inserted or
		// removed.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are reused as is, so every field below is reset for the new item.
			convertView = mInflater.inflate(layout, parent, false);
		}

		// A position past the list end returns the row unbound instead of throwing from get.
		if (position >= newsList.size()) {
			return convertView;
		}
		NewsInPart news = newsList.get(position);

		TextView newsTitleTextview = (TextView) convertView.findViewById(R.id.textViewTitle);
		TextView newsAbstractTextview = (TextView) convertView.findViewById(R.id.textViewContent);
		TextView newsTimeTextview = (TextView) convertView.findViewById(R.id.textViewTime);
		TextView newsNumTextview = (TextView) convertView.findViewById(R.id.textViewNumber);
		ImageView newsImageview = (ImageView) convertView.findViewById(R.id.imageViewTitle);

		if (news == null) {
			return null;
		}

		String title = news.getTitle();
		// A null field shows empty, so a recycled row keeps no text of the item it showed before.
		newsTitleTextview.setText(title);

		String abs = news.getAbstractString();
		newsAbstractTextview.setText(abs);

		String ct = news.getCreateDate();
		newsTimeTextview.setText(ct);
		int readc = news.getReadCount();
		// -1 marks an unknown read count. The label is then empty.
		newsNumTextview.setText(readc != -1 ? "阅读数: " + readc : "");


		// With photos enabled, images are fetched; with them disabled, rows that have an image URL
		// show only the placeholder and nothing is downloaded.
		if (ThemeHelper.getPhotoState(mContext)) {
			String imageUrl = news.getImageHref();
			if (imageUrl == null) {
				// The placeholder is set before hiding so a recycled row keeps no bitmap of its
				// previous item.
				newsImageview.setImageBitmap(defaultLoadingBitmap);
				newsImageview.setVisibility(View.GONE);
			} else {
				newsImageview.setVisibility(View.VISIBLE);
				Bitmap cache = syncImageLoader.getCacheBitmap(imageUrl);
				if (cache == null) {
					newsImageview.setImageBitmap(defaultLoadingBitmap);
					// The placeholder shows until the loader reports back through
					// imageLoadListener, which sets the bitmap on this row's ImageView.
					syncImageLoader.loadImage(position, imageUrl, imageLoadListener, newsImageview);
				} else {
					newsImageview.setImageBitmap(cache);
				}
			}
		} else {
			if (news.getImageHref() == null) {
				newsImageview.setVisibility(View.GONE);

			} else {
				newsImageview.setImageBitmap(defaultLoadingBitmap);
				newsImageview.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

		public void onImageLoad(int position, Bitmap bitmap, ImageView imageView) {
			// A failed load yields null, and the placeholder is then kept.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	};
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Dragging and flinging both lock the loader so no images load mid-scroll; only the
			// idle state starts loading again, for the rows then visible.
			switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					syncImageLoader.lock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					loadImage();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					syncImageLoader.lock();
					break;
				default:
					break;
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * 添加收藏
	 */
	private void addCollection() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Timestamp format is "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date(System.currentTimeMillis()));
				userId = AndroidApplication.getUserId_2();
				// Reads the collection field when the thread runs, not when it was started, so a
				// change to that field in between is what gets saved.
				collectionLogic.add(collection, time, userId);
			}
		}).start();

	}

	/**
	 * 删除
	 */
	private void deleteCollection() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				userId = AndroidApplication.getUserId_2();
				// Deletes by title and channel id, so every stored entry matching both is
				// affected.
				collectionLogic.DeleteByName(collection.getTitle(), collection.getChannelId());
			}
		}).start();

	}

	/**
	 * 验证该新闻是否被收藏
	 */
	public boolean checkCollectionState(NewsInPart news) {
		String newsTitle = news.getTitle();
		// Checks by title for the user id captured at construction.
		return collectionLogic.isCollection(userId, newsTitle);

	}

	public void loadImage() {
		int start = mListView.getFirstVisiblePosition();
		int end = mListView.getLastVisiblePosition();
		if (end >= getCount()) {
			// Clamps the visible range to real items: with rows 5 to 14 visible but only 12 items,
			// end becomes 11 before the loader limit is set.
			end = getCount() - 1;
		}
		syncImageLoader.setLoadLimit(start, end);
		syncImageLoader.unlock();
	}

}
