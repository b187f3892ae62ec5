/*
 * Shows a daily water-intake page with today's total against a plan, a progress gauge, a drink
 * button with a cooldown, and the login or WeChat binding state. Stored values come from
 * AndroidApplication. Each remote call runs on its own worker thread and reports back through
 * mHandler, so PlanMainHandler applies every result on the main thread. At start the fragment
 * resets the stored total on a new day and then loads the reminder interval; the drink button gets
 * its listener only when that load finishes, or fails and uses a fallback. The WeChat path chains
 * getOpenid, checkWxBind and then saveOpenid or bindWX through handler messages, and ends by
 * refreshing the login widgets.
 */
package zm.life.style.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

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
import zm.life.style.ui.AccountActivity;
import zm.life.style.ui.DrinkplanActivity;
import zm.life.style.ui.LoginActivity;
import zm.life.style.util.Logger;

/**
 * Fragment whose view is the planmain layout; its fields are shared between the main thread and
 * worker threads, which write waterTime, wxName and wxOpenId before posting a message.
 */
public class DrinkFragment extends Fragment {

    private static final int MSG_ERROR = 1;

    private Resources resources;
    private TextView bottom;
    private Timer mTimer;

    /**
     * Created in initialize() before any worker starts, since sendMessage obtains its messages
     * from it; it is built on the main thread, so handleMessage runs there.
     */
    PlanMainHandler mHandler = null;

    private TimeCount time;
    TimeCount time1;

    private Button buttenwaterset;
    private Button drinkone;
    private ImageView drink_ads;

    private ImageView mImageView;
    private ClipDrawable mClipDrawable;
    private TimeCountUtil mTimeCountUtil;
    private Drawable drawable;

    /**
     * Reminder interval in seconds; every use multiplies it by 1000 to get milliseconds. It is
     * written by the loader thread, or set to 10000 by MSG_ERROR.
     */
    private int waterTime;
    /**
     * Today's intake in ML, mirrored from AndroidApplication.getWaterNow().
     */
    private int drinknum;
    private String drinkset;
    private String waterset;
    /**
     * Time of the last recorded drink in the sdf pattern, or null when there is none today.
     */
    private String lastDrinkTime;
    private final int FLAG = 9527;
    private String userId = null;
    private String openId = null;
    private TextView edit_phone;
    private Button button_account;

    // 微信登录相关
    private Handler mHandler1;
    /**
     * MSG_DRINKRECORD_SUCCESS has no case in PlanMainHandler and falls to default, so a successful
     * upload changes nothing on screen.
     */
    private static final int MSG_LOADTIME_FINISH = 2;
    private static final int MSG_OPENID_SUCCESS = 3;
    private static final int MSG_LOGIN_ERROR = 4;
    private static final int MSG_WXLOGIN_SUCCESS = 5;
    private static final int MSG_WXBIND_ALREADY = 6;
    private static final int MSG_WXBIND_STANDBY = 7;
    private static final int MSG_WXBIND_DEL = 8;
    private static final int MSG_DRINKRECORD_SUCCESS = 9;
    private String openidcode;
    /**
     * wxName and wxOpenId are filled by getOpenid's worker from the server reply; the handler
     * reads them later as it continues the WeChat flow.
     */
    private String wxName;
    private String wxOpenId;

    private Button buttonlogin;
    private TextView volume;
    int selectColor;
    String todayTime;


    /**
     * Shared pattern for stored drink times. Formatting and parsing of lastDrinkTime both go
     * through it, and isTodayFirstLogin relies on the space between the date and the time.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.planmain, null);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, because initialize() looks up every widget through
        // getView().
        initialize();
    }

    /**
     * Wires the page from stored state: it starts the interval load, resets the day's total when
     * the last drink was on an earlier day, shows the total, and shows or hides the login, account
     * and identity widgets.
     */
    private void initialize() {
        // The loadingprogress image's drawable is the fill gauge; init() raises its level with
        // each recorded drink.
        drawable = ((ImageView) getView().findViewById(R.id.loadingprogress))
                .getDrawable();

        // 广告栏
        drink_ads = (ImageView) getView().findViewById(R.id.drink_ads);
        buttenwaterset = (Button) getView().findViewById(R.id.buttonwaterset);
        drinkone = (Button) getView().findViewById(R.id.drink);
        bottom = (TextView) getView().findViewById(R.id.destinationbottom);

        // Must come before initTime(), whose worker thread posts through mHandler.
        mHandler = new PlanMainHandler();

        // 未登录状态下跳转到login页面
        buttonlogin = (Button) getView().findViewById(R.id.buttonlogin);
        // Reads lastDrinkTime before the day check below may clear it. The handler runs on this
        // same main thread, so the interval reply is handled only after initialize() returns, and
        // the cooldown check sees the null set for a new day.
        initTime();

        userId = AndroidApplication.getUserId_2();
        openId = AndroidApplication.getUserOpenid();
        AndroidApplication.setDrinkFlag(1);
        // Logged out means both the phone id and the WeChat openid are empty strings; both getters
        // must return non-null here, since equals is called on them.
        if (userId.equals("") && openId.equals("")) {// 登录状态判断
            buttonlogin.setOnClickListener(new OnClickListener() { // 未登录
                @Override
                public void onClick(View v) {
                    Intent intent_back_account = new Intent(getActivity(),
                            LoginActivity.class);
                    startActivity(intent_back_account);

                }
            });
        } else {
            buttonlogin.setVisibility(View.GONE);
        }


        /**
         * 点击进入添加饮水步骤
         */
        buttenwaterset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(getActivity(),
                        DrinkplanActivity.class);
                startActivity(intent2);
            }

        });
        // 饮水量
        volume = (TextView) getView().findViewById(R.id.volume);
        // A new day, or no stored time, zeroes the stored and the local total and forgets the last
        // drink, so no cooldown carries over from an earlier day.
        if (isTodayFirstLogin()) {
            AndroidApplication.setSharedPreferencesLasttime(null);// 今日首次打开，清空上次记录时间
            AndroidApplication.changeSharedPreferencesNow(0);
            drinknum = 0;
            lastDrinkTime = null;
        } else {
            drinknum = AndroidApplication.getWaterNow();// 获取当前饮水量
        }

        waterset = String.valueOf(AndroidApplication.getWaterPlan());// 获取设置的饮水量
        // For example, 750 drunk with a plan of 2000 shows 750/2000ML.
        volume.setText(drinknum + "/" + waterset + "ML");

        // 账号
        button_account = (Button) getView().findViewById(R.id.button_account);
        if (userId.equals("") && openId.equals("")) {// 登录判断
            button_account.setVisibility(View.GONE);
        } else {
            button_account.setVisibility(View.VISIBLE);
            button_account.setOnClickListener(new OnClickListener() {// 已登录

                @Override
                public void onClick(View v) {
                    Intent intent_back_account = new Intent(getActivity(),
                            AccountActivity.class);
                    startActivity(intent_back_account);

                }
            });
        }
        edit_phone = (TextView) getView().findViewById(R.id.edit_phone);
        if (userId.equals("") && openId.equals("")) {
            edit_phone.setVisibility(View.GONE);
        } else {
            edit_phone.setVisibility(View.VISIBLE);
            // Phone-only login shows the masked phone and WeChat-only login shows the openid; when
            // both exist, the phone wins.
            if (openId.equals("") && !userId.equals("")) {
                // 手机号***d格式
                String str = userId.replaceAll("(\\d{3})\\d{4}(\\d{4})",
                        "$1****$2");
                edit_phone.setText(str);
            } else if (!openId.equals("") && userId.equals("")) {
                edit_phone.setText(openId);
            } else {
                String str = userId.replaceAll("(\\d{3})\\d{4}(\\d{4})",
                        "$1****$2");
                edit_phone.setText(str);
            }
        }
    }

    // 初始化时间：获取上次喝水时间
    private void initTime() {
        // Read before loadWaterTime() starts, so the cooldown computed on MSG_LOADTIME_FINISH
        // measures from this stored time.
        lastDrinkTime = AndroidApplication.getLasttime();
        loadWaterTime();
    }

    /**
     * Called after each recorded drink: adds 5000 / plan to the gauge level and stores now as the
     * last drink time. With a plan of 2000 the step is 5000/2000 = 2 by integer division; the plan
     * must be non-zero, or the division throws.
     */
    private void init() {

        waterset = String.valueOf(AndroidApplication.getWaterPlan());
        int value = 5000 / Integer.valueOf(waterset);
        drawable.setLevel(drawable.getLevel() + value);
        // This stored time becomes lastDrinkTime on the next page load, and it is what
        // isTodayFirstLogin compares against today.
        AndroidApplication.setSharedPreferencesLasttime(sdf.format(new Date()));
    }

    /**
     * Parses with the shared sdf; a string not in that pattern throws ParseException to the
     * caller.
     */
    private long getTimeMillis(String time) throws ParseException {
        return sdf.parse(time).getTime();
    }

    /**
     * 计算日期差（毫秒）
     */
    private long calDateDifferent(String startTime, String endTime)
            throws ParseException {
        // For example, a last drink at 10:00:00 and now at 10:10:00 on the same day give 600000
        // ms.
        long start = getTimeMillis(startTime);
        long end = getTimeMillis(endTime);
        return end - start;
    }

    /**
     * 自定义喝水量 对话框
     */
    private void showDialog1() {
        // Builds the amount dialog from the drinkset layout; closing it through exit1 leaves all
        // totals untouched.
        final View dialogView = LayoutInflater.from(getActivity()).inflate(
                R.layout.drinkset, null, false);
        final AlertDialog dialog1 = new AlertDialog.Builder(getActivity())
                .setView(dialogView).create();

        final EditText goal_edittext1 = (EditText) dialogView
                .findViewById(R.id.goal_edittext1);
        // Prefilled with 250 ML. The phone input type brings up a digit keypad but still allows
        // other characters, hence the regex checks on submit.
        goal_edittext1.setText("250");
        goal_edittext1.setGravity(Gravity.CENTER);
        goal_edittext1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        goal_edittext1.setInputType(InputType.TYPE_CLASS_PHONE);

        ImageView exit = (ImageView) dialogView.findViewById(R.id.exit1);
        exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog1.dismiss();
            }
        });
        Button submit = (Button) dialogView.findViewById(R.id.btn_yes1);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drinkset = goal_edittext1.getText().toString();
                // One to four digits are recorded: the amount is added to the stored total, saved,
                // then uploaded. Empty or other input does nothing and the dialog stays open.
                if (drinkset.matches("\\d{1,4}")) {
                    // Builds on the stored total: 500 stored plus 250 entered gives 750, which is
                    // written back before the upload.
                    drinknum = AndroidApplication.getWaterNow()
                            + Integer.parseInt(drinkset);
                    AndroidApplication.setWaterNow(drinknum);
                    // The upload runs on its own thread and its result only reaches the handler,
                    // so the local total stays even if the server call fails.
                    RecordDrinkHistory(AndroidApplication.getUserId_2(),
                            Integer.parseInt(drinkset));// 上传记录后台
                    // Stores this drink's time, which the next day check and the next cooldown
                    // measure from.
                    init();
                    volume.setText(drinknum + "/" + waterset + "ML");
                    Toast.makeText(getActivity(), "记录成功！", Toast.LENGTH_SHORT)
                            .show();
                    dialog1.dismiss();
                } else if (drinkset.matches("\\d{5,}")) {
                    // Five or more digits keep only the first three, so 123456 becomes 123, which
                    // is passed to changeSharedPreferencesPlan; the total is not changed and the
                    // dialog stays open.
                    drinkset = drinkset.substring(0, 3);
                    AndroidApplication
                            .changeSharedPreferencesPlan(Integer
                                    .parseInt(drinkset));
                    Toast.makeText(getActivity(), "这种饮水量，超人才能达到哦~",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
        dialog1.show();
        // Sized to four fifths of the screen width and half its height by integer division; a
        // width of 1080 gives 1080/5*4 = 864.
        dialog1.getWindow().setLayout(
                (ScreenUtils.getScreenWidth(getActivity()) / 5 * 4),
                (ScreenUtils.getScreenHeight(getActivity()) / 2 * 1));
    }

    // 上传记录服务器 需要用户手机号参数
    private void RecordDrinkHistory(final String userPhone, final int num) {
        // Sends one entry on a worker thread. A reply of 1 means success; any other reply, or a
        // MitiException, posts MSG_ERROR, which also sets the reminder interval to its fallback.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Starts at 2, so only an explicit 1 from the server counts as recorded.
                int back = 2;
                try {

                    back = RemoteCaller.RecordDrinkHistory(userPhone, num);
                } catch (MitiException err) {
                    Logger.e(err);
                    sendMessage(MSG_ERROR, "");
                    return;
                }
                // 成功记录
                if (back == 1) {
                    sendMessage(MSG_DRINKRECORD_SUCCESS, "");
                } else { // 记录失败
                    sendMessage(MSG_ERROR, "");
                }
            }
        }).start();
    }

    /**
     * 获取喝水提醒时间
     */
    private void loadWaterTime() {
        // Fetches the reminder interval off the main thread. On failure MSG_ERROR is queued before
        // MSG_LOADTIME_FINISH, and the handler takes them in that order, so the fallback is set
        // before the button is wired.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Written from this worker thread; the handler reads it only after
                    // MSG_LOADTIME_FINISH arrives.
                    waterTime = RemoteCaller.getWaterTime();
                } catch (MitiException err) {
                    Logger.e(err);
                    sendMessage(MSG_ERROR, "");
                    // the drink button then works with the fallback interval
                    sendMessage(MSG_LOADTIME_FINISH, "");
                    return;
                }
                try {
                    // 加载成功
                    sendMessage(MSG_LOADTIME_FINISH, "");
                } catch (Exception err) {
                    Logger.e(err);
                    sendMessage(MSG_ERROR, null);
                    return;
                }

            }
        }).start();
    }

    // 微信登录&绑定

    private void checkWxBind(final String wxid, final String nickname) {
        // Asks the server which account, if any, owns the WeChat id. The reply none means unbound:
        // a phone login leads to MSG_WXBIND_ALREADY, otherwise MSG_WXBIND_STANDBY. An empty reply
        // leads to standby and error to a login error. Any other reply is taken as the bound
        // account's id: if it matches the current phone login a toast is shown, another id posts
        // MSG_WXBIND_DEL, and no phone login leads to standby.
        new Thread(new Runnable() {
            String user;

            @Override
            public void run() {

                try {
                    user = RemoteCaller.checkWxBind(wxid, nickname);
                    if (user.equals("none")) { // 登录去绑定
                        if (!AndroidApplication.getUserId_2().equals("")) {
                            // 之前登录过
                            sendMessage(MSG_WXBIND_ALREADY, "");
                        } else {
                            sendMessage(MSG_WXBIND_STANDBY, "");// 未登录
                        }

                    } else if (user.equals("none") || user.equals("")
                            || user.equals("error")) {
                        if (user.equals("")) // 访问不成功
                            sendMessage(MSG_WXBIND_STANDBY, "");
                        else
                            sendMessage(MSG_LOGIN_ERROR, R.string.LoginError3);
                    } else {
                        // 已绑定 提醒
                        if (!AndroidApplication.getUserId_2().equals("")) {
                            if (user.equals(AndroidApplication.getUserId_2())) {
                                // Toast 需在主线程显示
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), "已登录",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else // 微信号已绑定
                                sendMessage(MSG_WXBIND_DEL, "");
                        } else {
                            sendMessage(MSG_WXBIND_STANDBY, "");// 未登录
                        }
                    }
                } catch (MitiException err) {
                    Logger.e(err);
                    sendMessage(MSG_ERROR, "");
                    return;

                }
            }
        }).start();
    }

    // 删除微信
    private void deleteWX(final String wxid) {
        // Asks the server to remove the WeChat binding. A state of 1 continues with
        // MSG_WXBIND_STANDBY, which saves or binds the stored wxOpenId again depending on the
        // phone login; anything else posts MSG_ERROR.
        new Thread(new Runnable() {
            int state = 2;
            @Override
            public void run() {
                try {
                    state = RemoteCaller.deleteWX(wxid);
                    if (state == 1) {
                        sendMessage(MSG_WXBIND_STANDBY, "");
                    }else{
                        sendMessage(MSG_ERROR, "");
                    }
                } catch (MitiException err) {
                    Logger.e(err);
                    sendMessage(MSG_ERROR, "");
                    return;
                }

            }
        }).start();


    }


    /**
     * Callable from worker threads; it queues with zero delay so results reach the main thread.
     * handleMessage switches on what alone, so obj (an empty string, null or a string resource id)
     * is carried but not read.
     */
    private void sendMessage(int what, Object obj) {
        Message m = mHandler.obtainMessage();
        m.what = what;
        m.obj = obj;
        mHandler.sendMessageDelayed(m, 0);
    }

    // 喝水按钮点击后时间间隔判断
    class TimeCount extends CountDownTimer {
        /**
         * Countdown in milliseconds, ticking every 500 ms as created by the handler; onFinish sets
         * the drink button's text, makes it clickable and sets its bt_shape1 background.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            drinkone.setText("饮水");
            drinkone.setClickable(true);
            drinkone.setBackground(getResources().getDrawable(
                    R.drawable.bt_shape1));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            String mill = formatTimeS(millisUntilFinished / 1000) + "后继续饮水";
        }

        /**
         * Formats seconds as HH:MM:SS above one hour and as MM:SS otherwise, padding each part
         * below 10 with a zero, so 3725 gives 01:02:05 and 125 gives 02:05.
         */
        public String formatTimeS(long timeS) {
            int minute;
            StringBuffer stringBuffer = new StringBuffer();
            if (timeS > 3600) {
                int hour = (int) (timeS / 3600);
                // 如果小时数小于10时在前面加0 例如：07:40:20
                if (timeS / 3600 < 10) {
                    stringBuffer.append("0").append(hour).append(":");
                } else {
                    stringBuffer.append(hour).append(":");
                }
                // Minutes within the hour: 3725 % 3600 = 125, and 125 / 60 = 2.
                minute = (int) (timeS % 3600 / 60);
                changeSeconds(timeS, minute, stringBuffer);

            } else {
                minute = (int) (timeS % 3600 / 60);
                changeSeconds(timeS, minute, stringBuffer);
            }
            return stringBuffer.toString();

        }

        /**
         * 改变秒时间显示规律
         */
        private void changeSeconds(long timeS, int minute, StringBuffer stringBuffer) {
            // Appends MM: and then SS. Seconds are timeS % 3600 % 60, which equals timeS % 60, for
            // example 5 for 3725.
            int second;
            // 如果分钟数小于10时在前面加0 例如：07:04:50
            if (minute < 10) {
                stringBuffer.append("0").append(minute).append(":");
            } else {
                stringBuffer.append(minute).append(":");
            }
            // 计算秒数
            second = (int) (timeS % 3600 % 60);
            if (second < 10) {
                stringBuffer.append("0").append(second);
            } else {
                stringBuffer.append(second);
            }
        }
    }

    /**
     * Applies every worker result on the main thread, where the click listeners read the same
     * fields; messages are handled in the order they were sent.
     */
    private class PlanMainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ERROR:// 错误处理

                    // Fallback interval of 10000 seconds; the drink button's timers use it only if
                    // it is set before MSG_LOADTIME_FINISH is handled.
                    waterTime = 10000;
                    break;
                // The drink button gets its click listener only here, so it does nothing until the
                // reminder time has loaded (or failed to: then with the fallback interval).
                case MSG_LOADTIME_FINISH:// 成功获取喝水提醒时间

                    String endTime = sdf.format(new Date());
                    long diff = 0;
                    // No drink today means no countdown. If the stored time fails to parse, diff
                    // stays 0 and the whole interval counts as remaining.
                    if (lastDrinkTime != null) {
                        try {
                            diff = calDateDifferent(lastDrinkTime, endTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        boolean inCooldown = (diff < waterTime * 1000)
                                & (lastDrinkTime != null);
                        if (inCooldown) {
                            // For example, an interval of 3600 s and a last drink 600000 ms ago
                            // leave 3600000 - 600000 = 3000000 ms for time1.
                            long left = waterTime * 1000 - diff;// 显示未点击时剩余的时间
                            time1 = new TimeCount(left, 500);
                            time1.start();
                        }
                    }
                    time = new TimeCount(waterTime * 1000, 500);// 触发点击事件之后剩余的时间

                    drinkone.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // showDialog1() only opens the dialog and returns, so the counter
                            // refresh below runs right away with the total from before this entry;
                            // the dialog's submit handler fills the level, stores the drink time
                            // (init()) and updates the volume text itself.
                            showDialog1();
                            drinknum = AndroidApplication.getWaterNow();
                            volume.setText(drinknum + "/" + waterset + "ML");
                            // isFinish decides the congratulation text; this listener only sets
                            // that text and never clears it.
                            if (AndroidApplication.isFinish()) {
                                bottom.setText("恭喜您完成本日的饮水目标，请继续保持");
                            }
                        }
                    });
                    break;
                case MSG_OPENID_SUCCESS:// 成功获取OpenId
                    // wxOpenId and wxName were filled by getOpenid's worker before it sent this
                    // message.
                    checkWxBind(wxOpenId, wxName);
                    break;

                case MSG_WXBIND_ALREADY:// 登录状态，但微信未绑定
                    // Hands the unbound openid to AccountActivity through the extras back=WX and
                    // openid.
                    Intent loginbind = new Intent(getActivity(), AccountActivity.class);
                    loginbind.putExtra("back", "WX");
                    loginbind.putExtra("openid", wxOpenId);// 通过Bundle可以携带数据
                    startActivity(loginbind);
                    onDestroy();
                    break;

                case MSG_WXBIND_STANDBY:// 存储微信号，未绑定状态

                    // Without a phone login the openid is saved on its own; with one it is bound
                    // to that phone id. Both reply with MSG_WXLOGIN_SUCCESS on a state of 1.
                    if (AndroidApplication.getUserId_2().equals("")) {
                        saveOpenid(wxOpenId, wxName);

                    } else {
                        // 登录成功后直接绑定
                        bindWX(wxOpenId, AndroidApplication.getUserId_2(), wxName);

                    }
                    break;

                case MSG_WXLOGIN_SUCCESS:// 微信登录&绑定成功

                    // The WeChat name and id are stored before the view check, so they persist
                    // even when the page has closed.
                    AndroidApplication.setSharedPreferencesWX(wxName);
                    AndroidApplication.setSharedPreferenceswxid(wxOpenId);
                    if (getView() == null) // the page has closed meanwhile: nothing to show
                        break;

                    // Re-reads both ids and repeats initialize()'s widget logic, so the page
                    // reflects the new login without being recreated.
                    userId = AndroidApplication.getUserId_2();// 手机号
                    openId = AndroidApplication.getUserOpenid();// 微信号
                    if (userId.equals("") && openId.equals("")) {// 登录状态判断
                        buttonlogin
                                .setOnClickListener(new OnClickListener() { // 未登录
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent_link = new Intent(
                                                getActivity(),
                                                LoginActivity.class);
                                        startActivity(intent_link);

                                    }
                                });
                    } else {
                        buttonlogin.setVisibility(View.GONE);

                    }

                    // 账号
                    button_account = (Button) getView().findViewById(
                            R.id.button_account);
                    if (userId.equals("") && openId.equals("")) {// 登录判断
                        button_account.setVisibility(View.GONE);
                    } else {
                        button_account.setVisibility(View.VISIBLE);

                        button_account.setOnClickListener(new OnClickListener() {// 已登录

                            @Override
                            public void onClick(View v) {
                                Intent intent_link = new Intent(getActivity(),
                                        AccountActivity.class);
                                startActivity(intent_link);

                            }
                        });

                    }
                    edit_phone = (TextView) getView().findViewById(
                            R.id.edit_phone);
                    if (userId.equals("") && openId.equals("")) {
                        edit_phone.setVisibility(View.GONE);
                    } else {
                        edit_phone.setVisibility(View.VISIBLE);

                        if (openId.equals("") && !userId.equals("")) {
                            // 手机号***d格式
                            String str = userId.replaceAll(
                                    "(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                            edit_phone.setText(str);
                        } else if (!openId.equals("") && userId.equals("")) {
                            edit_phone.setText(openId);
                        } else {
                            String str = userId.replaceAll(
                                    "(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                            edit_phone.setText(str);
                        }
                    }
                    break;
                case MSG_WXBIND_DEL:// 微信号已被绑定
                    Toast.makeText(getActivity(), "微信号已绑定",
                            Toast.LENGTH_SHORT).show();
                    break;
                // Shows LoginError3 directly, whatever resource id the message carries.
                case MSG_LOGIN_ERROR:
                    Toast.makeText(getActivity(), R.string.LoginError3,
                            Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 检查是否为今日首次登陆
     */
    private boolean isTodayFirstLogin() {
        // True when no drink time is stored, or when its date part differs from today's
        // yyyy-MM-dd. The stored value must contain a space, since indexOf returns -1 otherwise
        // and substring(0, -1) throws.
        String timeStr = AndroidApplication.getLasttime();
        if (timeStr != null) {
            // 截取
            String lastDate = timeStr.substring(0, timeStr.indexOf(" "));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // Caches today's date in todayTime, but only when a stored time exists.
            todayTime = format.format(new Date());
            if (!lastDate.equals(todayTime)) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());// 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());// 统计时长
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cooldowns end with the page; a new view resumes one from the last drink time.
        if (time != null) time.cancel();
        if (time1 != null) time1.cancel();
    }

    /**
     * Entry point of the WeChat flow: trades the code for a reply whose first element is the
     * nickname and whose second is the openid. An empty nickname or a MitiException posts
     * MSG_LOGIN_ERROR; otherwise both are kept in fields and MSG_OPENID_SUCCESS continues with
     * checkWxBind.
     */
    public void getOpenid(final String code) {
        new Thread(new Runnable() {
            String[] state;

            @Override
            public void run() {
                try {
                    state = RemoteCaller.getOpenid(code);
                    if (state[0].equals("")) {
                        sendMessage(MSG_LOGIN_ERROR, R.string.LoginError3);
                    } else {
                        wxName = state[0];
                        wxOpenId = state[1];

                        sendMessage(MSG_OPENID_SUCCESS, "");

                    }
                } catch (MitiException err) {
                    Logger.e(err);
                    sendMessage(MSG_LOGIN_ERROR, R.string.LoginError3);
                    return;
                }

            }
        }).start();
    }

    /**
     * Registers the openid and nickname without a phone account. Only a state of 1 leads to
     * MSG_WXLOGIN_SUCCESS; any other state, or an exception, leads to MSG_LOGIN_ERROR.
     */
    public void saveOpenid(final String openid, final String nickname) {
        new Thread(new Runnable() {
            int state;

            @Override
            public void run() {
                try {
                    state = RemoteCaller.saveOpenid(openid, nickname);
                    if (state == 1) {
                        sendMessage(MSG_WXLOGIN_SUCCESS, "");
                    }else{
                        sendMessage(MSG_LOGIN_ERROR, R.string.LoginError3);
                    }
                } catch (MitiException err) {
                    Logger.e(err);
                    sendMessage(MSG_LOGIN_ERROR, R.string.LoginError3);
                    return;
                }
            }
        }).start();


    }

    /**
     * Links the openid to the phone login id. Replies are handled as in saveOpenid, so success
     * refreshes the login widgets through MSG_WXLOGIN_SUCCESS.
     */
    public void bindWX(final String openid, final String loginid, final String nickname) {
        new Thread(new Runnable() {
            int state;

            @Override
            public void run() {
                try {
                    state = RemoteCaller.bindWX(openid, loginid, nickname);
                    if (state == 1) {
                        sendMessage(MSG_WXLOGIN_SUCCESS, "");
                    }else{
                        sendMessage(MSG_LOGIN_ERROR, R.string.LoginError3);
                    }
                } catch (MitiException err) {
                    Logger.e(err);
                    sendMessage(MSG_LOGIN_ERROR, R.string.LoginError3);
                    return;
                }
            }
        }).start();


    }

}
