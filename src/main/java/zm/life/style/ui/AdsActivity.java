/*
 * Shows a full-screen splash image downloaded from the "Splash_Url" intent extra, then opens
 * MainActivity. A background thread downloads and decodes the bitmap with getURLimage and posts it
 * to the handler with what 0. It then sleeps two seconds and moves on unless the activity is
 * already finishing.
 */
package zm.life.style.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import zm.life.style.R;
import zm.life.style.logic.UserLogic;

public class AdsActivity extends Activity {

	private ImageView img;

	private EditText callback_edit;

	private Button callback_sub;

	private UserLogic userLogic;

	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 收到消息后，改变这个组件。是一个主线程
			if (msg.what == 0) {
				System.out.println("111");
				// msg.obj is null when the download or decode failed, and that null is passed to
				// the ImageView as is.
				Bitmap bt = (Bitmap) msg.obj;
				img.setImageBitmap(bt);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ads);
		img = (ImageView) findViewById(R.id.splash_imageview_backgroud);
		new Thread() {
			public void run() {
				try {
					Intent intent = getIntent();
					String urlbg = intent.getStringExtra("Splash_Url");
					// If the extra is missing, new URL(null) throws inside getURLimage, which
					// catches it and returns null, so the thread still goes on to the delay and
					// navigation.
					Bitmap img_bg = getURLimage(urlbg);
					// 发送消息到handler更新界面
					Message msg = new Message();
					msg.what = 0;
					msg.obj = img_bg;
					System.out.println("000");
					handle.sendMessage(msg);
					// The two seconds start once the message is sent, so download time adds to how
					// long the splash stays up.
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Unless the user has left meanwhile; the ad then closes behind MainActivity.
				if (!isFinishing()) {
					Intent in = new Intent(AdsActivity.this, MainActivity.class);
					startActivity(in);
					finish();
				}
			};
		}.start();

	}

	/**
	 * Performs blocking network I/O, so it must run off the main thread; any exception is caught
	 * and printed, and the method then returns null.
	 */
	public Bitmap getURLimage(String url) {
		Bitmap bmp = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(6000); // 设置超时时间为6秒
			conn.setDoInput(true);
			conn.setUseCaches(false); // 不缓存
			conn.connect();
			InputStream is = conn.getInputStream();// 获得图片的数据流
			bmp = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// also closes the stream when reading or decoding threw
			if (conn != null) conn.disconnect();
		}
		return bmp;
	}

}
