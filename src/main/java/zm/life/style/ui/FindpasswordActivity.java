/*
 * Resets an account password through a phone code check. The send button reads the phone field
 * into number, starts the countdown helper, and asks RemoteCaller for a code on a worker thread,
 * keeping the result in code. The confirm button compares the typed code with that result, and
 * then runs a remote account check and a password change in turn. When the server reports no
 * account, it runs a sign-up and then a second change attempt. Each worker thread reports back
 * through sendMessage, and LoginHandler on the UI thread picks the next step, with number, code,
 * inputUserId and inputPassword shared as fields between the steps.
 */
package zm.life.style.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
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

public class FindpasswordActivity extends Activity {

	private TimeCountUtil mTimeCountUtil;

	/**
	 * Message codes that sendMessage posts and LoginHandler switches on; several reuse login
	 * wording for the password reset steps.
	 */
	private static final int MSG_LOGIN_ERROR = 1;
	private static final int MSG_LOGIN_SUCCESS = 2;
	private static final int MSG_LOGIN_WRONG = 3;
	private static final int MSG_LOGIN_SIGNUP = 4;
	private static final int MSG_SIGNUP_SUCCESS = 5;
	private static final int MSG_CODE_SUCCESS = 6;
	private static final int MSG_CODE_ERROR = 7;
	private static final int MSG_FIND_SUCCESS = 8;

	private LoginHandler mHandler = null;

	private TextView title;
	private EditText phone_number; // 输入手机号
	private EditText phone_password;
	private EditText identify_code; // 输入验证码
	private TextView tvAlreadyRead; // 同意协议
	private Button button_timer; // 计时
	private Button identify; // 发送验证码
	private Button button_yes; // 确认登陆
	private TextView login; // 登陆

	private UserLogic userLogic;

	/**
	 * These three fields, together with number and code, carry values between the click listeners,
	 * the worker threads and the handler.
	 */
	String inputUserId;
	String inputPassword;
	String inputCode;
	private String code;
	private String number;
	private ImageView imBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Built before anything can post and on the UI thread, so its messages are handled there.
		mHandler = new LoginHandler();
		super.onCreate(savedInstanceState); 
		Intent i = getIntent();
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.find_password);

		title = (TextView)findViewById(R.id.titlelogin);
		String whereFrom = i.getStringExtra("Activity");
		// The title text changes only when the caller put "AccountActivity" under the "Activity"
		// extra; otherwise the layout's own title stays.
		if("AccountActivity".equals(whereFrom)){
			title.setText("修改密码");
		}
		phone_number = (EditText) findViewById(R.id.login_username);
		identify_code = (EditText) findViewById(R.id.login_password);

		login = (TextView) findViewById(R.id.signin_login);
		button_timer = (Button) findViewById(R.id.signinidentify);

		identify = (Button) findViewById(R.id.find_identify);
		// Wraps the send button with 60000 and 1000; it is started only after a non-empty number
		// passes the check below.
		mTimeCountUtil = new TimeCountUtil(identify, 60000, 1000);

		identify.setOnClickListener(new OnClickListener() {
			// 判断手机号是否为空
			@Override
			public void onClick(View v) {
				// Stored in the field rather than a local because the confirm step and the handler
				// later reuse this number; an empty field shows a toast and sends nothing.
				number = phone_number.getText().toString();
				if (number.length() == 0) {
					Toast.makeText(getApplicationContext(), "手机号不能为空",Toast.LENGTH_SHORT).show();
				}else {
					sendCode(number);
					mTimeCountUtil.start();
				}
			}
		});
		phone_password = (EditText) findViewById(R.id.password);

		button_yes = (Button) findViewById(R.id.login_submit);
		button_yes.setOnClickListener(new OnClickListener() {

			// 1.判断验证码是否正确 2.登陆
			@Override
			public void onClick(View v) {

				inputCode = identify_code.getText().toString();
				inputPassword = phone_password.getText().toString();
				// Passes the number saved by the last send click, not what the phone field holds
				// now, so editing the field after sending does not change the number checked.
				checkAccount(number, inputCode, inputPassword);
			}
		});  
	}

	// 发送验证码
	public void sendCode(String num) {
		final String phone =num;
		// Network work runs off the UI thread, and the result returns through sendMessage.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Written on the worker thread and read by checkAccount on the UI thread; a
					// null result counts as a failure.
					code = RemoteCaller.sendCode(phone);
					if (code != null) {
						sendMessage(MSG_CODE_SUCCESS, "");
					} else
						sendMessage(MSG_CODE_ERROR, "");
				} catch (MitiException e) {
					Logger.e(e);
					sendMessage(MSG_CODE_ERROR, "");
				}
			}
		}).start();
	}

	public void FindPassword(String phone,String newPassword) {
		final String number = phone;
		final String password = newPassword;
		
		new Thread(new Runnable() {
			int state;

			@Override
			public void run() {
				try {
					// A state of 1 means changed, and 0 leads to sign-up through MSG_LOGIN_SIGNUP;
					// any other value, or an exception, shows LoginError3.
					state = RemoteCaller.FindPassword(number,password);
					if (state == 1) {
						sendMessage(MSG_FIND_SUCCESS, "");
					} else if (state == 0) {
						sendMessage(MSG_LOGIN_SIGNUP, R.string.LoginError1);
					} else
						sendMessage(MSG_LOGIN_ERROR, R.string.LoginError3);
				} catch (MitiException e) {
					Logger.e(e);
					sendMessage(MSG_LOGIN_ERROR, R.string.LoginError3);
				}
			}
		}).start();
	}

	// 1.判断验证码是否正确 2.登陆
	public void checkAccount(String num,String verifyCode,String password) {
		final String inputUserId = num;
		final String inputPassword = password;
		// The locals above shadow the fields so the thread captures final copies, while this field
		// is set for the sign-up branch and saveInfo.
		this.inputUserId = num; // read by the sign-up branch and saveInfo

		// Callers pass the number field itself, so the first two tests only require that a code
		// was requested. The typed text must then equal the stored code: stored "4821" and typed
		// "4821" goes on, while a null code never matches.
		if (inputUserId != null && inputUserId.equals(number)
				&& verifyCode.equals(FindpasswordActivity.this.code)) {
			
			new Thread(new Runnable() {
				int state;   

				@Override
				public void run() {
					try {
						// A state of -1 continues to the password change, 1 posts MSG_LOGIN_WRONG
						// with empty text, and any other value posts LoginError2.
						state = RemoteCaller.checkAccount(inputUserId,inputPassword);
						if (state == 1) {
							sendMessage(MSG_LOGIN_WRONG, "");
						} else if (state == -1) {
							sendMessage(MSG_LOGIN_SUCCESS, "");
						} else
							sendMessage(MSG_LOGIN_WRONG, R.string.LoginError2);
					} catch (MitiException e) {
						Logger.e(e);
						sendMessage(MSG_LOGIN_ERROR, "验证码错误");
					}
				}
			}).start();
		} else
			sendMessage(MSG_LOGIN_ERROR, R.string.LoginError3);
	}

	private class LoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGIN_ERROR: {
				// Integer payloads are string resource ids and use that Toast overload; other
				// payloads are shown through toString.
				if (msg.obj instanceof Integer) {
					Toast.makeText(getApplicationContext(), (Integer) msg.obj,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case MSG_LOGIN_SUCCESS:
			{
				// Uses the number from the send step and the password typed at the last confirm
				// click.
				FindPassword(number, inputPassword);
				break;
			}
			case MSG_CODE_ERROR: {
				Toast.makeText(getApplicationContext(), "获取验证码失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
			case MSG_CODE_SUCCESS: {
				break;
			}
			case MSG_SIGNUP_SUCCESS: {
				// 让用户登陆、
				saveInfo(null);
				Toast.makeText(getApplicationContext(), R.string.LoginError1,
						Toast.LENGTH_SHORT).show();
				FindPassword(number, inputPassword);
				break;
			}
			case MSG_LOGIN_SIGNUP: {
				// 注册
				signUp(inputUserId, inputPassword);
				break;
			}
			case MSG_LOGIN_WRONG: {
				if (msg.obj instanceof Integer) {
					Toast.makeText(getApplicationContext(), (Integer) msg.obj,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case MSG_FIND_SUCCESS: {
				Toast.makeText(getApplicationContext(), "修改成功",
						Toast.LENGTH_SHORT).show();
				 Intent intent = new Intent(FindpasswordActivity.this, MainActivity.class);
				 startActivity(intent);
				break;
			}
			}
		}
	}

	// 设置协议文字的点击事件
	private void toProtocol() {
		SpannableStringBuilder ssb = new SpannableStringBuilder(
				tvAlreadyRead.getText().toString());
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLUE);
		UnderlineSpan urs = new UnderlineSpan();
		ClickableSpan clickableSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				startActivityForResult(new Intent(FindpasswordActivity.this, UserproActivity.class),
						1);
			}
		}; 
		ClickableSpan clickableSpan1 = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				startActivityForResult(new Intent(FindpasswordActivity.this, PrivacyActivity.class),
						1);
			}
		};
		ssb.setSpan(clickableSpan, 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(clickableSpan1, 10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(fcs, 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ForegroundColorSpan(Color.BLUE), 10, 14,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvAlreadyRead.setMovementMethod(LinkMovementMethod.getInstance());
		tvAlreadyRead.setText(ssb);
	}

	public void saveInfo(Intent intent) {
		// Records the user id in the application and its shared preferences, then returns result
		// code 1 to the caller and closes.
		AndroidApplication.setUserId(inputUserId);
		AndroidApplication.setSharedPreferences(inputUserId);
		this.setResult(1, intent);
		this.finish();
	}

	private void sendMessage(int id, Object obj) {
		Message message = mHandler.obtainMessage();
		message.what = id;
		message.obj = obj;
		// Every result reaches the handler one second after it is posted.
		mHandler.sendMessageDelayed(message, 1000);
	}

	// 注册
	public void signUp(String num, String password) {
		final String inputUserId = num;
		final String inputPassword = password;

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
}
