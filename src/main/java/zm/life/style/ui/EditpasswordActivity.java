/*
 * Verifies a phone number with an SMS code and, depending on the server's answer, either signs the
 * user in or registers the number with the typed password. The timer button requests a code
 * through RemoteCaller.sendCode and starts a 60-second countdown on itself. The submit button
 * sends the number and code to RemoteCaller.checkAccount on a worker thread. Each worker reports a
 * message code through sendMessage to LoginHandler on the main thread, one second late. State 0
 * from the check leads to signUp, and a successful check or sign-up ends in saveInfo, which stores
 * the user id and finishes with result 1.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import zm.life.style.AndroidApplication;
import zm.life.style.R;
import zm.life.style.controls.TimeCountUtil;
import zm.life.style.domain.MitiException;
import zm.life.style.http.RemoteCaller;
import zm.life.style.logic.UserLogic;
import zm.life.style.util.Logger;

public class EditpasswordActivity extends Activity {
	private LoginHandler mHandler = null;
	private TextView login;
	private TextView tvAlreadyRead;
	private ImageView imBack;
	private UserLogic userLogic;
	private EditText phone_number, phone_identify, phone_password;
	private String code;
	private Button button_timer, button_sign;
	private TimeCountUtil mTimeCountUtil;
	/**
	 * Captured when submit is pressed and read later by the handler and saveInfo, so edits made
	 * while the request runs do not change which account is saved.
	 */
	String inputUserId, inputCode, phonePassword;

	@Override
	protected void onCreate(Bundle arg0) {
		// Created before anything can post; since onCreate runs on the main thread, the handler
		// processes messages there.
		mHandler = new LoginHandler();
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.edit_password);

		phone_number = (EditText) findViewById(R.id.login_username);
		phone_identify = (EditText) findViewById(R.id.login_password);
		phone_password = (EditText) findViewById(R.id.password);
		button_timer = (Button) findViewById(R.id.edit_identify);
		imBack = (ImageView) findViewById(R.id.editpass_back);
		imBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditpasswordActivity.this,
						AccountActivity.class);
				startActivity(intent);
			}
		});
		button_sign = (Button) findViewById(R.id.editpassword_submit);
		button_sign.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				inputUserId = phone_number.getText().toString();
				inputCode = phone_identify.getText().toString();
				phonePassword = phone_password.getText().toString();
				// Only the number and the code must be non-empty; the password is sent as typed,
				// even when empty.
				if (inputUserId.length() == 0 || inputCode.length() == 0) {
					Toast.makeText(getApplicationContext(), "手机号和验证码输入不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					checkAccount(inputUserId, inputCode);
				}
			}
		});

		// 60000 ms in total with a tick every 1000 ms, that is sixty ticks before the countdown
		// ends.
		mTimeCountUtil = new TimeCountUtil(button_timer, 60000, 1000);
		button_timer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = phone_number.getText().toString();
				if (phone.length() == 0) {
					Toast.makeText(getApplicationContext(), "手机号不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					// The countdown starts at once without waiting for the request's result, so a
					// failed request still runs the full minute.
					sendCode(phone);
					mTimeCountUtil.start();
				}
			}
		});
	}

	public void sendCode(final String num) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The returned code is kept in a field; a null result counts as failure, the
					// same as an exception.
					code = RemoteCaller.sendCode(num);
					if (code != null) {
						sendMessage(MSG_CODE_SUCCESS, "");
					} else {
						sendMessage(MSG_CODE_ERROR, "");
					}
				} catch (MitiException e) {
					Logger.e(e);
					sendMessage(MSG_CODE_ERROR, "");
				}
			}
		}).start();
	}

	public void checkAccount(final String inputId,
			final String inputCode) {

		new Thread(new Runnable() {
			int state;

			public void run() {
				try {
					state = RemoteCaller.checkAccount(inputId,
							inputCode);
					// State 1 signs in, -1 reports a wrong code, and 0 means the number has no
					// account and moves on to registration; any other value is a general error.
					if (state == 1) {
						sendMessage(MSG_LOGIN_SUCCESS, "");
					} else if (state == -1) {
						// LoginHandler does not read the resource id in msg.obj; it picks its own
						// text for each case.
						sendMessage(MSG_LOGIN_WRONG, R.string.LoginError2);
					} else if (state == 0) {
						sendMessage(MSG_LOGIN_SIGNUP, R.string.LoginError1);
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

	/**
	 * Message codes for LoginHandler; 6 and 7 belong to the code request rather than the account
	 * check.
	 */
	private static final int MSG_LOGIN_ERROR = 1;
	private static final int MSG_LOGIN_SUCCESS = 2;
	private static final int MSG_LOGIN_WRONG = 3;
	private static final int MSG_LOGIN_SIGNUP = 4;
	private static final int MSG_SIGNUP_SUCCESS = 5;
	private static final int MSG_CODE_SUCCESS = 6;
	private static final int MSG_CODE_ERROR = 7;

	private class LoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG_CODE_SUCCESS:
				// Nothing is shown on success, because the countdown has already started.
				break;
			case MSG_CODE_ERROR:
				Toast.makeText(getApplicationContext(), "获取验证码失败",
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_LOGIN_SUCCESS:
				Intent intent1 = new Intent();
				Toast.makeText(getApplicationContext(), R.string.SigninSuccess,
						Toast.LENGTH_SHORT).show();
				// Finishes with an empty Intent as result data, while the sign-up path passes
				// null.
				saveInfo(intent1);
				break;
			case MSG_SIGNUP_SUCCESS:
				saveInfo(null);
				Toast.makeText(getApplicationContext(), R.string.LoginError1,
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_LOGIN_ERROR:
				Toast.makeText(getApplicationContext(), R.string.LoginError3,
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_LOGIN_SIGNUP:
				// Uses the fields captured at click time, not the current text of the inputs: the
				// new number gets the new password.
				signUp(inputUserId, phonePassword);
				break;
			case MSG_LOGIN_WRONG:
				Toast.makeText(getApplicationContext(), R.string.LoginError2,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	public void saveInfo(Intent intent) {
		AndroidApplication.setUserId(inputUserId);
		AndroidApplication.setSharedPreferences(inputUserId);
		// Result code 1 is returned in both paths, so the caller cannot tell sign-in from sign-up
		// by it.
		this.setResult(1, intent);
		this.finish();
	}

	private void sendMessage(int what, Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		// Every message waits 1000 ms before it is handled, so toasts and the finish come a second
		// after the server replies.
		mHandler.sendMessageDelayed(msg, 1000);
	}

	public void signUp(final String inputUserId, final String inputPassword) {
		new Thread(new Runnable() {
			int state;

			public void run() {
				try {

					state = RemoteCaller.signUp(inputUserId, inputPassword);
					// Only state 1 counts as registered; anything else reports the general error.
					if (state == 1) {
						sendMessage(MSG_SIGNUP_SUCCESS, "");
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
