/*
 * Login screen where a phone number and a server-sent code are checked on the device before any
 * login call is made. The send-code button records the number and starts a thread that stores the
 * server's code. Submit compares both fields with those stored values. A match calls
 * RemoteCaller.login on a worker thread: state 1 signs in, state 0 registers the number, and other
 * states report a wrong account. All results reach the UI thread through LoginHandler as messages
 * delayed by one second. Success stores the user id and finishes with result 1, so a code must be
 * requested before submitting.
 */
package zm.life.style.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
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

public class LoginActivity extends Activity {

	// 控件的声明
	private Button button_sub;
	private EditText editText_username,editText_password;
	private UserLogic userLogic;
	/**
	 * Set on each submit click that passes the empty check; saveInfo stores inputUserId as the
	 * logged-in user.
	 */
	String inputUserId,inputPassword;
	private TextView signin;
	private TextView tvAlreadyRead,tViewforgetpass;
	private ImageView imViewWechat,imViewQQ,imViewWeibo;
	private LoginHandler mHandler = null;
	private Button identify;
	private TimeCountUtil mTimeCountUtil;
	private EditText test;
	/**
	 * Phone number from the last send-code click, set on the main thread before the request thread
	 * starts, and kept even if the request fails.
	 */
	private String number;
	private static final int MSG_LOGIN_ERROR = 1;
	private static final int MSG_LOGIN_SUCCESS = 2;
	private static final int MSG_LOGIN_WRONG = 3;
	private static final int MSG_LOGIN_SIGNUP = 4;
	private static final int MSG_SIGNUP_SUCCESS = 5;
	private static final int MSG_CODE_SUCCESS = 6;
	private static final int MSG_CODE_ERROR = 7;
	/**
	 * Written by the send-code worker thread and stays null until a request returns; checkAccount
	 * compares the typed code against it.
	 */
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 指定界面的布局文件
		setContentView(R.layout.login_page);
		// 初始化
		mHandler = new LoginHandler();
		// 按键的触发的处理
		button_sub = (Button) this.findViewById(R.id.login_submit);
		editText_username = (EditText) this.findViewById(R.id.login_username);
		signin = (TextView) this.findViewById(R.id.login_textView_otherway);
		editText_password = (EditText) this.findViewById(R.id.login_password);
		userLogic = new UserLogic(this);
		tViewforgetpass = (TextView) findViewById(R.id.login_textView_password);
		// 事件处理
		button_sub.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				inputUserId = editText_username.getText().toString();
				inputPassword = editText_password.getText().toString();
				// Either field empty shows a toast and makes no check or network call.
				if(inputUserId.length()==0 || inputPassword.length()==0){
					Toast.makeText(getApplicationContext(),"手机号和验证码输入不能为空",Toast.LENGTH_SHORT).show();
				}else {
					checkAccount(inputUserId, inputPassword);
				}
			}

		});

		identify = (Button) findViewById(R.id.identify);
		// Started only after a non-empty number passes the check, right after the request thread
		// is launched.
		mTimeCountUtil = new TimeCountUtil(identify, 60000, 1000);
		identify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				number = editText_username.getText().toString();
				if(number.length()==0) {
					Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
				}else {
					sendCode(number);
					mTimeCountUtil.start();
				}
			}
		});
		tvAlreadyRead = (TextView) findViewById(R.id.login_textView_password);
		// The view found as signin opens ForgetpassActivity with request code 1.
		signin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(LoginActivity.this,
						ForgetpassActivity.class), 1); // 标示回调
			}
		});
		toProtocol();
	}

	public void sendCode(final String number){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					code = RemoteCaller.sendCode(number);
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

	public void checkAccount(final String inputUserId, final String inputPassword) {
		// Local gate: both the number and the code must match what the send-code path stored. If
		// no code has arrived yet, code is null and equals returns false, so the error path runs.
		// Example: a code requested for number A and then a submit with number B fails here with
		// no network call.
		if (inputUserId.equals(number) && inputPassword.equals(code)) {
			new Thread(new Runnable() {
				int state;
				@Override
				public void run() {
					try {
						// Only the user id is sent, because the code was already checked above.
						state = RemoteCaller.login(inputUserId);
						if (state == 1) {
							sendMessage(MSG_LOGIN_SUCCESS, "");
						} else if (state == 0) {
							// State 0 starts registration straight from this worker thread, with
							// the stored number and an empty password. Its outcome arrives later
							// as MSG_SIGNUP_SUCCESS or MSG_LOGIN_ERROR.
							signUp(number,"");
						} else {
							sendMessage(MSG_LOGIN_WRONG, R.string.LoginError2);
						}
					} catch (MitiException e) {
						Logger.e(e);
						sendMessage(MSG_LOGIN_ERROR, R.string.LoginError3);
					}
				}
			}).start();
		} else {
			// A mismatch is still routed through the handler, so the error toast appears after the
			// same one-second delay.
			sendMessage(MSG_LOGIN_ERROR, R.string.LoginError3);
		}

	}

	/**
	 * Saves the last submitted number as the user id, returns result code 1 with the given intent,
	 * and closes the screen.
	 */
	public void saveInfo(Intent intent) {
		AndroidApplication.setUserId(inputUserId);
		AndroidApplication.setSharedPreferences(inputUserId);
		setResult(1,intent);
		finish();
	}

	public void signUp(final String inputUserId, final String inputPassword) {
		new Thread(new Runnable() {
			int state;
			@Override
			public void run() {
				try {
					state = RemoteCaller.signUp(inputUserId, inputPassword);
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

	/**
	 * tvAlreadyRead is bound to the same view as tViewforgetpass (login_textView_password), so the
	 * spans are applied to that view's text.
	 */
	private void toProtocol() {
		SpannableStringBuilder style = new SpannableStringBuilder(
				tvAlreadyRead.getText().toString());
		// 设置文字的前景色为蓝色，并添加下划线
		ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(
				Color.BLUE);
		UnderlineSpan underlineSpan = new UnderlineSpan();

		ClickableSpan clickableSpan1 = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				// 标示回调
				startActivityForResult(
						new Intent(LoginActivity.this, UserproActivity.class), 1);
			}
		};

		ClickableSpan clickableSpan2 = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				// 标示回调
				startActivityForResult(new Intent(LoginActivity.this,
						PrivacyActivity.class), 1);

			}
		};

		// Characters 5 to 8 open UserproActivity and characters 10 to 13 open PrivacyActivity
		// (ends exclusive). The text needs at least 14 characters, or setSpan throws
		// IndexOutOfBoundsException.
		style.setSpan(clickableSpan1, 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(clickableSpan2, 10, 14,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(foregroundColorSpan1, 5, 9,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new ForegroundColorSpan(Color.BLUE), 10, 14,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Needed so taps on the ClickableSpans are delivered; without it the links only change
		// color.
		tvAlreadyRead
				.setMovementMethod(LinkMovementMethod.getInstance());
		tvAlreadyRead.setText(style);
	}

	private class LoginHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			// Chooses by what only; the obj set by senders is not read, and each case shows fixed
			// text.
			switch (message.what) {
				case MSG_LOGIN_SUCCESS:
					Intent intent = new Intent();
					Toast.makeText(getApplicationContext(), R.string.LoginSuccess, Toast.LENGTH_SHORT).show();
					saveInfo(intent);
					break;
				case MSG_LOGIN_ERROR:
					Toast.makeText(getApplicationContext(), R.string.LoginError3, Toast.LENGTH_SHORT).show();
					break;
				case MSG_LOGIN_WRONG:
					Toast.makeText(getApplicationContext(), R.string.LoginError2, Toast.LENGTH_SHORT).show();
					break;
				case MSG_LOGIN_SIGNUP:
					signUp(inputUserId, inputPassword);
					break;
				case MSG_SIGNUP_SUCCESS:
					// A null intent means the caller gets result code 1 with no data; the toast
					// still shows because it uses the application context.
					saveInfo(null);
					Toast.makeText(getApplicationContext(), R.string.LoginError1, Toast.LENGTH_SHORT).show();
					break;
				case MSG_CODE_ERROR:
					Toast.makeText(getApplicationContext(),"获取验证码失败",Toast.LENGTH_SHORT).show();
					break;
			}

		}
	}

	/**
	 * Enqueues on the main-thread handler, so it is callable from worker threads; every result is
	 * delayed by 1000 ms.
	 */
	private void sendMessage(int what, Object obj) {
		Message message = mHandler.obtainMessage();
		message.what = what;
		message.obj = obj;
		mHandler.sendMessageDelayed(message, 1000); // MS

	}

	// 微信图标的监听对话框的设计
	private void showDialog1(){
		// Positive button's listener is empty, so tapping it just closes the dialog; the negative
		// button dismisses it explicitly.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.wechat);
		builder.setPositiveButton("打开", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	// 微博图标的监听对话框的设计
	private void showDialog2(){
		// Same layout as showDialog1, with the R.string.weibo message.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.weibo);
		builder.setPositiveButton("打开", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	// QQ图标的监听的对话框的设计
	private void showDialog3(){
		// Same layout as showDialog1, with the R.string.qq message.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.qq);
		builder.setPositiveButton("打开", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

}
