/*
 * Feedback form whose input is limited by a 200-length filter. Submit reads the text and the
 * stored user id and, unless the text is empty, sends both through RemoteCaller.insertOpinion on a
 * new thread. The outcome reaches CallbackHandler one second later: on success it shows a toast
 * and closes the screen; on failure it shows an error toast.
 */
package zm.life.style.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import zm.life.style.AndroidApplication;
import zm.life.style.R;
import zm.life.style.domain.MitiException;
import zm.life.style.http.RemoteCaller;
import zm.life.style.logic.UserLogic;
import zm.life.style.util.Logger;

public class CallbackActivity extends Activity {

	private Button callback_sub;

	private EditText callback_edit;

	private UserLogic userLogic;
	String text;
	String user;
	private CallbackHandler mHandler = null;
	/**
	 * Message codes shared by the worker thread and CallbackHandler.
	 */
	private static final int MSG_INSERTOPINION_SUCCESS = 0;
	private static final int MSG_INSERTOPINION_ERROR = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callback);

		callback_sub = (Button) findViewById(R.id.callback_submit);
		callback_edit = (EditText) findViewById(R.id.callback_edittext);
		// Created on the main thread in onCreate, so results are handled there; it must exist
		// before any submit, because sendMessage uses it.
		this.mHandler = new CallbackHandler();
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);// 隐藏软键盘
		imm.hideSoftInputFromWindow(callback_edit.getWindowToken(), 0);

		userLogic = new UserLogic(this);

		callback_edit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点击 Edit组件，点击事件,使之有点击效果
				callback_edit.setFocusable(true);
				callback_edit.setFocusableInTouchMode(true);
				return false;
			}
		});

		callback_edit
				.setFilters(new InputFilter[] { new MyLengthFilter(200, this) });

		callback_sub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				text = callback_edit.getText().toString();
				user = AndroidApplication.getUserId_2();
				// Only a zero-length text is rejected; whitespace-only text is sent, and the user
				// id is passed on even if it is null.
				if (text.length() == 0) {
					Toast.makeText(CallbackActivity.this.getApplicationContext(), "你有东西没填哦！",
							Toast.LENGTH_SHORT).show();
				} else {
					insertOpinion(user, text);
				}

			}

		});

	}

	public void insertOpinion(final String user, final String text) {

		new Thread(new Runnable() {
			int state = 0;

			@Override
			public void run() {
				try {
					// A return of 1 counts as success; any other value, like a MitiException,
					// leads to the same error message.
					state = RemoteCaller.insertOpinion(user, text);
					if (state == 1) {
						sendMessage(MSG_INSERTOPINION_SUCCESS, "");
					} else {
						// The resource id in obj is not read by the handler, which uses
						// R.string.InsertOpinionError directly.
						sendMessage(MSG_INSERTOPINION_ERROR,
								R.string.InsertOpinionError);
					}
				} catch (MitiException e) {
					Logger.e(e);
					sendMessage(MSG_INSERTOPINION_ERROR,
							R.string.InsertOpinionError);
				}
			}
		}).start();
	}

	private class CallbackHandler extends Handler {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INSERTOPINION_SUCCESS:
				Toast.makeText(CallbackActivity.this.getApplicationContext(),
						R.string.InsertOpinionSuccess, Toast.LENGTH_SHORT)
						.show();
				// The screen closes only on success; after an error it stays open so the text can
				// be sent again.
				finish();
				break;
			case MSG_INSERTOPINION_ERROR:
				Toast.makeText(CallbackActivity.this.getApplicationContext(),
						R.string.InsertOpinionError, Toast.LENGTH_SHORT).show();
				break;
			}

		}

	};

	private void sendMessage(int what, Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		// Every result is delivered one second late, and each tap on submit starts its own thread,
		// which posts its own result.
		mHandler.sendMessageDelayed(msg, 1000);
	}

}
