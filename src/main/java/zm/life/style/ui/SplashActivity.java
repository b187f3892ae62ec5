/*
 * Startup screen that prepares local data and then opens MainActivity. It makes sure the local
 * database exists, records the network status, and runs a chain of background loads, each
 * reporting to SplashHandler on the main thread one second later: app side, then the channel list
 * saved into local storage, then the splash ad address, then the ad image, shown for two seconds
 * before MainActivity opens with the side as "APP_side". Every failure goes to one error case,
 * which shows a message and opens MainActivity unless this is the first run, then closes the
 * splash. If the database cannot be created, the splash closes at once.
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
import android.widget.ImageView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import zm.life.style.AndroidApplication;
import zm.life.style.R;
import zm.life.style.domain.Channel;
import zm.life.style.domain.Enums;
import zm.life.style.domain.MitiException;
import zm.life.style.http.RemoteCaller;
import zm.life.style.logic.ChannelLogic;
import zm.life.style.util.DBManager;
import zm.life.style.util.DeviceInfoHelper;
import zm.life.style.util.Logger;
import zm.life.style.util.SharedPreferencesHelper;
import zm.life.style.util.ToastHelper;

public class SplashActivity extends Activity {

	private SharedPreferencesHelper spHelper;
	private DeviceInfoHelper dvDeviceInfoHelper;

	private SplashHandler mHandler = null;
	private ImageView img;

	private int app_side;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		AndroidApplication.getInstance().addActivity(this);
		AndroidApplication.isStop = false;
		initialize();
	}

	private void initialize() {
		mHandler = new SplashHandler();
		spHelper = new SharedPreferencesHelper(this);
		dvDeviceInfoHelper = new DeviceInfoHelper();

		if (createDatabaseIfNewInstall()) {
			// 記錄網絡連接狀態
			AndroidApplication.setNetStatus(dvDeviceInfoHelper.getNetStatus());
			loadSide();
		} else {
			ToastHelper.showToast(ToastHelper.getStringFromResources(R.string.DBCreateError), Toast.LENGTH_SHORT);
			finish();
		}

	}

	/**
	 * Returns false only when DBManager construction or createDatabase throws; the catch logs it
	 * and shows the error toast.
	 */
	private boolean createDatabaseIfNewInstall() {
		boolean success = false;
		try {
			DBManager db = new DBManager(this);
			db.createDatabase();
			success = true;
		} catch (Exception e) {
			Logger.e(e);
			e.printStackTrace();
			ToastHelper.showToast(ToastHelper.getStringFromResources(R.string.DBCreateError), Toast.LENGTH_SHORT);
		}

		return success;
	}

	private class SplashHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOADAPPSIDE_FINISH:
				// Kept in a field because both later launches of MainActivity pass it as the
				// "APP_side" extra.
				app_side = (Integer) msg.obj;
				upgradeColumnData();
				break;
			case MSG_UPGRADECOLUMN_ERROR:
				// The error text of the step that failed, where it sent one.
				String error = msg.obj instanceof String && !"".equals(msg.obj) ? (String) msg.obj : "无网络连接";
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
				// The default "true" applies when the key was never stored, so on a first run an
				// error just closes the splash without opening MainActivity.
				String isFirstRunning = spHelper.getPreferenceValue(
						Enums.PreferenceKeys.Sys_isFirstRunning.toString(),
						"true");
				if (!"true".equals(isFirstRunning)) {
					// 进入主页面
					Intent mIntent = new Intent(SplashActivity.this,
							MainActivity.class);
					mIntent.putExtra("APP_side", app_side);
					startActivity(mIntent);
				}
				finish();

				break;
			case MSG_UPGRADECOLUMN_FINISH: // 栏目升级完成,马上加载广告接口地址
				loadAdUrl();
				break;
			case MSG_LOADSPLASHURL_FINISH: {
				String adPic = (String) msg.obj;
				showAd(adPic);
				break;
			}
			}
		}

	}
	
	/**
	 * The finish codes chain the startup steps in order; MSG_UPGRADECOLUMN_ERROR is shared by
	 * every step's failure.
	 */
	private static final int MSG_LOADAPPSIDE_FINISH = 4;
	private static final int MSG_LOADSPLASHURL_FINISH = 3;
	private static final int MSG_UPGRADECOLUMN_ERROR = 1;
	private static final int MSG_UPGRADECOLUMN_FINISH = 2;
	/**
	 * Built as a field initializer, so it is bound to the main thread's looper and can set the
	 * image from the download thread's message.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				System.out.println("111");
				Bitmap bp = (Bitmap) msg.obj;
				img.setImageBitmap(bp);
			}
		}
	};

	/**
	 * img is looked up on the main thread before the worker starts; the worker downloads, posts
	 * the bitmap to handle, then waits two seconds so the ad stays visible.
	 */
	private void showAd(final String url) {
		img = (ImageView) findViewById(R.id.splash_imageview_backgroud);
		new Thread() {
			public void run() {
				Bitmap bitmap;
				try {
					bitmap = getURLimage(url);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = bitmap;
					System.out.println("000");
					handle.sendMessage(msg);
					// An interrupt ends the wait early, but MainActivity is still opened below.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Unless the user has left meanwhile; the splash then closes behind MainActivity.
				if (!isFinishing()) {
					Intent mIntent = new Intent(SplashActivity.this, MainActivity.class);
					mIntent.putExtra("APP_side", app_side);
					startActivity(mIntent);
					finish();
				}
			}
		}.start();
	}

	/**
	 * Blocking download with a 6-second connect timeout, so it must run off the main thread.
	 * Returns null when the connection or read fails, or when the data cannot be decoded as an
	 * image.
	 */
	public Bitmap getURLimage(String url) {
		Bitmap bmp = null;
		HttpURLConnection conn = null;
		try {
			URL myurl = new URL(url);
			conn = (HttpURLConnection) myurl.openConnection();
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.connect();
			InputStream is = conn.getInputStream();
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

	private void sendMessage(int flag, Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = flag;
		msg.obj = obj;
		// Every step result is handled one second after it is sent, which adds to how long the
		// splash stays up.
		mHandler.sendMessageDelayed(msg, 1000);
	}

	// 栏目升级
	private void upgradeColumnData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Channel> channelList;
				try {
					channelList = RemoteCaller.getChannelList();
				} catch (MitiException e) {
					Logger.e(e);
					sendMessage(MSG_UPGRADECOLUMN_ERROR, "网络访问出错!");
					return;
				}
				// A null list is reported with its own text, distinct from a network failure.
				if (channelList == null) {
					sendMessage(MSG_UPGRADECOLUMN_ERROR, "获取新闻栏目出错!");
					return;
				}
				try {
					ChannelLogic logic = new ChannelLogic(SplashActivity.this);
					for (Channel channel : channelList) {
						logic.add(channel);
					}
					// The parent channel is found by the name from resources; its children are
					// deleted and reloaded from the server. If it is not found, the exception
					// below sends an error with no text, so the handler shows its default message.
					Channel parentChannel = logic.get(ToastHelper.getStringFromResources(R.string.main_slidemenu_parentchannelname));
					logic.deleteByParentId(parentChannel.getId());
					List<Channel> subList = RemoteCaller.getChannelListByParentId(parentChannel.getId());
					for (Channel subchannel : subList) {
						logic.add(subchannel);
					}
					sendMessage(MSG_UPGRADECOLUMN_FINISH, "");
				} catch (Exception e) {
					Logger.e(e);
					sendMessage(MSG_UPGRADECOLUMN_ERROR, null);
				}
			}
		}).start();
	}

	private void loadAdUrl() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String adUrl = "";
				try {
					adUrl = RemoteCaller.getSplashUrl();
				} catch (MitiException e) {
					Logger.e(e);
					sendMessage(MSG_UPGRADECOLUMN_ERROR, "网络访问出错!");
					return;
				}
				// An empty text also falls back to the handler's default message.
				if (adUrl == null) {
					sendMessage(MSG_UPGRADECOLUMN_ERROR, "");
					return;
				}
				try {
					sendMessage(MSG_LOADSPLASHURL_FINISH, adUrl);
				} catch (Exception e) {
					Logger.e(e);
					sendMessage(MSG_UPGRADECOLUMN_ERROR, null);
				}
			}
		}).start();
	}

	// 加载分支版面
	private void loadSide() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int side = -1;
				try {
					side = RemoteCaller.getAppSide();
				} catch (MitiException e) {
					Logger.e(e);
					sendMessage(MSG_UPGRADECOLUMN_ERROR, "网络访问出错!");
					return;
				}
				// Only side values of 1 or less move on; larger values go to the error case.
				if (side > 1) {
					sendMessage(MSG_UPGRADECOLUMN_ERROR, "");
					return;
				}
				try {
					sendMessage(MSG_LOADAPPSIDE_FINISH, side);
				} catch (Exception e) {
					Logger.e(e);
					sendMessage(MSG_UPGRADECOLUMN_ERROR, null);
				}
			}
		}).start();
	}

}
