/*
 * Shows the account screen and handles logout and WeChat rebinding. Which controls appear depends
 * on whether a phone user id is stored: without one, a phone-binding entry and a prompt to bind a
 * phone; with one, the number and a change-password entry. When started with the extra back set to
 * WX, onCreate first asks whether to rebind the WeChat openid from the intent; confirming runs
 * bindWX_DelAndBind on a worker thread, whose result reaches AccountHandler on the main thread
 * through sendMessage. A successful bind stores the returned WeChat name and the openid and
 * returns to MainActivity.
 */
package zm.life.style.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import zm.life.style.AndroidApplication;
import zm.life.style.R;
import zm.life.style.domain.MitiException;
import zm.life.style.http.RemoteCaller;
import zm.life.style.logic.UserLogic;
import zm.life.style.util.Logger;

public class AccountActivity extends Activity {
	private static final int MSG_LOGIN_ERROR = 1;
	
	private static final int MSG_WXBIND_SUCCESS = 2;
	private AccountHandler mHandler = null;
	private TextView wechat_name ,wechat_name2,phone_name;
	private ImageView imBack,wechat,phone,impassword;
	private Button exit;
	private EditText callback_edit;
	
	private static final int MSG_OPENID_SUCCESS = 9;
	
	private UserLogic userLogic;
	private String openid;
	private String backMsg = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The extra is checked for null before equals is called; any value other than WX only sets
		// backMsg and opens no dialog.
		if (intent.getStringExtra("back")!=null) {
			backMsg = intent.getStringExtra("back");
			if (backMsg.equals("WX")) {
				openid = intent.getStringExtra("openid");
				// The dialog opens in its own window, so showing it before setContentView does not
				// depend on this screen's layout; mHandler is set below before any confirm click
				// can reach sendMessage.
				showDialogBindWarnning();
			}
			
		}
		// requestWindowFeature has to run before setContentView, otherwise Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.account);
		mHandler = new AccountHandler();
		imBack = (ImageView) findViewById(R.id.account_back);
		imBack.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				finish();
			}
		});
		
		phone = (ImageView) findViewById(R.id.bound_phone);
		String userId=AndroidApplication.getUserId_2();
		// An empty phone id shows the phone-binding icon, which opens BouphoneActivity; otherwise
		// the icon is removed from the layout.
		if (userId.equals("")) {
			phone.setVisibility(View.VISIBLE);
			phone.setOnClickListener(new View.OnClickListener() {
	            @Override
				public void onClick(View v) {
					Intent intent=new Intent(AccountActivity.this,BouphoneActivity.class);
					startActivity(intent);
				}
			});
		}
		else{ phone.setVisibility(View.GONE);}
		
		impassword=(ImageView) findViewById(R.id.edit_password);
		// The change-password entry is the reverse case and appears only when a phone id is
		// stored.
		if (!userId.equals("")) {
			impassword.setVisibility(View.VISIBLE);
			impassword.setOnClickListener(new View.OnClickListener() {
	            @Override
				public void onClick(View v) {
					Intent intent=new Intent(AccountActivity.this,FindpasswordActivity.class);
					intent.putExtra("Activity", "AccountActivity");
					startActivity(intent);
				}
			});
		}
		else{impassword.setVisibility(View.GONE);}
		
		exit=(Button) findViewById(R.id.login_exit);
		exit.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				// Logging out writes empty strings for the phone id, the WeChat name and the WeChat
				// openid, then starts MainActivity and closes this screen.
				AndroidApplication.setSharedPreferences("");
				AndroidApplication.setSharedPreferencesWX("");
				AndroidApplication.setSharedPreferenceswxid("");
				Intent intent=new Intent(AccountActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		
		wechat_name=(TextView) findViewById(R.id.text_wechat);
		wechat_name2=(TextView) findViewById(R.id.text_wechat2);
		phone_name=(TextView) findViewById(R.id.text_phone);
	
		if (userId.equals("")) {
			phone_name.setVisibility(View.INVISIBLE);
			wechat_name2.setText("请先绑定手机号");
		}
		else{
			phone_name.setVisibility(View.VISIBLE);
			phone_name.setText(userId);
		}
		
	}
	/*
	 * 微信绑定时的警告提醒
	 */
	private void showDialogBindWarnning() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("账号选择");
		if (backMsg.equals("WX")) {
			builder.setMessage("当前绑定的微信已绑定其他账号，如仍需绑定，则该微信注册的账号将被注销。\n涉及账号问题，请您慎重选择");
		}
		else{
			builder.setMessage("当前绑定的手机号已绑定其他账号，如仍需绑定，则该手机号注册的账号将被注销。\n涉及账号问题，请您慎重选择");
		}
		builder.setPositiveButton("继续绑定", new DialogInterface.OnClickListener() {

            @Override
			public void onClick(DialogInterface dialog, int which) {
				// The phone id is read when the button is clicked, so it uses whatever id is
				// stored at that moment.
				bindWX_DelAndBind(openid,AndroidApplication.getUserId_2());
				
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

    /*
	 * 微信覆盖绑定
	 */
    public void bindWX_DelAndBind(final String openid,final String phone) {
        new Thread(new Runnable() {
        	String wxname;
            @Override
            public void run() {
                try {
                	wxname = RemoteCaller.bindWX_DelAndBind(openid,phone);
                	// A non-empty reply is the WeChat name and travels as the message object; an
                	// empty reply and a MitiException both end in MSG_LOGIN_ERROR.
                	if (!wxname.equals("")) {
						sendMessage(MSG_WXBIND_SUCCESS, wxname);
					}else{
						sendMessage(MSG_LOGIN_ERROR, R.string.LoginError3);
					}
                } catch (MitiException e) {
                    Logger.e(e);
                    sendMessage(MSG_LOGIN_ERROR, R.string.LoginError3);
                }
            }
        }).start();

    }
    
    
    private class AccountHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOGIN_ERROR:
                    // The message object is not read here; LoginError3 is shown for every failure.
                    Toast.makeText(AccountActivity.this.getApplicationContext(), R.string.LoginError3, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_OPENID_SUCCESS:
                    Intent intent = new Intent();
                    Toast.makeText(AccountActivity.this.getApplicationContext(), R.string.LoginSuccess, Toast.LENGTH_SHORT).show();
                    // saveInfo calls finish(), which only schedules closing, so the openid on the
                    // next line is still stored.
                    saveInfo(intent);
                    AndroidApplication.setUserOpenid(msg.obj.toString());
                    break;
                case MSG_WXBIND_SUCCESS:
                	Toast.makeText(AccountActivity.this.getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT).show();
                	// Stores the returned WeChat name and the openid taken from the launching
                	// intent, then restarts MainActivity and closes this screen.
                	AndroidApplication.setSharedPreferencesWX(msg.obj.toString());
                	AndroidApplication.setSharedPreferenceswxid(openid);
                	
                	//刷新到主界面
					Intent intent1 = new Intent(AccountActivity.this, MainActivity.class);
        			startActivity(intent1);
        			AccountActivity.this.finish();
        			break;
                default:
                    break;
            }
        }
    }
    String inputUserId;

    String inputPassword;
    /**
     * Called from worker threads; mHandler was created on the main thread in onCreate, so with a
     * delay of 0 handleMessage runs there after the work already queued.
     */
    private void sendMessage(int resultType, Object data) {
        Message msg = mHandler.obtainMessage();
        msg.what = resultType;
        msg.obj = data;
        mHandler.sendMessageDelayed(msg, 0);
    }

    /**
     * Stores inputUserId both as the current user id and as its saved preference, returns result
     * code 1 with the given intent to the caller, and closes the screen.
     */
    public void saveInfo(Intent intent) {
        AndroidApplication.setUserId(inputUserId);
        AndroidApplication.setSharedPreferences(inputUserId);
        setResult(1, intent);
        finish();
    }
	

}
