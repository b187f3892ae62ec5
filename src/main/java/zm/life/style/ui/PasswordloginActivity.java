/*
 * Runs the password login screen: the submit button checks the phone number's length, then
 * checkAccount asks the server on a worker thread and reports the outcome as a message code
 * through sendMessage. LoginHandler handles those codes on the main thread, showing toasts or
 * dialogs, storing the user in AndroidApplication and moving to other screens. inputUserId and
 * inputPassword are shared between the click handler and the handler cases, which read them after
 * the network round trip. Text links lead to the password recovery, user agreement and privacy
 * screens.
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
import android.view.Gravity;
import android.view.LayoutInflater;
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
import zm.life.style.controls.ScreenUtils;
import zm.life.style.controls.TimeCountUtil;
import zm.life.style.domain.MitiException;
import zm.life.style.http.RemoteCaller;
import zm.life.style.logic.UserLogic;
import zm.life.style.util.Logger;

public class PasswordloginActivity extends Activity {

	/**
	 * Codes carried in Message.what between the worker threads and LoginHandler. MSG_CODE_SUCCESS
	 * has no case in LoginHandler, so it reaches default and changes nothing.
	 */
	private static final int MSG_LOGIN_ERROR = 1;
	private static final int MSG_LOGIN_SUCCESS = 2;
	private static final int MSG_LOGIN_WRONG = 3;
	private static final int MSG_LOGIN_SIGNUP = 4;
	private static final int MSG_SIGNUP_SUCCESS = 5;
	private static final int MSG_CODE_SUCCESS = 6;
	private static final int MSG_CODE_ERROR = 7;
	private static final int MSG_LOGIN_NONE = 8;
	private static final int MSG_WXNAME_SUCCESS = 10;

	private Button button_sub;
	private Button identify;

	private TextView log;
	private TextView identify_login;
	private ImageView back;

	private EditText test;

	/**
	 * Hold the values from the last submit click. LoginHandler reads them later, so a second
	 * submit before a reply arrives replaces them.
	 */
	String inputUserId;
	String inputPassword;
	private UserLogic userLogic;
	private TimeCountUtil mTimeCountUtil;
	private EditText editText_password;
	private EditText editText_username;
	private TextView tViewforgetpass;
	private TextView password_back;
	/**
	 * Written on the worker thread in sendCode with the server's reply, or left unchanged when the
	 * call throws.
	 */
	private String code;
	private ImageView imViewWechat;
	private ImageView imViewWeibo;
	private String number;

	/**
	 * Built in onCreate on the main thread, so its messages are handled there, and built before
	 * any worker thread can call sendMessage.
	 */
	private LoginHandler mHandler = null;

	private TextView tvAlreadyRead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.passwordlogin);

		mHandler = new LoginHandler();

		button_sub = (Button) findViewById(R.id.login_submit);

		editText_username = (EditText) findViewById(R.id.login_username);
		editText_password = (EditText) findViewById(R.id.login_password);

		userLogic = new UserLogic(this);
		tViewforgetpass = (TextView) findViewById(R.id.login_textView_password);
		password_back = (TextView) findViewById(R.id.password_back);

		// Both this link and the log link open FindpasswordActivity, tagged with the caller's name
		// in the "Activity" extra, and close this screen.
		password_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PasswordloginActivity.this,
						FindpasswordActivity.class);
				intent.putExtra("Activity", "PasswordloginActivity");
				startActivity(intent);
				finish();
			}
		});
		log = (TextView) findViewById(R.id.log);
		log.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PasswordloginActivity.this,
						FindpasswordActivity.class);
				intent.putExtra("Activity", "PasswordloginActivity");
				startActivity(intent);
				finish();
			}
		});

		button_sub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				inputUserId = editText_username.getText().toString();
				inputPassword = editText_password.getText().toString();
				// Only the length is checked. An empty string or more than 11 characters is
				// rejected, so "1380000" (7 chars) passes. Digits and the password are not
				// checked.
				if (inputUserId.length() == 0 || inputUserId.length() > 11) {
					Toast.makeText(getApplicationContext(), "手机号码格式错误",
							Toast.LENGTH_SHORT).show();
				} else {
					checkAccount(inputUserId, inputPassword);
				}
			}
		});

		// Same view id as tViewforgetpass, so both fields refer to one TextView. toProtocol must
		// run after this assignment.
		tvAlreadyRead = (TextView) findViewById(R.id.login_textView_password);
		toProtocol();
	}

	/**
	 * 发送验证码
	 *
	 * @param num
	 */
	public void sendCode(final String num) {
		// The network call runs off the main thread. A null reply and an exception both end as
		// MSG_CODE_ERROR.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					code = RemoteCaller.sendCode(num);
					if (code != null)
						sendMessage(MSG_CODE_SUCCESS, "");
					else
						sendMessage(MSG_CODE_ERROR, "");
				} catch (MitiException e) {
					Logger.e(e);
					sendMessage(MSG_CODE_ERROR, "");
				}
			}
		}).start();
	}

	/**
	 * 验证账号
	 *
	 * @param inputUserId
	 * @param inputPassword
	 */
	public void checkAccount(final String inputUserId, final String inputPassword) {
		// The server reply is either one of three marker strings or an openid. The markers are
		// compared first, so any other string, including an empty one, counts as success.
		new Thread(new Runnable() {
			String openid;

			@Override
			public void run() {
				try {
					openid = RemoteCaller.loginPassword(inputUserId,
							inputPassword);

					if (openid.equals("wrong")) {
						sendMessage(MSG_LOGIN_WRONG, R.string.LoginError2);
					} else if (openid.equals("none")) {
						sendMessage(MSG_LOGIN_NONE, "账号不存在");
					} else if (openid.equals("error")) {
						sendMessage(MSG_LOGIN_ERROR, R.string.LoginError3);
					} else {
						// MSG_LOGIN_SUCCESS is delivered a second later, while MainActivity is
						// started right away from this worker thread.
						sendMessage(MSG_LOGIN_SUCCESS, openid);
						AndroidApplication.setUserId(inputUserId);
						Intent intent = new Intent(PasswordloginActivity.this,
								MainActivity.class);
						startActivity(intent);
					}
				} catch (MitiException e) {
					Logger.e(e);
					// A thrown MitiException gets the same generic error as the "error" reply.
					sendMessage(MSG_LOGIN_ERROR, R.string.LoginError3);
				}
			}
		}).start();
	}

	/**
	 * 保存登陆信息
	 *
	 * @param intent
	 */
	public void saveInfo(Intent intent) {
		// Stores the phone number, then returns result code 1 with the given intent to the caller
		// and closes the screen.
		AndroidApplication.setUserId(inputUserId);
		AndroidApplication.setSharedPreferences(inputUserId);
		setResult(1, intent);
		this.finish();
	}

	/**
	 * 注册
	 */
	public void signUp(final String inputUserId, final String inputPassword) {
		new Thread(new Runnable() {
			int state;

			@Override
			public void run() {
				try {
					// Only state 1 counts as a successful signup. Any other value, like an
					// exception, gives the generic login error.
					state = RemoteCaller.signUp(inputUserId, inputPassword);
					if (state == 1) {
						sendMessage(MSG_SIGNUP_SUCCESS, "");
						AndroidApplication.setUserId(inputUserId);
						Intent intent = new Intent(PasswordloginActivity.this,
								MainActivity.class);
						startActivity(intent);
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

	private void toProtocol() {
		// Span offsets are fixed character positions. For example, [5,9) and [10,14) need the
		// view's text to be at least 14 characters, or setSpan throws IndexOutOfBoundsException.
		SpannableStringBuilder builder = new SpannableStringBuilder(
				tvAlreadyRead.getText().toString());

		ForegroundColorSpan span = new ForegroundColorSpan(Color.BLUE);

		UnderlineSpan span_underline = new UnderlineSpan();

		ClickableSpan userproSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(PasswordloginActivity.this,
						UserproActivity.class);
				startActivityForResult(intent, 1);
			}
		};

		ClickableSpan privacySpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(PasswordloginActivity.this,
						PrivacyActivity.class);
				startActivityForResult(intent, 1);
			}
		};

		// Each clickable range also gets a blue colour span, and they share the same offsets.
		// Exclusive bounds keep text inserted at either edge outside the link.
		builder.setSpan(userproSpan, 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(privacySpan, 10, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(span, 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(Color.BLUE), 10, 14,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Without LinkMovementMethod, taps on the TextView never reach the ClickableSpans.
		tvAlreadyRead.setMovementMethod(LinkMovementMethod.getInstance());
		tvAlreadyRead.setText(builder);

	}

	/**
	 * Every result is posted with a 1000 ms delay. obj is a String or an Integer resource id, and
	 * MSG_LOGIN_ERROR ignores it and always shows LoginError3.
	 */
	private void sendMessage(int messageId, Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = messageId;
		msg.obj = obj;
		mHandler.sendMessageDelayed(msg, 1000);
	}
	/**
	 * Sizes the dialog to three quarters of the screen width and half the height. The division
	 * happens first, so a 1080-wide screen gives 270*3 = 810. The layout is set after show()
	 * because the window takes its size once shown.
	 */
	private void showDialog1() {
		View view1 = LayoutInflater.from(this).inflate(R.layout.dialog_login1,
				null, false);
		final AlertDialog dialog1 = new AlertDialog.Builder(this).setView(view1)
				.create();
		dialog1.show();
		dialog1.getWindow().setLayout(
				ScreenUtils.getScreenWidth(this) / 4 * 3,
				ScreenUtils.getScreenHeight(this) / 2 * 1);
		TextView back = (TextView) view1.findViewById(R.id.exit_textView);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});
		TextView forget = (TextView) view1.findViewById(R.id.find_password);
		forget.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent editintent = new Intent(PasswordloginActivity.this,
						FindpasswordActivity.class);
				startActivityForResult(editintent, 1);
			}

		});
	}

	/**
	 * 弹出账号错误的对话框
	 */
	private void showDialog() {
		// Inflates dialog_login. One text closes the dialog, and the other opens LoginActivity for
		// a result while leaving this screen open.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_login,
				null, false);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view)
				.create();
		dialog.show();
		TextView delete = (TextView) view.findViewById(R.id.delete_textView);
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView quickLogin = (TextView) view.findViewById(R.id.quicklogin);
		quickLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PasswordloginActivity.this, LoginActivity.class);
				startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * 获取微信昵称
	 *
	 */
	public void getWXNameByOpenid(final String openid) {
		// The nickname lookup runs off the main thread. An empty nickname is treated like a failed
		// call and shows the generic error.
		new Thread(new Runnable() {
			String wxname;

			@Override
			public void run() {
				try {
					wxname = RemoteCaller.getWXNameByOpenid(openid);
					if (!wxname.equals("")) {
						sendMessage(MSG_WXNAME_SUCCESS, wxname);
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
	 * Turns the worker-thread result codes into UI actions. Every case runs on the main thread
	 * because the handler was built there.
	 */
	private class LoginHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_LOGIN_ERROR:
					Toast.makeText(getApplicationContext(),
							R.string.LoginError3, Toast.LENGTH_SHORT).show();
					break;
				case MSG_LOGIN_WRONG:
					// A wrong password gets both a dialog and a toast. Its recover button opens
					// FindpasswordActivity and closes this screen, while cancel only dismisses the
					// dialog.
					AlertDialog.Builder wrongbuilder = new AlertDialog.Builder(
							PasswordloginActivity.this)
							.setPositiveButton("找回密码",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													PasswordloginActivity.this,
													FindpasswordActivity.class);
											startActivity(intent);
											finish();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});

					TextView txt1 = new TextView(PasswordloginActivity.this);
					txt1.setGravity(Gravity.CENTER);
					txt1.setText("密码错误");
					// The custom title replaces the builder's default title. Its 180 height is in
					// pixels, as setHeight expects.
					txt1.setTextSize(20);
					txt1.setHeight(180);
					wrongbuilder.setCustomTitle(txt1);
					wrongbuilder.show();
					Toast.makeText(getApplicationContext(),
							R.string.LoginError2, Toast.LENGTH_SHORT).show();
					break;
				case MSG_LOGIN_NONE:
					// For an unknown account, the positive button switches to LoginActivity and
					// finishes this screen. The negative listener is empty and relies on
					// AlertDialog's own dismissal.
					AlertDialog.Builder nonebuilder = new AlertDialog.Builder(
							PasswordloginActivity.this)
							.setMessage("该账号不存在，请核对账号后重试或重新注册")
							.setPositiveButton("快速登录",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													PasswordloginActivity.this,
													LoginActivity.class);
											startActivity(intent);
											finish();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									});

					TextView txt2 = new TextView(PasswordloginActivity.this);
					txt2.setGravity(Gravity.CENTER);
					txt2.setText("账号不存在");
					txt2.setTextSize(20);
					txt2.setHeight(180);
					nonebuilder.setCustomTitle(txt2);
					TextView txt3 = new TextView(PasswordloginActivity.this);
					txt3.setGravity(Gravity.CENTER);
					txt3.setText("该账号不存在，请核对账号后重试或重新注册");
					txt3.setTextSize(12);
					txt3.setHeight(180);
					nonebuilder.show();
					break;
				case MSG_LOGIN_SUCCESS:
					// The phone number is stored whether or not an openid came back. With an empty
					// openid, this screen stays open.
					AndroidApplication.setSharedPreferences(inputUserId);
					// A non-empty openid is stored and its WeChat nickname fetched.
					// MSG_WXNAME_SUCCESS then stores it and closes this screen, behind the
					// MainActivity that checkAccount started.
					if(!msg.obj.toString().equals("")) {
						AndroidApplication.setSharedPreferenceswxid(msg.obj.toString());
						getWXNameByOpenid(msg.obj.toString());
					}
					break;
				case MSG_LOGIN_SIGNUP:
					// Starts the signup worker with the last submitted credentials.
					signUp(inputUserId, inputPassword);
					break;
				// After a successful signup, the number is stored, PlanMainActivity opens and this
				// screen closes. MainActivity was already started by the signUp worker.
				case MSG_SIGNUP_SUCCESS:
					Toast.makeText(getApplicationContext(),
							R.string.LoginError1, Toast.LENGTH_SHORT).show();
					AndroidApplication.setSharedPreferences(inputUserId);
					Intent intent = new Intent(PasswordloginActivity.this,PlanMainActivity.class);
					startActivity(intent);
					finish();
					break;
				// Reports a failed verification-code request from sendCode, whether the reply was
				// null or the call threw.
				case MSG_CODE_ERROR:
					Toast.makeText(getApplicationContext(), "获取验证码失败",
							Toast.LENGTH_SHORT).show();

					break;
				case MSG_WXNAME_SUCCESS:
					// Stores the nickname fetched by getWXNameByOpenid, then finishes, ending the
					// success path started in checkAccount.
					AndroidApplication.setSharedPreferencesWX(msg.obj.toString());
					finish();
					break;
				default:
					break;
			}
		}
	}

}
