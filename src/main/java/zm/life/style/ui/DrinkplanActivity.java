/*
 * Shows the daily water target and a list of drink reminder times, each with a switch that turns
 * its daily alarm on or off. getData reads the stored times from DrinkTimeLogic, formats them as
 * rows with a time and an on/off flag, and stores them in mData, which MyAdapter renders. Toggling
 * a switch calls openAlarm or stopAlarm. These parse the row text back into hour and minute,
 * update the stored flag, and schedule or cancel a repeating AlarmManager broadcast to
 * AlarmReceiver; then they rebuild mData and invalidate the list. onResume rereads the target so
 * that a change made in WaterSetActivity appears on return.
 */
package zm.life.style.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zm.life.style.AndroidApplication;
import zm.life.style.R;
import zm.life.style.logic.DrinkTimeLogic;
import zm.life.style.receiver.AlarmReceiver;

public class DrinkplanActivity extends Activity {
	private ImageButton buttenwaterset;
	private TextView volume;
	private int drinknum;
	private String waterset;
	private ImageView imBack;
	MyAdapter adapter = null;
	/**
	 * Rows shown by the list; each map holds "info", the formatted time, and "flag", where "1" is
	 * on. The list is null when no times are stored.
	 */
	private List<Map<String, Object>> mData;
	private DrinkTimeLogic mdrinkTimeLogic = null;
	private List<PendingIntent> pushList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.drink_plan);
		mdrinkTimeLogic = new DrinkTimeLogic(getApplicationContext());
		pushList = new ArrayList<PendingIntent>();
		buttenwaterset = (ImageButton) findViewById(R.id.setting);
		imBack = (ImageView) findViewById(R.id.drinkplan_back);
		imBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		// The target is read here and again in onResume; this copy covers the first draw.
		waterset = String.valueOf(AndroidApplication.getWaterPlan());
		volume = (TextView) findViewById(R.id.text_content1);
		volume.setText("每日目标" + waterset
				+ "ml");
		buttenwaterset.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				Intent intent = new Intent(DrinkplanActivity.this,
						WaterSetActivity.class);
				startActivity(intent);
			}
		});

		ListView listView1 = (ListView) super.findViewById(R.id.listwarningtime);
		mData = getData();
		adapter = new MyAdapter(this);
		listView1.setAdapter(adapter);

	}

	/**
	 * Scratch values overwritten by each pass of the getData loop; nothing else reads them between
	 * calls.
	 */
	String hour0;
	String minute0;
	String flag0;

	private List<Map<String, Object>> getData() {
		Map<String, Object> map = null;
		List<Map<String, Object>> Maplist = null;
		List<Map<String, Object>> times = DrinkTimeLogic.get();
		int a = 0;
		if (times == null) {
			a = 0;
		} else {
			a = times.size();
		}

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < a; i++) {
			// 小时和分钟不足两位时补零
			if (Integer.valueOf(times.get(i).get("hour").toString()) < 10) {
				hour0 = 0 + times.get(i).get("hour").toString();
			} else {
				hour0 = times.get(i).get("hour").toString();
			}
			if (Integer.valueOf(times.get(i).get("min").toString()) < 10) {
				minute0 = 0 + times.get(i).get("min").toString();
			} else {
				minute0 = times.get(i).get("min").toString();
			}
			flag0 = times.get(i).get("flag").toString();

			// The separator is the full-width colon, the same character openAlarm and stopAlarm
			// split on; changing one without the other breaks the parse.
			String timeString = hour0 + "：" + minute0;
			System.out.print(timeString);
			if (times.get(i).get("hour") != null
					&& times.get(i).get("min") != null) {
				map = new HashMap<String, Object>();

				map.put("info", timeString);
				map.put("flag", flag0);
			}
			list.add(map);
		}
		// An empty or missing store yields null rather than an empty list, and getCount treats
		// null as zero rows.
		if (a == 0) {
			Maplist = null;
		} else {
			Maplist = list;
		}
		return Maplist;
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			int a = 0;
			if (mData == null) {
				a = 0;
			} else {
				a = mData.size();
			}
			return a;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.warning_time, null);
				holder.info = (TextView) convertView
						.findViewById(R.id.drink_time);
				holder.viewBtn = (Switch) convertView.findViewById(R.id.delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final String info = (String) mData.get(position).get("info");
			final String flag = (String) mData.get(position).get("flag");
			// A reused row still holds the listener of the row it showed before; it is dropped
			// first, so restoring this row's stored state goes through no listener.
			holder.viewBtn.setOnCheckedChangeListener(null);
			// A stored flag of "1" shows the switch on; any other value shows it off.
			holder.viewBtn.setChecked(flag.equals("1"));

			holder.info.setText(info);
			holder.viewBtn
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							if (isChecked) {
								openAlarm(position, info);
							} else {
								stopAlarm(position, info);

							}
						}
					});
			return convertView;
		}

	}

	public final class ViewHolder {

		public TextView info;
		public Switch viewBtn;

	}

	public void openAlarm(int position, String info) {
		// Example: "07：05" splits into "07" and "05", which are parsed to 7 and 5 for the lookup
		// by time.
		String hour = info.split("：")[0];
		String minute = info.split("：")[1];
		boolean state = DrinkTimeLogic.updateFlag(Integer.parseInt(hour),
				Integer.parseInt(minute), 1);// 1为打开，0为关闭
		// The alarm is scheduled only when the flag update reports success, so the stored flag and
		// the scheduled alarm change together.
		if (state) {
			addNotify(
					DrinkTimeLogic.getId(Integer.parseInt(hour),
							Integer.parseInt(minute)),
					Integer.parseInt(hour), Integer.parseInt(minute));
		}
		// Reloading from storage, rather than editing mData in place, keeps the rows matched to
		// what DrinkTimeLogic holds.
		mData = getData();
		adapter.notifyDataSetInvalidated();
	}

	public void stopAlarm(int position, String info) {
		String hour = info.split("：")[0];
		String minute = info.split("：")[1];
		DrinkTimeLogic.updateFlag(Integer.parseInt(hour),
				Integer.parseInt(minute), 0);// 1为打开，0为关闭
		// The alarm is cancelled whatever updateFlag returned.
		deleteNotify(Integer.valueOf(hour), Integer.valueOf(minute));
		mData = getData();
		adapter.notifyDataSetInvalidated();
	}

	/**
	 * 
	 * @param notifyID
	 *            通知Id，根据该id删除通知。
	 * @param hour
	 *            开始时间的小时
	 * @param minute
	 *            开始时间分钟
	 */

	public void addNotify(int notifyID, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);

		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// If the time has already passed today, the first trigger moves to tomorrow. At 14:30, a
		// reminder for 08:00 first fires at 08:00 the next day, while one for 20:00 fires today.
		if (Calendar.getInstance().getTimeInMillis() > calendar
				.getTimeInMillis()) {
			calendar.set(Calendar.DAY_OF_YEAR,
					calendar.get(Calendar.DAY_OF_YEAR) + 1);
		}

		Intent intent = new Intent(this, AlarmReceiver.class);
		// The action and the request code both carry the id, so each reminder gets its own
		// PendingIntent instead of replacing another's; deleteNotify rebuilds the same pair to
		// find it.
		intent.setAction("NOTIFICATION" + notifyID);
		intent.putExtra("notifyID", notifyID);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
				notifyID, intent, 0);

		// RTC_WAKEUP wakes the device at the wall-clock time, and INTERVAL_DAY repeats the
		// broadcast every 24 hours from the first trigger.
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// 设置重复时间(每天)

		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
				pendingIntent);
	}

	/**
	 * 
	 * @param hour
	 *            开始时间的小时
	 * @param minute
	 *            开始时间分钟
	 */
	public void deleteNotify(int hour, int minute) {
		int notifyID = mdrinkTimeLogic.getId(hour, minute);
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.setAction("NOTIFICATION" + notifyID);
		intent.putExtra("notifyID", notifyID);
		// FLAG_NO_CREATE only looks up a PendingIntent matching the one addNotify made, with the
		// same component, action and request code, and creates none.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
				notifyID, intent, PendingIntent.FLAG_NO_CREATE);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Refreshed on every resume, so a target set in WaterSetActivity shows when the user comes
		// back.
		waterset = String.valueOf(AndroidApplication.getWaterPlan());
		volume = (TextView) findViewById(R.id.text_content1);
		volume.setText("每日目标" + waterset
				+ "ml");
	}
}
