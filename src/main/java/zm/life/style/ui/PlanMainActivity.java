/*
 * Tracks daily water drinking against a plan: the screen shows drinks so far as "count/plan杯",
 * fills a drawable by an equal level step per drink, and blocks the drink button during a cooldown
 * between drinks. onCreate resets progress on the day's first open, judged by the stored
 * last-drink time, and otherwise restores it. initTime starts a background load of the cooldown
 * interval, whose result reaches PlanMainHandler on the main thread. That handler resumes any
 * cooldown still running from the last drink and only then attaches the drink button's listener. A
 * dialog sets a new plan or clears the count, cancelling both timers.
 */
package zm.life.style.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

import zm.life.style.AndroidApplication;
import zm.life.style.R;
import zm.life.style.controls.ScreenUtils;
import zm.life.style.controls.TimeCountUtil;
import zm.life.style.domain.MitiException;
import zm.life.style.http.RemoteCaller;
import zm.life.style.util.Logger;

public class PlanMainActivity extends Activity {

	private Handler mHandler1;
	/**
	 * Format of the stored last-drink time; isTodayFirstLogin relies on the date and time being
	 * separated by a space.
	 */
	SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private ImageView mImageView;
	private Resources resources;
	private Drawable drawable;
	private TextView volume;
	private TextView bottom;
	/**
	 * Null when no drink is recorded for today, which skips the resumed cooldown in the handler.
	 */
	private String lastDrinkTime;
	private Timer mTimer;
	private TimeCountUtil mTimeCountUtil;
	/**
	 * Full-length cooldown, created once the interval loads and restarted on every drink; time1
	 * below holds only the remainder resumed from an earlier drink.
	 */
	private TimeCount time;
	private Button buttenwaterset;
	private Button drinkone;
	private String waterset;
	String todayTime;
	/**
	 * Cooldown length in seconds, written on the loader thread and read on the main thread after
	 * the finish message.
	 */
	private int waterTime;
	private int drinknum;
	int selectColor;
	private PlanMainHandler mHandler = null;
	private final int FLAG = 9527;
	private ClipDrawable mClipDrawable;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.planmain);
		// The level of this drawable (0 to 10000) shows progress; each drink adds 5000 / plan, so
		// plan 8 gives steps of 625 and a full plan reaches 5000.
		drawable = ((ImageView) findViewById(R.id.loadingprogress)).getDrawable();
		buttenwaterset = (Button) findViewById(R.id.buttonwaterset);
		drinkone = (Button) findViewById(R.id.drink);
		bottom  = (TextView)findViewById(R.id.destinationbottom);
		mHandler = new PlanMainHandler();
		// initTime reads lastDrinkTime before the first-login check below may null it; the handler
		// still sees the reset value because its message is queued on the main thread and runs
		// after onCreate returns.
		initTime();
		buttenwaterset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		volume = (TextView) findViewById(R.id.volume);
		// New day or no record: clear the stored time and count so the cooldown and the level
		// start from zero.
		if (isTodayFirstLogin()) {
			AndroidApplication.setSharedPreferencesLasttime(null);
			AndroidApplication.changeSharedPreferencesNow(0);
			drinknum = 0;
			lastDrinkTime = null;
		} else {
			drinknum = AndroidApplication.getWaterNow();
			// The level that the drinks so far have filled, as init() adds it per drink.
			drawable.setLevel(drinknum * (5000 / AndroidApplication.getWaterPlan()));
		}
		waterset = String.valueOf(AndroidApplication.getWaterPlan());
		String val = drinknum+"/"+waterset+"杯";
		volume.setText(val);
	}

	private void initTime() {
		lastDrinkTime = AndroidApplication.getLasttime();
		loadWaterTime();
	}
	
	/**
	 * Adds one drink's step to the level and records the drink time, which later decides both the
	 * first-login check and the resumed cooldown. With plan 3 the step is 5000 / 3 = 1666.
	 */
	private void init() {
		waterset = String.valueOf(AndroidApplication.getWaterPlan());
		int levelStep = 5000 / Integer.valueOf(waterset);
		drawable.setLevel(drawable.getLevel() + levelStep);
		
		AndroidApplication.setSharedPreferencesLasttime(sdf.format(new Date()));
	}
	
	private long getTimeMillis(String timeString) throws ParseException {
		return sdf.parse(timeString).getTime();
	 }
	
	/**
	 * Milliseconds from startTime to endTime; both strings must match sdf, or ParseException is
	 * thrown.
	 */
	private long calDateDifferent(String startTime, String endTime) throws ParseException {   
	    long stime = getTimeMillis(startTime);
	    long etime = getTimeMillis(endTime);
	    return etime - stime;
	}
	
	TimeCount time1;
	/**
	 * Cooldown timer ticking every 500 ms: while running it disables the drink button and shows
	 * the time left, and on finish it restores the button's label, click and background.
	 */
	class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		public void onTick(long millisUntilFinished) {
			drinkone.setClickable(false);
			drinkone.setBackground(getResources().getDrawable(R.drawable.bt_shape2));
			// Integer division drops the fraction, so 1500 ms left shows as 1 second.
			String val = formatTimeS(millisUntilFinished/1000)+"后继续饮水";
			drinkone.setText(val);
		}
		
		/**
		 * Builds "HH:MM:SS" above one hour and "MM:SS" otherwise: 3725 gives "01:02:05", 125 gives
		 * "02:05".
		 */
		public String formatTimeS(long second) {  
	        StringBuffer sb = new StringBuffer();  
	  
	        if (second > 3600) {  
	            long hour = second / 3600;  
	            sb.append(hour < 10 ? "0" + hour + ":" : hour + ":");  
	  
	            changeSeconds(second, (int) (second % 3600 / 60), sb);  
	        } else {  
	            changeSeconds(second, (int) (second % 3600 / 60), sb);  
	        }  
	  
	        return sb.toString();  
	    }
		
		/**
		 * i arrives as the minutes and is reused for the seconds, each padded to two digits.
		 */
		private void changeSeconds(long second, int i, StringBuffer sb) {
			sb.append(i < 10 ? "0" + i + ":" : "" + i + ":");  
			  
			i = (int) (second % 3600 % 60);  
			sb.append(i < 10 ? "0" + i : "" + i);
		}

		@Override
		public void onFinish() {
			drinkone.setText("饮水");
			drinkone.setClickable(true);
			drinkone.setBackground(getResources().getDrawable(R.drawable.bt_shape1));
		}
	}
	
	/**
	 * Created in onCreate on the main thread, so these cases run there and may touch views.
	 */
	private class PlanMainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ERROR:
				// Fallback interval in seconds, used when loading fails. loadWaterTime then sends
				// the finish case too, which attaches the drink listener with it.
				waterTime = 10000;
				break;
			case MSG_LOADTIME_FINISH: {
				// The current time in the same format as the stored one, so both parse with sdf.
				String endTime = sdf.format(new Date());
				long elapsed = 0;
				if (lastDrinkTime != null) {
					try {
						elapsed = calDateDifferent(lastDrinkTime, endTime);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				  boolean flag = false;
				  // Example: waterTime 1800 and elapsed 600000 ms leaves 1800000 - 600000 =
				  // 1200000 ms, a 20-minute resumed cooldown.
				  long interval = waterTime*1000;
				  if (elapsed<interval) {
					  flag = true & (lastDrinkTime != null);
				   	}
				  if (flag) {
					  long millisInFuture = waterTime*1000-elapsed;
					  time1 = new TimeCount(millisInFuture, 500);
					  time1.start();
				  }
				}
				time = new TimeCount(waterTime*1000,500);
				// The drink button has no listener until this case runs, so taps do nothing while
				// the interval is still loading.
				drinkone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						init();
						AndroidApplication.drinkWater();
						// Re-reads the count from AndroidApplication after drinkWater instead of
						// incrementing locally, keeping the screen in step with the stored value.
						drinknum = AndroidApplication.getWaterNow();
						String val = drinknum+"/"+waterset+"杯";
						volume.setText(val);
						if (AndroidApplication.isFinish()) {
							bottom.setText("恭喜您完成本日的饮水目标，请继续保持");
						}
						// Starts the full cooldown after each drink.
						time.start();
					}
				});
				break;
			}
			}
		}
	}
	
	/**
	 * Goal dialog. Confirm stores a new plan (a whole number above 0) and resets progress. The
	 * cancel button clears today's count but keeps the plan. time exists only once the interval
	 * has loaded (or failed to).
	 */
	private void showDialog() {
		View view = LayoutInflater.from(PlanMainActivity.this).inflate(
				R.layout.waterset, null, false);
		final AlertDialog dialog = new AlertDialog.Builder(PlanMainActivity.this)
				.setView(view).create();
		final EditText goal = (EditText) view.findViewById(R.id.goal_edittext);
		// The phone keypad also allows symbols such as + and #, which the digit check on confirm
		// rejects.
		goal.setInputType(InputType.TYPE_CLASS_PHONE);
		ImageView exit = (ImageView) view.findViewById(R.id.exit);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button btn_yes = (Button) view.findViewById(R.id.btn_yes);
		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				waterset = goal.getText().toString();
				// One to nine digits keeps parseInt within int range, and above 0 rules out a zero
				// plan, which would divide by zero in the level step.
				if (waterset.matches("\\d{1,9}") && Integer.parseInt(waterset) > 0) {
					AndroidApplication.changeSharedPreferencesPlan(Integer.parseInt(waterset));
					if (time != null) {
						time.cancel();
						// cancel() does not call onFinish, so it is invoked directly to re-enable
						// the button and restore its label.
						time.onFinish();
					}
					if (time1 != null) {
						time1.cancel();
						time1.onFinish();
					}
					drawable.setLevel(0);
					drinknum = 0;
					// Only the count is cleared; the stored last-drink time stays, so reopening
					// the same day is not treated as a first login.
					AndroidApplication.changeSharedPreferencesNow(drinknum);
					String val = drinknum+"/"+waterset+"杯";
					volume.setText(val);
					Toast.makeText(getApplicationContext(), "设定成功！", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				} else {
					Toast.makeText(getApplicationContext(), "您尚未输入饮水目标",Toast.LENGTH_SHORT).show();
				}
			}
		});
		Button btn_NO = (Button) view.findViewById(R.id.bt_cancel);
		btn_NO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (time != null) {
					time.cancel();
					time.onFinish();
				}
				if (time1 != null) {
					time1.cancel();
					time1.onFinish();
				}
				drawable.setLevel(0);
				drinknum = 0;
				AndroidApplication.changeSharedPreferencesNow(drinknum);
				String val = drinknum+"/"+waterset+"杯";
				volume.setText(val);
				Toast.makeText(getApplicationContext(), "已清空", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		dialog.show();
		// Sized after show(), at four fifths of the screen width and half its height.
		dialog.getWindow().setLayout(
				ScreenUtils.getScreenWidth(PlanMainActivity.this) / 5 * 4,
				ScreenUtils.getScreenHeight(PlanMainActivity.this) / 2 * 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cooldowns end with the screen; a new one resumes from the stored last drink time.
		if (time != null) time.cancel();
		if (time1 != null) time1.cancel();
	}

	// 加载间隔时间
	private void loadWaterTime() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs off the main thread because this is a network call; waterTime is only
					// read after the finish message arrives.
					waterTime = RemoteCaller.getWaterTime();
				} catch (MitiException e) {
					Logger.e(e);
					// Error is queued before finish, so the finish case already sees the fallback
					// interval of 10000 seconds.
					sendMessage(MSG_ERROR, "");
					sendMessage(MSG_LOADTIME_FINISH, "");
					return;
				}
				try {
					sendMessage(MSG_LOADTIME_FINISH, "");
				} catch (Exception e) {
					Logger.e(e);
					sendMessage(MSG_ERROR, null);
				}
			}
		}).start();
	}
	
	private static final int MSG_ERROR = 1;
	private static final int MSG_LOADTIME_FINISH = 2;
	/**
	 * A zero delay still queues the message, so it is handled after the main thread's current
	 * work, such as onCreate.
	 */
	private void sendMessage(int flag, Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = flag;
		msg.obj = obj;
		mHandler.sendMessageDelayed(msg, 0);
	}
	
	/**
	 * True when no last-drink time is stored or its date part (before the space) differs from
	 * today's yyyy-MM-dd. Sets todayTime only when a time is stored.
	 */
	private boolean isTodayFirstLogin() {
		String lastTime = AndroidApplication.getLasttime();
		if (lastTime != null) {
			int index = lastTime.indexOf(" ");
			String date = lastTime.substring(0, index);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			todayTime = format.format(new Date());
			if (!date.equals(todayTime)) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
}
