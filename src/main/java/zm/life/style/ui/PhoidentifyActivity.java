/*
 * Verifies a phone number with an SMS code and then passes it, with AndroidApplication.getwxid(),
 * to RemoteCaller.bindPhone. On creation the activity reads the number from the launching intent,
 * requests a code on a background thread and starts the countdown on the request button. Six
 * one-character fields are chained so that typing moves focus to the right. Text entering the last
 * field joins all six and calls checkAccount, which compares the result with the code the server
 * returned and, on a match, runs the bind request on another thread. Worker threads report back
 * only through sendMessage, whose handler shows the toasts on the main thread.
 */
package zm.life.style.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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

public class PhoidentifyActivity extends Activity{

	private TextView phone;
	private Button identify;
	private EditText identify0;
	private EditText identify1;
	private EditText identify2;
	private EditText identify3;
	private EditText identify4;
	private EditText identify5;
	private TextView phone_name;
	private EditText callback_edit;
	private ImageView imBack,wechat,impassword;
	/**
	 * Created in initialize before sendCode runs, because the worker thread posts its result
	 * through it.
	 */
	private PhoneHandler mHandler = null;
	private UserLogic userLogic;
	/**
	 * 获取验证码按钮上的倒计时控件
	 */
	private TimeCountUtil mTimeCountUtil;
	/**
	 * Message what codes; PhoneHandler picks its toast from these alone and ignores msg.obj.
	 */
	private static final int MSG_LOGIN_ERROR = 1;
	private static final int MSG_LOGIN_SUCCESS = 2;
	private static final int MSG_LOGIN_WRONG = 3;
	private static final int MSG_CODE_SUCCESS = 6;
	private static final int MSG_CODE_ERROR = 7;
	/**
	 * inputUserId is the intent's "phone" extra; inputCode is the six fields joined in order.
	 */
	String inputUserId,inputCode;
	/**
	 * Last code returned by RemoteCaller.sendCode, written on the worker thread and read in
	 * checkAccount; it stays null until that request returns a value.
	 */
	private String code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getStringExtra gives null when the launching intent has no "phone" extra.
		inputUserId = getIntent().getStringExtra("phone");
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.phoidentify);
		initialize();

	}

	private void initialize() {
		// The no-argument Handler binds to the current thread's Looper, which is the main thread
		// here, so handleMessage can touch views and show toasts.
		mHandler = new PhoneHandler();
		imBack=(ImageView) findViewById(R.id.phoidentify_back);
		imBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Goes back to BouphoneActivity and finishes this screen so it does not stay on
				// the back stack.
				Intent intent=new Intent(PhoidentifyActivity.this,BouphoneActivity.class);
				startActivity(intent);
				finish();
			}
		});
		phone=(TextView) findViewById(R.id.idphone);
		phone.setText(inputUserId);
		// The code is requested as soon as the screen is built, using the text in phone, which is
		// the intent extra.
		identify=(Button) findViewById(R.id.phone_identify);
		//倒计时一分钟
		mTimeCountUtil = new TimeCountUtil(identify, 60000, 1000);
		//发送验证码
		sendCode(phone.getText().toString());
		//开始倒计时
		mTimeCountUtil.start();
		// The six boxes hold one digit each, left to right; their joined text is the code checked
		// against code.
		identify0=(EditText) findViewById(R.id.identify0);
		identify1=(EditText) findViewById(R.id.identify1);
		identify2=(EditText) findViewById(R.id.identify2);
		identify3=(EditText) findViewById(R.id.identify3);
		identify4=(EditText) findViewById(R.id.identify4);
		identify5=(EditText) findViewById(R.id.identify5);
		//1
		identify0.setFocusable(true);
		identify0.setFocusableInTouchMode(true);
		//2
		identify1.setFocusable(true);
		identify1.setFocusableInTouchMode(true);
		//3
		identify2.setFocusable(true);
		identify2.setFocusableInTouchMode(true);
		//4
		identify3.setFocusable(true);
		identify3.setFocusableInTouchMode(true);
		//5
		identify4.setFocusable(true);
		identify4.setFocusableInTouchMode(true);
		//6
		identify5.setFocusable(true);
		identify5.setFocusableInTouchMode(true);
		//判断自动输入下一位到焦点右移
		identify0.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The watcher is attached lazily on the first focus gain, so a box that never
				// gains focus never advances focus.
				if (hasFocus){
					identify0.setOnFocusChangeListener(null); // the watcher is added once
					identify0.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							// count is the number of characters inserted by this change, so a
							// deletion gives 0 and leaves focus in place. Example: typing "7"
							// gives count 1 and moves focus to identify1.
							if (count>0){
								identify0.clearFocus();
								identify1.requestFocus();
							}
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							
						}
					});
					
				}
			}
		});
		//判断自动输入下一位到焦点右移
		identify1.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					identify1.setOnFocusChangeListener(null); // the watcher is added once
					identify1.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							// Same rule as the first box: any insertion moves focus to identify2.
							if (count>0){
								identify1.clearFocus();
								identify2.requestFocus();
							}
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							
						}
					});
					
				}
			}
		});
		//判断自动输入下一位到焦点右移
		identify2.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					identify2.setOnFocusChangeListener(null); // the watcher is added once
					identify2.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							// Any insertion here moves focus to identify3.
							if (count>0){
								identify2.clearFocus();
								identify3.requestFocus();
							}
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							
						}
					});
					
				}
			}
		});
		//判断自动输入下一位到焦点右移
		identify3.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					identify3.setOnFocusChangeListener(null); // the watcher is added once
					identify3.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							// Any insertion here moves focus to identify4.
							if (count>0){
								identify3.clearFocus();
								identify4.requestFocus();
							}
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							
						}
					});
					
				}
			}
		});
		//判断自动输入下一位到焦点右移
		identify4.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					identify4.setOnFocusChangeListener(null); // the watcher is added once
					identify4.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							// Any insertion here moves focus to identify5.
							if (count>0){
								identify4.clearFocus();
								identify5.requestFocus();
							}
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							
						}
					});
					
				}
			}
		});
		//最后一位如何不为空判断手机号和密码登录
		identify5.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					identify5.setOnFocusChangeListener(null); // the watcher is added once
					identify5.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							if (count>0){
								// Every later insertion into this last box runs the whole check
								// again.
								identify5.clearFocus();
							 //登录函数
								inputCode=identify0.getText().toString()+identify1.getText().toString()+identify2.getText().toString()+
										identify3.getText().toString()+identify4.getText().toString()+identify5.getText().toString();
								// inputCode cannot be empty here, because identify5 has just
								// received text, so only an empty phone number reaches the toast.
								// Example: boxes 1,2,3,4,5,6 give "123456", which is passed to
								// checkAccount.
								if (inputUserId.length() == 0
										||inputCode.length()==0){
									Toast.makeText(getApplicationContext(), "手机号和验证码输入不能为空", Toast.LENGTH_SHORT)
											.show();
									return;
								}else{
								
									checkAccount(
											inputUserId, inputCode);
								}
								
							
								
							}
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							
						}
					});
					
				}
			}
		});

	
	}
	
	
	/**
	 * 发送验证码
	 */
	
	public void sendCode(final String num){
		// The network request runs off the main thread. A null result and a MitiException both end
		// as MSG_CODE_ERROR, which is the only feedback the user gets.
		Thread sendcode = new Thread(new Runnable() {

			
			@Override
			public void run() {
				try {
					code = RemoteCaller.sendCode(num);
					if (code != null) {

						sendMessage(MSG_CODE_SUCCESS, "");
					} else {
						sendMessage(MSG_CODE_ERROR, "");
					}
				} catch (MitiException e) {

					// 异常信息
					Logger.e(e);
					sendMessage(MSG_CODE_ERROR, "");
				}
			}
		});
		sendcode.start();
		
	}
	public void checkAccount(final String inputUserId,
			final String inputCode) {
		// The comparison is local. If code is still null because the request has not returned or
		// failed, the match fails and MSG_LOGIN_ERROR is posted without any network call.
		if(inputCode.equals(code)){
			
		Thread sign = new Thread(new Runnable() {

			int state;

			@Override
			public void run() {
				try {

					state = RemoteCaller.bindPhone(AndroidApplication.getwxid(), inputUserId);
					// Only a state of 1 counts as success; any other value posts MSG_LOGIN_WRONG.
					if (state == 1) {
						sendMessage(MSG_LOGIN_SUCCESS, "");
						// The success message is queued before navigation, so the handler's toast
						// and setUserId run after this activity has begun finishing.
						Intent intent=new Intent(PhoidentifyActivity.this,AccountActivity.class);
						startActivity(intent);
						finish();
					} else {

						sendMessage(MSG_LOGIN_WRONG, R.string.LoginError2);
					}
				} catch (MitiException e) {

					// 异常信息

					Logger.e(e);

					sendMessage(MSG_LOGIN_ERROR, R.string.LoginError3);
				}
			}
		});
		sign.start();
		}else {

			sendMessage(MSG_LOGIN_ERROR, R.string.LoginError3);
		}

	}



	/**
	 * Worker threads call this; obtainMessage takes a pooled Message, and a zero delay simply
	 * queues it for handleMessage on mHandler's thread.
	 */
	private void sendMessage(int what, Object message) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = message;
		mHandler.sendMessageDelayed(msg, 0);
	}

	/**
	 * Maps each what code to a toast; MSG_LOGIN_SUCCESS is the only case that also changes
	 * application state.
	 */
	private class PhoneHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGIN_ERROR:

				Toast.makeText(getApplicationContext(), R.string.LoginError3,
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_LOGIN_SUCCESS:
				Intent mIntent = new Intent();
				Toast.makeText(getApplicationContext(), R.string.LoginSuccess,
						Toast.LENGTH_SHORT).show();
				// The user id is stored only on success, using the number this screen was opened
				// with.
				AndroidApplication.setUserId(inputUserId);
				break;
			case MSG_LOGIN_WRONG:
				Toast.makeText(getApplicationContext(), R.string.LoginError2,
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_CODE_SUCCESS:
				// A successful send shows nothing; the running countdown is the only visible sign.
				break;
            case MSG_CODE_ERROR:
				
				Toast.makeText(getApplicationContext(), "获取验证码失败",
						Toast.LENGTH_SHORT).show();
				break;
			}

		}

	}
	

}
