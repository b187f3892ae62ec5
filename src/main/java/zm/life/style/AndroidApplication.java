package zm.life.style;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.util.LinkedList;
import java.util.List;

import zm.life.style.domain.Enums;
import zm.life.style.util.CacheHelper;
import zm.life.style.util.Logger;

public class AndroidApplication extends Application implements Thread.UncaughtExceptionHandler {

	public static String TAG = "MITI_NEWS";

	private static final String DEFAULT_USER = "";

	/**
	 * Filled by addActivity and removeActivity and emptied by exit, which finishes every activity
	 * still listed.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	/**
	 * Assigned in onCreate, so getInstance returns null until the application has been created.
	 */
	private static AndroidApplication instance;

	/**
	 * app运行状态
	 */
	public static boolean isStop = true;
	/**
	 * Assigned in onCreate; every static writer below calls edit() on it and throws
	 * NullPointerException if called earlier.
	 */
	public static SharedPreferences sharedPreferences;

	/**
	 * Loaded from the "lasttime" key with a null default, so it stays null until
	 * setSharedPreferencesLasttime has saved a value once.
	 */
	public static String lasttime;
	/**
	 * 网络状态
	 */
	private static Enums.NetStatus netStatus;
	/**
	 * user
	 */
	public static String userId = "";
	public static String descri = "";
	public static String userName = "";
	/**
	 * 喝水数据
	 */
	public static int waterPlan = 8;
	/**
	 * Progress toward waterPlan, persisted under "now"; drinkWater raises it by one and isFinish
	 * compares it with the plan.
	 */
	public static int waterNow;
	public static int drinkFlag;
	/**
	 * 步行目标
	 */
	public static int stepPlan = 10000;
	/**
	 * 微信
	 */
	public static String wxid = "";
	public static String wxName = "";
	/**
	 * 同步
	 */
	public static Object mLock;
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}
	/**
	 * user
	 */
	public static void changeSharedPreferences(String userName) {
		// commit() writes synchronously, so the value is on disk before the in-memory field is
		// changed on the next lines.
		SharedPreferences.Editor editor=	sharedPreferences.edit();
		editor.putString("user", userName);
		editor.commit();
		setUserId(userName);
	}

	public static void changeSharedPreferencesPlan(int plan) {
		SharedPreferences.Editor editor=	sharedPreferences.edit();
		editor.putInt("plan", plan);
		editor.commit();
		setWaterPlan(plan);
	}

	/**
	 * Writes the same "user" key and field as changeSharedPreferences, so the two methods have
	 * identical effects.
	 */
	public static void setSharedPreferences(String userName) {
		SharedPreferences.Editor editor=	sharedPreferences.edit();
		editor.putString("user", userName);
		editor.commit();
		setUserId(userName);
	}

	public static void changeSharedPreferencesNow(int now) {
		SharedPreferences.Editor editor=	sharedPreferences.edit();
		editor.putInt("now", now);
		editor.commit();
		setWaterNow(now);
	}

	public static void setSharedPreferencesLasttime(String lasttime) {
		SharedPreferences.Editor editor=	sharedPreferences.edit();
		editor.putString("lasttime", lasttime);
		editor.commit();
		setLastTime(lasttime);
	}
	public static void setSharedPreferenceswxid(String wxid) {
		SharedPreferences.Editor editor=	sharedPreferences.edit();
		editor.putString("wxid", wxid);
		editor.commit();
		setUserOpenid(wxid);
	}

	public static void setSharedPreferencesWX(String wxName) {
		SharedPreferences.Editor editor=	sharedPreferences.edit();
		editor.putString("wxname", wxName);
		editor.commit();
		// Assigns the field directly because wxName has no setter.
		AndroidApplication.wxName = wxName;
	}

	public static void changeSharedPreferencesstepPlan(int stepPlan) {
		SharedPreferences.Editor editor=	sharedPreferences.edit();
		editor.putInt("stepPlan", stepPlan);
		editor.commit();
		AndroidApplication.stepPlan = stepPlan;
	}
	@Override
	public void onCreate() {
		super.onCreate();

		/**
		 * 传入appkey的值
		 */
		UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "c4002", 1, null);

		instance = this;
		// Created fresh on each process start, so any code locking on it before onCreate would
		// find null.
		mLock=new Object();
		sharedPreferences=getSharedPreferences("userInfo",MODE_PRIVATE);

		// An empty default means no saved user, and userId then keeps its initial empty string.
		String userName=sharedPreferences.getString("user","");
		if (!userName.equals("")) {
			setUserId(userName);
		}

		// Defaults of 8 and 0 match the field initialisers, so a fresh install starts at plan 8
		// with no progress.
		int waterPlan=sharedPreferences.getInt("plan",8);
		int now=sharedPreferences.getInt("now",0);

		String lasttimestring=sharedPreferences.getString("lasttime",null);


		setWaterPlan(waterPlan);
		setWaterNow(now);
		setLastTime(lasttimestring);
		setUserOpenid(sharedPreferences.getString("wxid",""));
		wxName=sharedPreferences.getString("wxname","");
		stepPlan=sharedPreferences.getInt("stepPlan",10000);
		// Installed last, so an exception in the earlier steps of onCreate still reaches the
		// previous default handler.
		Thread.setDefaultUncaughtExceptionHandler(this);
		Logger.d("Mitinews applcaiton has been created");
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		// Logs the error, finishes the tracked activities, then kills the process; System.exit(1)
		// runs only if killProcess has not already ended it.
		Logger.e(e);
		exit();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}

	public void exit() {
		for (Activity activity : activityList) {
			try {
				// Each finish is wrapped on its own so one failing activity does not stop the rest
				// from being finished.
				activity.finish();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
		// Cleared after the loop rather than inside it, since removing from the list during the
		// for-each would throw ConcurrentModificationException.
		activityList.clear();
		isStop = true;
		CacheHelper.cleanRunningCache();
	}

	public static AndroidApplication getInstance() {
		return instance;
	}


	public static Enums.NetStatus getNetStatus() {
		return netStatus;
	}

	public static void setNetStatus(Enums.NetStatus netStatus) {
		AndroidApplication.netStatus = netStatus;
	}

	public static void setUserId(String userId) {
		AndroidApplication.userId = userId;
	}
	public static String getUserId_2() {
		return AndroidApplication.userId;
	}

	public static void setUserdes(String userdes) {
		AndroidApplication.descri = userdes;
	}
	public static String getUserdes() {
		return AndroidApplication.descri;
	}
	public static void setUserName(String userName) {
		AndroidApplication.userName = userName;
	}
	public static String getUserName() {
		return AndroidApplication.userName;
	}


	public static void setWaterPlan(int plan) {
		waterPlan=plan;
	}
	public static int getWaterPlan() {
		return waterPlan;
	}

	public static void setWaterNow(int now) {
		waterNow=now;
	}
	public static int getWaterNow() {
		return waterNow;
	}
	public static void drinkWater() {
		// Increments and persists in one step: with waterNow at 3, it becomes 4 and "now" is
		// committed as 4.
		waterNow++;
		changeSharedPreferencesNow(waterNow);
	}
	public static boolean isFinish(){
		// Counts as finished once progress reaches the plan: with plan 8, a count of 7 gives false
		// and 8 or 9 give true.
		if(waterNow>=waterPlan){
			return true;
		}
		else {
			return false;
		}

	}
	public static void setLastTime(String time) {
		lasttime=time;
	}
	public static String getLasttime() {
		return lasttime;
	}
	public static void setUserOpenid(String openid) {
		wxid=openid;
	}
	public static String getUserOpenid() {
		return wxid;
	}
	/**
	 * Returns the same field as getUserOpenid.
	 */
	public static String getwxid() {
		return wxid;
	}
	public static void setDrinkFlag(int flag) {
		drinkFlag=flag;
	}
	public static int getStepPlan() {
		return stepPlan;
	}
	public static String getCurrentUser() {
		return "";
	}
}
