/*
 * Entry activity that branches on the integer extra "APP_side". A value of 1 builds a three-tab
 * fragment screen and checks for a stored user id: with none it offers a dialog that can open
 * LoginActivity, and otherwise it logs in on a background thread. The login result comes back
 * through MainHandler after a one-second delay and is shown as a toast. A value of 0, which is
 * also the default when the extra is missing, forwards to PlanMainActivity without setting any
 * layout here. Any other value sets no content at all.
 */
package zm.life.style.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import zm.life.style.AndroidApplication;
import zm.life.style.R;
import zm.life.style.domain.MitiException;
import zm.life.style.fragment.HealthFragment;
import zm.life.style.fragment.HomeFragment;
import zm.life.style.fragment.SettingFragment;
import zm.life.style.http.RemoteCaller;
import zm.life.style.util.Logger;

/**
 * 主界面
 */
public class MainActivity extends FragmentActivity {
	/**
	 * Created only in the side == 1 branch, the only branch that calls Login, which is the only
	 * caller of sendMessage.
	 */
	private MainHandler mHandler = null;
	private static final int MSG_LOGIN_ERROR = 1;
	private static final int MSG_LOGIN_SUCCESS = 2;
	private ImageView startimage;
	private LayoutInflater layoutInflater;
	private FragmentTabHost mTabHost;
	private String[] mTextviewArray;
	private int side;
	/**
	 * Static, so the id fetched by the latest onCreate is shared by every instance of this
	 * activity.
	 */
	private static String user;
	/**
	 * Order sets tab order and must match mTextviewArray index for index, since setUpViews loops
	 * over this array's length.
	 */
	private Class[] fragmentArray = {HealthFragment.class, HomeFragment.class, SettingFragment.class};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 根据 APP_side 决定显示的界面
		side = getIntent().getIntExtra("APP_side", 0);
		if(side == 1){
			// 如果用户名为空，输入登陆信息。不为空，登陆
			user = AndroidApplication.getUserId_2();
			// 初始化
			mHandler = new MainHandler();
			// Must come before setContentView; Android rejects window features requested after
			// content is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.main_tab_layout);
			// An empty stored id means no one is logged in. The negative button's listener is
			// empty, so it only closes the dialog and the tabs stay usable.
			if(user.equals("")){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("系统提示")
						.setMessage("欢迎进入")
						.setPositiveButton("登录页面",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(MainActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				}).setNegativeButton("随便看看", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
			}else{
				Login(user);
			}
			// Runs in both cases above, because the dialog does not block; the tabs are built
			// underneath it.
			initialize();
		}
		else if(side == 0){
			// 跳转到 PlanMainActivity
			startActivityForResult(new Intent(MainActivity.this,PlanMainActivity.class), 1);
		}


	}

	private void initialize() {
		mTextviewArray = new String[] { getStringByID(R.string.tab_main_health),
				getStringByID(R.string.tab_main_home),
				getStringByID(R.string.tab_main_activity) };
		setUpViews();
	}

	private void setUpViews() {
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// Example: i = 0 adds HealthFragment, tagged and labeled with the tab_main_health text.
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			// getChildAt(i) is valid here because addTab has just added the i-th indicator.
			mTabHost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.selector_tab_background);
		}
	}

	private View getTabItemView(int index) {
		// Inflated with a null root, so the layout's own root view is the indicator.
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);
		return view;
	}

	private String getStringByID(int id) {
		// Reads strings through the application instance rather than this activity.
		return AndroidApplication.getInstance().getResources().getString(id);
	}

	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			// Only the two login outcomes are handled; obj is ignored and each case shows fixed
			// text.
			switch (message.what) {
				case MSG_LOGIN_SUCCESS:
					Toast.makeText(getApplicationContext(), R.string.LoginSuccess, Toast.LENGTH_SHORT)
					.show();
					break;
				case MSG_LOGIN_ERROR:
					Toast.makeText(getApplicationContext(), R.string.LoginError3, Toast.LENGTH_SHORT)
					.show();
					break;
			}
		}
	}

	/**
	 * Callable from the login thread; the message reaches MainHandler on the main thread 1000 ms
	 * later.
	 */
	private void sendMessage(int what, Object obj) {
		Message message = mHandler.obtainMessage();
		message.what = what;
		message.obj = obj;
		mHandler.sendMessageDelayed(message, 1000); // MS
	}

	/**
	 * Logs in with the stored id alone, on a worker thread; only state 1 counts as success, and
	 * any other state or exception posts MSG_LOGIN_ERROR.
	 */
	public void Login(final String user){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int state = RemoteCaller.login(user);
					if (state == 1) {
						sendMessage(MSG_LOGIN_SUCCESS, "");
					} else {
						sendMessage(MSG_LOGIN_ERROR, R.string.LoginError3);
					}
				} catch (MitiException e) {
					Logger.e(e);
					sendMessage(MSG_LOGIN_ERROR, R.string.LoginError3);
				}
			}
		}).start();
	}


}
