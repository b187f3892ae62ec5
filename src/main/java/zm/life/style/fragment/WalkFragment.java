/*
 * Shows the walking page: the current step-counter value against the stored daily goal, login or
 * account controls that depend on the saved phone id and openid, and a dialog for changing the
 * goal. onViewCreated registers this fragment for step-counter events and then calls initialize,
 * which binds the views, creates mHandler and fills them from mSteps. Each sensor event refreshes
 * the count and the finish button, and the first known count of each opening is sent to the server
 * on a worker thread. Network results come back through sendMessage to WalkFragmentHandler on the
 * main thread, where only failures are shown.
 */
package zm.life.style.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Timer;

import zm.life.style.AndroidApplication;
import zm.life.style.R;
import zm.life.style.controls.ScreenUtils;
import zm.life.style.domain.MitiException;
import zm.life.style.http.RemoteCaller;
import zm.life.style.ui.AccountActivity;
import zm.life.style.ui.LoginActivity;
import zm.life.style.util.Logger;

@SuppressLint("HandlerLeak")
public class WalkFragment extends Fragment implements SensorEventListener {

	
	Sensor stepCounter;
	SensorManager mSensorManager;
	WalkFragmentHandler mHandler = null;
	private Button bt_finish;
	private TextView volume;
	private Button buttenwaterset;
	private int Stepplan;
	private String stepset;
	private TextView stepnumber;
	private Button buttonlogin;
	private Button button_account;
	/**
	 * Latest step-counter value taken from event.values[0]; it is 0 until the first event and, as
	 * an instance field, keeps its value while the same fragment object rebuilds its view.
	 */
	float mSteps;
	/** Whether this opening of the page has sent its step record yet. */
	private boolean walkRecorded;
	private static final int MSG_ERROR = 1;
	
	private HealthFragment.TimeCount time;   //倒计时
	private final int FLAG = 0x2537;
	HealthFragment.TimeCount time1;
	
	private static final int MSG_LOADTIME_FINISH = 2;
	private static final int MSG_WALKRECORD_SUCCESS = 3; //记录行走步数成功
	
	private Timer mTimer;
	private String lastDrinkTime;
	private Resources resources; 
	private TextView edit_phone;
	private TextView bottom;
	private Drawable drawable;
	private int drinknum;
	private Button drinkone;
	private ClipDrawable mClipDrawable;
	private Handler mHandler1;
	private ImageView mImageView;
	int selectColor;
	private int waterTime;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.walk, null);
		return view;

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mSensorManager = (SensorManager) getContext().getSystemService(
				Context.SENSOR_SERVICE);
		mSensorManager.getSensorList(Sensor.TYPE_ALL);
		stepCounter = mSensorManager
				.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);

		// The step counter is optional hardware; without it no events arrive, the page keeps
		// showing mSteps, and nothing is recorded unless mSteps is already above 0.
		if (stepCounter != null) {
			// 采样间隔，单位为微秒
			mSensorManager.registerListener(this, stepCounter,
					1000000);
		}
		// initialize() shows mSteps straight away. Sensor events arrive later and update it; the
		// record goes out with the first known count.
		initialize();

	}

	private void initialize() {
		buttonlogin = (Button) getView().findViewById(R.id.buttonlogin1);
		volume = (TextView) getView().findViewById(R.id.volume1);
		// mHandler must exist before RecordWalkHistory below can post its result through
		// sendMessage, so it is created first.
		mHandler = new WalkFragmentHandler();

		Stepplan = AndroidApplication.getStepPlan();
		String stap_str = "目标：" + Stepplan;
		volume.setText(stap_str);
		stepnumber = (TextView) getView().findViewById(R.id.stepnumber);
		stepnumber.setText(String.valueOf((int) mSteps));
		// A count known from earlier events is recorded now, else onSensorChanged records the
		// first one.
		walkRecorded = mSteps > 0;
		if (walkRecorded)
			RecordWalkHistory(AndroidApplication.getUserId_2(), (int)mSteps);
		bt_finish = (Button) getView().findViewById(R.id.finish);
		
		// Finish appears once the count reaches the goal: with a goal of 8000, a count of 7999
		// hides it and 8000 shows it.
		if (mSteps < Stepplan) {
			bt_finish.setVisibility(View.INVISIBLE);
		} else {
			bt_finish.setVisibility(View.VISIBLE);
		}

		userId = AndroidApplication.getUserId_2();
		openId = AndroidApplication.getUserOpenid();
		
		// Both ids empty means nobody is signed in; the login button then opens LoginActivity,
		// otherwise the button is removed from the layout.
		if (userId.equals("")&&openId.equals("")) {
			buttonlogin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					WalkFragment.this.startActivity(intent);
				}
			});
		} else {
			buttonlogin.setVisibility(View.GONE);
			
		}
		button_account = (Button) getView().findViewById(R.id.button_account1);
		// The account button and the id text below are shown only when at least one of the two ids
		// is stored.
		if (userId.equals("")&&openId.equals("")) {
			button_account.setVisibility(View.GONE);
		} else {
			button_account.setVisibility(View.VISIBLE);
			button_account.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							AccountActivity.class);
					WalkFragment.this.startActivity(intent);

				}
			});

		}
		edit_phone = (TextView) getView().findViewById(R.id.edit_phone1);
		if (userId.equals("")&&openId.equals("")) {
			edit_phone.setVisibility(View.GONE);
		} else {
			edit_phone.setVisibility(View.VISIBLE);
			// A phone id wins over the openid: the openid is shown only when no phone id is
			// stored.
			if (openId.equals("")&&!userId.equals("")) {
				// Masks the middle four of eleven digits, so 13812345678 becomes 138****5678; text
				// that does not match the pattern is shown unchanged.
				String str_phone = userId.replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2");
				edit_phone.setText(str_phone);
			}
			else if (!openId.equals("")&&userId.equals("")) {
				edit_phone.setText(openId);
			}
			else {
				String str_phone = userId.replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2");
				edit_phone.setText(str_phone);
			
			}

		}
		buttenwaterset = (Button) getView().findViewById(R.id.buttonwaterset1);
		buttenwaterset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();

			}
		});

	}
	
	/*
	 * 记录行走步数
	 */
	private void RecordWalkHistory(final String userPhone, final int num) {
		// The remote call runs off the main thread; a returned flag of 1 counts as success, any
		// other value or a MitiException posts MSG_ERROR.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int flag = 0;
				
				try {
					flag = RemoteCaller.RecordWalkHistory(userPhone,num);
				} catch (MitiException e) {
					Logger.e(e);
					sendMessage(MSG_ERROR, "");
					return;
				}
				if (flag == 1) {
					sendMessage(MSG_WALKRECORD_SUCCESS, "");
				}
				else {
					sendMessage(MSG_ERROR, "");
				}
				
				

			}
		}).start();
	}
	/**
	 * Stores the value, shows it with the finish button it earns, and records it if this opening
	 * of the page has not yet.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		mSteps = event.values[0];
		stepnumber.setText(String.valueOf((int) mSteps));
		// The goal is read again from AndroidApplication here, so a goal saved from the dialog
		// applies from the next sensor event on.
		bt_finish.setVisibility(mSteps < AndroidApplication.getStepPlan() ? View.INVISIBLE : View.VISIBLE);
		if (!walkRecorded) {
			walkRecorded = true;
			RecordWalkHistory(AndroidApplication.getUserId_2(), (int) mSteps);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	
	private void showDialog() {
		View dialog_layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.walkset, null, false);
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setView(dialog_layout).create();
		final EditText goal = (EditText) dialog_layout
				.findViewById(R.id.goal_edittext1);
		goal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (goal.getText().length() >= 6) {
					Toast.makeText(getActivity(), "这种步数，专业运动员都很难达到哦~",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The phone input type brings up a numeric keypad, but the confirm button still checks the
		// text with its own pattern.
		goal.setInputType(InputType.TYPE_CLASS_PHONE);
		ImageView exit = (ImageView) dialog_layout.findViewById(R.id.exit1);
		exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btn_yes = (Button) dialog_layout.findViewById(R.id.btn_yes1);
		btn_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stepset = goal.getText().toString();
				// Accepts 1 to 6 digits. Empty, longer or other input leaves the dialog open with
				// no message.
				if (stepset.matches("\\d{1,6}")) {
					// The new goal is stored through AndroidApplication, which is where initialize
					// and onSensorChanged read it from.
					AndroidApplication.changeSharedPreferencesstepPlan(Integer
							.valueOf(stepset));
					String stap_str = "目标：" + stepset;
					volume.setText(stap_str);
					Toast.makeText(getActivity(), "设定成功！", Toast.LENGTH_SHORT)
							.show();
					dialog.dismiss();
				}
			}
		});

		dialog.show();
		// setLayout is called after show(); the dialog takes four fifths of the screen width and
		// half its height, so a 1080 by 1920 screen gives 864 by 960, with each division done
		// before the multiplication.
		dialog.getWindow().setLayout(
				ScreenUtils.getScreenWidth(getActivity()) / 5 * 4,
				ScreenUtils.getScreenHeight(getActivity()) / 2 * 1);
	}
	
	

	private String userId= null;
	private String openId = null;
	/**
	 * Only MSG_ERROR shows anything, while the page is still shown. MSG_WALKRECORD_SUCCESS falls to
	 * default and is ignored.
	 */
	private class WalkFragmentHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ERROR:
				// A result can arrive after the fragment has left its activity; getActivity() is
				// then null and the toast is skipped.
				if (getActivity() != null)
					Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
	

    private void sendMessage(int resultType, Object data) {
        Message msg = mHandler.obtainMessage();
        msg.what = resultType;
        msg.obj = data;
        // A delay of 0 queues the message on the main thread that created mHandler, so
        // handleMessage runs there after the work already queued.
        mHandler.sendMessageDelayed(msg, 0);
    }
}
