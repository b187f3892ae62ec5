/*
 * Screen that checks a phone number against a verification code from the server, then signs the
 * user in or registers them. Clicks read the two text fields and start a background thread that
 * calls RemoteCaller. Each thread reports its outcome by posting a message code to LoginHandler.
 * The handler runs on the UI thread one second later and either shows a toast, chains into signUp,
 * or stores the user and finishes. A state of 0 from checkAccount leads to signUp with the same
 * phone number and code, so the order is always check first, register second.
 */
package zm.life.style.ui;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import zm.life.style.AndroidApplication;
import zm.life.style.R;
import zm.life.style.controls.TimeCountUtil;
import zm.life.style.domain.MitiException;
import zm.life.style.http.RemoteCaller;
import zm.life.style.logic.UserLogic;
import zm.life.style.util.Logger;

public class ForgetpassActivity extends Activity {

    private Button button_sign;
    private TextView login;
    private UserLogic userLogic;
    private TextView tvAlreadyRead;
    private EditText phone_number;
    private EditText phone_identify;
    private Button button_timer;
    private TimeCountUtil mTimeCountUtil;
    /**
     * Overwritten on every submit click that passes the empty check; read later by LoginHandler
     * for sign-up and by saveInfo, so they always hold the last submitted pair.
     */
    String inputUserId;
    String inputCode;
    private LoginHandler mHandler = null;
    /**
     * Message codes passed from the worker threads to LoginHandler; they are only compared inside
     * this activity.
     */
    private static final int MSG_LOGIN_ERROR = 1;
    private static final int MSG_LOGIN_SUCCESS = 2;
    private static final int MSG_LOGIN_WRONG = 3;
    private static final int MSG_LOGIN_SIGNUP = 4;
    private static final int MSG_SIGNUP_SUCCESS = 5;
    private static final int MSG_CODE_SUCCESS = 6;
    private static final int MSG_CODE_ERROR = 7;
    /**
     * Last value returned by RemoteCaller.sendCode, written from a worker thread; null when the
     * request returned nothing.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created on the main thread, so the handler binds to the main Looper and handleMessage
        // runs on the UI thread. It must exist before any click can reach sendMessage.
        mHandler = new LoginHandler();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password);

        phone_number = (EditText) this.findViewById(R.id.signin_username);
        phone_identify = (EditText) this.findViewById(R.id.signin_password);

        login = (TextView) findViewById(R.id.signin_login);
        button_timer = (Button) findViewById(R.id.signinidentify);
        tvAlreadyRead = (TextView) findViewById(R.id.signin_textView_password);
        button_sign = (Button) findViewById(R.id.signin_submit);

        // 发送登陆事件
        button_sign.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                inputUserId = phone_number.getText().toString();
                inputCode = phone_identify.getText().toString();
                // Either field empty shows a toast and makes no network call.
                if(inputUserId.length()==0 || inputCode.length()==0) {
                    Toast.makeText(getApplicationContext(),"手机号和验证码输入不能为空",Toast.LENGTH_SHORT).show();
                }else {
                    checkAccount(inputUserId, inputCode);
                }
            }

        });
        // Started only after a non-empty number passes the check below, so an empty number never
        // starts it.
        mTimeCountUtil = new TimeCountUtil(button_timer, 60000, 1000);
        // 发送验证码事件
        button_timer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String phonenumber = phone_number.getText().toString();
                if(phonenumber.length()==0) {
                    Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
                }else {
                    // sendCode returns at once because the request runs on its own thread, so the
                    // timer starts whether or not the request later succeeds.
                    sendCode(phonenumber);
                    mTimeCountUtil.start();
                }
            }
        });

        // 跳转到登陆页面
        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivityForResult(new Intent(ForgetpassActivity.this,
                        LoginActivity.class), 1);
                // 标示回调
            }
        });

        // Must run after tvAlreadyRead is looked up above, since it reads and replaces that view's
        // text.
        toProtocol();
    }

    public void sendCode(final String number){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking network call kept off the UI thread; a null result and a
                    // MitiException both end as MSG_CODE_ERROR.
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

    /**
     * Maps the server state to a message: 1 signs in, -1 reports wrong input, 0 triggers
     * registration through the handler, and any other value or an exception reports a general
     * error.
     */
    public void checkAccount(final String inputUserId, final String inputCode) {
        new Thread(new Runnable() {
            int state;
            @Override
            public void run() {
                try {
                    state = RemoteCaller.checkAccount(
                            inputUserId, inputCode);
                    // Example: a state of 0 posts MSG_LOGIN_SIGNUP, and one second later the
                    // handler calls signUp with the stored number and code.
                    if (state == 1) {
                        sendMessage(MSG_LOGIN_SUCCESS, "");
                    } else if (state == -1) {
                        sendMessage(MSG_LOGIN_WRONG,
                                R.string.LoginError2);
                    } else if (state == 0) {
                        sendMessage(MSG_LOGIN_SIGNUP,
                                R.string.LoginError1);
                    } else {
                        sendMessage(MSG_LOGIN_ERROR,
                                R.string.LoginError3);
                    }
                } catch (MitiException e) {
                    Logger.e(e);
                    sendMessage(MSG_LOGIN_ERROR, R.string.LoginError3);
                }
            }
        }).start();
    }

    /**
     * Rewraps the view's text so that characters 5 to 8 open UserproActivity and characters 10 to
     * 13 open PrivacyActivity, both shown in blue (span ends are exclusive). The text must be at
     * least 14 characters long, or setSpan throws IndexOutOfBoundsException.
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
                startActivityForResult(new Intent(ForgetpassActivity.this,
                        UserproActivity.class), 1);
            }

        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // 标示回调
                startActivityForResult(new Intent(ForgetpassActivity.this,
                        PrivacyActivity.class), 1);

            }
        };

        style.setSpan(clickableSpan1, 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(clickableSpan2, 10, 14,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(foregroundColorSpan1, 5, 9,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.BLUE), 10, 14,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the ClickableSpans are drawn but taps on them are never
        // dispatched.
        tvAlreadyRead.setMovementMethod(LinkMovementMethod.getInstance());
        tvAlreadyRead.setText(style);
    }

    /**
     * Stores the last submitted phone number as the current user, returns result code 1 with the
     * given intent (null after sign-up), and closes the screen.
     */
    public void saveInfo(Intent intent) {
        AndroidApplication.setUserId(inputUserId);
        AndroidApplication.setSharedPreferences(inputUserId);
        setResult(1,intent);
        finish();
    }

    private class LoginHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Chooses by what alone; obj is never read, so the string ids passed by the senders
            // have no effect and each case uses its own fixed text. A code with no case here is
            // dropped.
            switch (message.what) {
                case MSG_LOGIN_SUCCESS:
                    Intent intent = new Intent();
                    Toast.makeText(getApplicationContext(),R.string.SigninSuccess,Toast.LENGTH_SHORT).show();
                    saveInfo(intent);
                    break;
                case MSG_LOGIN_ERROR:
                    Toast.makeText(getApplicationContext(),R.string.LoginError3,Toast.LENGTH_SHORT).show();
                    break;
                case MSG_LOGIN_WRONG:
                    Toast.makeText(getApplicationContext(),R.string.LoginError2,Toast.LENGTH_SHORT).show();
                    break;
                case MSG_LOGIN_SIGNUP:
                    // Registers with the verification code as the second argument, because
                    // inputCode is passed where signUp expects a password.
                    signUp(inputUserId, inputCode);
                    break;
                case MSG_SIGNUP_SUCCESS:
                    // finish is only requested here, so the toast, which uses the application
                    // context, still appears after the screen starts closing.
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
     * Safe to call from any thread because it only enqueues on the main-thread handler. The fixed
     * 1000 ms delay means every result shows one second after the server answers.
     */
    private void sendMessage(int what, Object obj) {
        Message message = mHandler.obtainMessage();
        message.what = what;
        message.obj = obj;
        mHandler.sendMessageDelayed(message, 1000); // MS

    }

    /**
     * Runs registration on a worker thread; only state 1 counts as success, and every other state
     * or exception reports LoginError3.
     */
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



}
