/*
 * Lets the user enter a phone number, checks on a background thread whether it can be bound, and
 * routes the outcome back to the main thread through a Handler. A number of exactly 11 characters
 * goes to RemoteCaller.checkPhoneBind, and the returned state picks a message.
 * BouphoneActivityHandler turns that message into a toast, a warning dialog, or a start of
 * PhoidentifyActivity carrying the number. From the dialog the user may confirm; that runs
 * deletePhone on another thread and, on success, leads to the same PhoidentifyActivity step.
 * mHandler must exist before any worker posts, and onCreate creates it before wiring the buttons.
 */
package zm.life.style.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import zm.life.style.R;
import zm.life.style.domain.MitiException;
import zm.life.style.http.RemoteCaller;
import zm.life.style.logic.UserLogic;
import zm.life.style.util.Logger;

public class BouphoneActivity extends Activity {
	/**
	 * Created in onCreate on the main thread, so its messages are handled on that thread and may
	 * touch views.
	 */
	private BouphoneActivityHandler mHandler = null;
	private Button get_identify;
	private TextView phone_name, wechat_name ;
	private ImageView imBack, phone, wechat, impassword;
	private EditText edit_phone, callback_edit;
	private UserLogic userLogic;
	String inputUserId, inputPassword;
	private String openid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.bound_phone);
        mHandler = new BouphoneActivityHandler();
        imBack = (ImageView)findViewById(R.id.bound_back);
        imBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BouphoneActivity.this,AccountActivity.class);
				startActivity(intent);
			}
		});
        edit_phone = (EditText)findViewById(R.id.edit_bouphone);
        edit_phone.setInputType(InputType.TYPE_CLASS_PHONE);
		get_identify = (Button)findViewById(R.id.get_identify);
        get_identify.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the length is checked: any 11-character text passes, while 10 or 12
				// characters get the toast instead.
				if (edit_phone.getText()
						.length() == 11) {
				checkPhoneBind(edit_phone.getText().toString());
				} else {
					Toast.makeText(
							getApplicationContext(),
							"手机号错误",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	private void checkPhoneBind(String phone) {
		new Thread(new Runnable() {
			// Starts at 2, which matches no branch below; a server state other than -1, 0 or 1
			// posts nothing, so the screen stays as it is.
			int state = 2;

			public void run() {
				try {
					state = RemoteCaller.checkPhoneBind(phone); 
					if (state == -1) {
						sendMessage(MSG_PHONEBIND_ALREADY, phone);
					} else if (state == 1) {
						sendMessage(MSG_PHONEBIND_ERROR, "");
					} else if (state == 0) {
						sendMessage(MSG_PHONEBIND_STANDBY, phone);
					}
				} catch (MitiException e) {
					Logger.e(e);
					sendMessage(MSG_ERROR, "");
				}
			}
		}).start();
	}

	/**
	 * Message codes private to this activity; msg.obj carries the phone number for ALREADY and
	 * STANDBY and an empty string otherwise.
	 */
	private static final int MSG_PHONEBIND_ALREADY = 0;
	private static final int MSG_PHONEBIND_STANDBY = 1;
	private static final int MSG_PHONEBIND_ERROR = 2;
	private static final int MSG_ERROR = 3;

	private class BouphoneActivityHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PHONEBIND_ALREADY:
				// msg.obj is the number that was checked, passed on so that confirming deletes
				// that exact number.
				showDialogBindWarnning(msg.obj.toString());
				break;
			case MSG_PHONEBIND_STANDBY:
				Intent intent = new Intent(BouphoneActivity.this,
						PhoidentifyActivity.class);
				// The checked number, not the field's text, which may have changed while the
				// request ran.
				intent.putExtra("phone", msg.obj.toString());
				startActivity(intent);
				break;
			case MSG_ERROR:
				Toast.makeText(getApplicationContext(), "绑定失败",
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_PHONEBIND_ERROR:
				Toast.makeText(getApplicationContext(), "手机号已绑定",
						Toast.LENGTH_SHORT).show();
				;
				break;
			}
		}
	}

	private void showDialogBindWarnning(final String phone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(BouphoneActivity.this);
		builder.setTitle("账号选择");
		builder.setMessage("当前绑定的手机号已绑定其他账号，如仍需绑定，则该手机号注册的账号将被注销。\n涉及账号问题，请您慎重选择");
		builder.setPositiveButton("继续绑定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Runs only after explicit confirmation, and the dialog closes on its own after a
				// button press.
				deletePhone(phone);
			}
		});
		builder.setNegativeButton("我再想想", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	private void deletePhone(final String phone) {
		new Thread(new Runnable() {
			int state = 2;

			public void run() {
				try {
					state = RemoteCaller.deletePhone(phone);
					// Only state 1 counts as a successful release; any other value, or an
					// exception, ends in the generic failure toast.
					if (state == 1) {
						sendMessage(MSG_PHONEBIND_STANDBY, phone);
					} else {
						sendMessage(MSG_ERROR, "");
					}
				} catch (MitiException e) {
					Logger.e(e);
					sendMessage(MSG_ERROR, "");
				}
			}
		}).start();
	}

	private void sendMessage(int what, Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		// A delay of 0 queues the message for the next turn of the main loop, after any messages
		// already waiting.
		mHandler.sendMessageDelayed(msg, 0);
	}
}
