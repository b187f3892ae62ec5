/*
 * Deletes the signed-in account after the user confirms. The logoff button reads the stored user
 * id, a worker thread asks RemoteCaller to delete it, and the outcome comes back as a message to
 * LogoffHandler on the UI thread. On success, three stored preference values are cleared,
 * MainActivity is started and this screen closes; on failure only a toast is shown. The back image
 * and the cancel button just close the screen.
 */
package zm.life.style.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import zm.life.style.AndroidApplication;
import zm.life.style.R;
import zm.life.style.domain.MitiException;
import zm.life.style.http.RemoteCaller;
import zm.life.style.util.Logger;

public class LogoffActivity extends Activity{
	
	private ImageView imBack;
	private String userPhone;
	private Button logoff;
	private Button cancel;
	
	private static final int DELETE_SUCCESS = 1;
	private static final int DELETE_ERROR = 2;
	private LogoffHandler mHandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.logoff);
		// Created on the UI thread, so the worker thread's messages are handled there.
		mHandler = new LogoffHandler();
		
		imBack = (ImageView)findViewById(R.id.logoff_back);
		imBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		logoff = (Button)findViewById(R.id.btnlogoff);
		cancel = (Button)findViewById(R.id.btncancel);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		logoff.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				logoffUser();
			}
		});
	}
	
	public void logoffUser(){
		// Read at click time, so it reflects whichever id is stored then.
		userPhone = AndroidApplication.getUserId_2();
		deleteRemoteUser(userPhone);
		
	}
	
	public void deleteRemoteUser(String phone){
		final String user = phone;
		new Thread(new Runnable() {
			int state;

			@Override
			public void run() {
				try { 
					state = RemoteCaller.deleteRemoteUser(user);
					// Only a state of 1 counts as success; other values and exceptions both post
					// DELETE_ERROR.
					if (state == 1) {
						sendMessage(DELETE_SUCCESS, "");
					} else{
						sendMessage(DELETE_ERROR, R.string.LoginError3);
					}
				} catch (MitiException e) {
					Logger.e(e);
					sendMessage(DELETE_ERROR, R.string.LoginError3);
				}
			}
		}).start();
	}
	private void sendMessage(int id, Object obj) {
		Message message = mHandler.obtainMessage();
		message.what = id;
		message.obj = obj;
		// A delay of 0 posts at once, and the handler does not read the payload.
		mHandler.sendMessageDelayed(message, 0);
	}
	
	private class LogoffHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELETE_ERROR:
			{
				Toast.makeText(getApplicationContext(), "注销失败", Toast.LENGTH_SHORT).show();
				break;
			}
			case DELETE_SUCCESS:
			{
				// The three saved values are overwritten with empty strings before MainActivity
				// opens, so the clearing is done even though this screen finishes right after.
				AndroidApplication.setSharedPreferences("");
				AndroidApplication.setSharedPreferencesWX("");
				AndroidApplication.setSharedPreferenceswxid("");
				// 回到MainActivity
				Intent intent = new Intent(LogoffActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			}
			default:
				break;
			}
		}
	}
}
