/*
 * Hosts a two-tab screen whose tabs hold DrinkFragment and WalkFragment. onCreate builds the tabs
 * only when the "APP_side" extra is 0 or missing; for any other value no layout is set. initialize
 * loads the two labels from resources, and setUpViews pairs each label with the fragment at the
 * same index in a FragmentTabHost. onResume and onPause report the screen to the analytics agent.
 */
package zm.life.style.ui;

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
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import zm.life.style.AndroidApplication;
import zm.life.style.R;
import zm.life.style.fragment.DrinkFragment;
import zm.life.style.fragment.WalkFragment;

public class NewfraActivity extends FragmentActivity {
	
	private LayoutInflater layoutInflater;
	private FragmentTabHost mTabHost;
	private String[] mTextviewArray;
	/**
	 * Static, so the id read in onCreate is held on the class rather than on each instance.
	 */
	private static String user;
	private int side; // APP启动页
	
	private ImageView startimage;
	
	private MainHandler mHandler = null;
	private static final int MSG_LOGIN_SUCCESS = 2;
	private static final int MSG_LOGIN_ERROR = 1;
	@SuppressWarnings("rawtypes")
	private Class fragmentArray[] = { DrinkFragment.class, WalkFragment.class};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		// getIntExtra falls back to 0, so a launch without the extra still builds the tabs.
		side = i.getIntExtra("APP_side", 0);
		
		if(side == 0){
			user = AndroidApplication.getUserId_2();
			mHandler = new MainHandler();

			// Must precede setContentView, as window features cannot be requested once content
			// exists.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.main_tab_layout);
			initialize();
		}
	}

	private void initialize() {
		// The order must match fragmentArray: index 0 is the drink label and index 1 the walk
		// label.
		mTextviewArray = new String[] {getStringByID(R.string.tab_main_drink),getStringByID(R.string.tab_main_walk)};
		setUpViews();
	}

	private void setUpViews() {
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// The count comes from fragmentArray, so mTextviewArray needs at least as many entries;
		// with two each, tabs 0 and 1 are drink and walk.
		int count = fragmentArray.length;
		for (int i = 0; i <count; i++) {
			// The label serves as both the tab's tag and the text of the inflated indicator view.
			TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			// Child i of the tab widget is the indicator just added, so each tab gets the selector
			// background right after it is created.
			mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.selector_tab_background);
		}
	}

	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);
		return view;
	}
	private String getStringByID(int ID){
		// Reads from the application's resources rather than from this activity's.
		return AndroidApplication.getInstance().getResources().getString(ID);
	}
	
	private class MainHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGIN_ERROR:{
				Toast.makeText(getApplicationContext(), R.string.LoginError3, Toast.LENGTH_SHORT).show();
				break;
			}
			case MSG_LOGIN_SUCCESS:{
				Toast.makeText(getApplicationContext(), R.string.LoginSuccess, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}
	}
	
	private void sendMessage(int id, Object obj) {
		Message message = mHandler.obtainMessage();
		message.what = id;
		message.obj = obj;
		mHandler.sendMessageDelayed(message, 1000);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause below so the analytics agent sees both the start and the
		// end of each visit.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);		
	}

}
