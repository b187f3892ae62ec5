/*
 * Adapter that shows saved NewsCollection entries in collection_item rows with title, created date
 * and abstract. The picture and article URL fields in each row are blanked rather than shown.
 */
package zm.life.style.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zm.life.style.R;
import zm.life.style.domain.NewsCollection;
import zm.life.style.util.SyncImageLoader;

public class CollectionAdapter extends BaseAdapter {
	private ArrayList<NewsCollection> data;// 实体类数组
	private Activity activity;
	private LayoutInflater inflater = null;
	private SyncImageLoader syncImageLoader;// 异步加载图片类
	private Context mContext;
	private Bitmap defaultLoadingBitmap;


	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

		public void onImageLoad(int position, Bitmap bitmap, ImageView imageView) {
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	};

	public CollectionAdapter(Activity a, List<NewsCollection> l) {
		activity = a;
		// The cast requires an ArrayList; any other List type throws ClassCastException here, and
		// the caller's list is kept rather than copied.
		data = (ArrayList<NewsCollection>) l;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}


	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}


	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			// Inflating with a null parent means layout parameters from the item layout's root are
			// not applied.
			vi = inflater.inflate(R.layout.collection_item, null);
		}
		TextView title = (TextView) vi.findViewById(R.id.title);
		TextView ctime = (TextView) vi.findViewById(R.id.ctime);
		TextView description = (TextView) vi.findViewById(R.id.description);
		TextView picUrl = (TextView) vi.findViewById(R.id.picUrl);
		TextView arUrl = (TextView) vi.findViewById(R.id.url);
		NewsCollection collection = data.get(position);
		title.setText(collection.getTitle());
		ctime.setText(collection.getCreateDate());
		description.setText(collection.getAbstractString());
		// Both URL fields are set empty so recycled rows never show values left from an earlier
		// entry.
		arUrl.setText(null);
		picUrl.setText(null);

		return vi;
	}
}
