/*
 * Tracks daily water drinking by showing a "count/plan" label, a progress image whose level rises
 * with each drink, and a countdown on the drink button between drinks. When the view is created,
 * it reads the last drink time and the plan from AndroidApplication preferences and clears the
 * count if no drink was recorded today. A background thread then fetches the drink interval in
 * seconds, and mainPageUIHandler resumes any unfinished cooldown and installs the drink listener.
 * A settings dialog changes the plan or clears today's progress, and both reset the image and stop
 * the timers.
 */
package zm.life.style.fragment;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import zm.life.style.domain.MitiException;
import zm.life.style.http.RemoteCaller;
import zm.life.style.util.Logger;
import zm.life.style.util.ToastHelper;

public class HealthFragment extends Fragment {

    private final int FLAG = 9527;
    /**
     * Message codes for mainPageUIHandler; on a failed fetch MSG_ERROR is sent before
     * MSG_LOADTIME_FINISH, so the fallback interval is set before the listener reads it.
     */
    private static final int MSG_ERROR = 1;
    private static final int MSG_LOADTIME_FINISH = 2;
    private Button drinkone;
    /**
     * Today's drink count, read back from AndroidApplication after each drink.
     */
    private int drinknum;
    private ClipDrawable mClipDrawable;
    private ImageView mImageView;
    private TextView volume, bottom;
    private Button buttenwaterset;
    /**
     * Plan text shown in the label; holds whatever the dialog last read, valid or not.
     */
    private String waterset;
    /**
     * Interval between drinks in seconds, written by the fetch thread and read by the handler
     * after its message arrives; multiplied by 1000 for CountDownTimer.
     */
    private int waterTime;
    private Drawable drawable;
    /**
     * Time of the previous drink in sdf's format, or null when none is recorded today; init()
     * stores new times in preferences but does not update this field.
     */
    private String lastDrinkTime;
    private Timer mTimer;
    private Handler mHandler1;
    private Resources resources;
    int selectColor;
    /**
     * Full-length cooldown started by each drink click; created once per interval load.
     */
    private TimeCount time;
    /**
     * Remainder of a cooldown that began before this view was created.
     */
    TimeCount time1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.planmain, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in onCreateView because initialize() looks views up through
        // getView().
        initialize();
    }

    private void initialize() {
        drawable = ((ImageView) getView().findViewById(R.id.loadingprogress)).getDrawable();
        buttenwaterset = (Button) getView().findViewById(R.id.buttonwaterset);
        drinkone = (Button) getView().findViewById(R.id.drink);
        bottom = (TextView) getView().findViewById(R.id.destinationbottom);
        // Starts the fetch before the day check below; the handler only reads lastDrinkTime once
        // its message is processed, after a new-day reset has cleared it, so no stale cooldown
        // resumes.
        initTime();
        buttenwaterset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        volume = (TextView) getView().findViewById(R.id.volume);
        // A missing stored time or one from another day starts the day at zero.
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
        // Example: 3 drinks with a plan of 8 shows "3/8杯".
        String str = drinknum + "/" + waterset + "杯";
        volume.setText(str);

    }

    private void initTime() {
        lastDrinkTime = AndroidApplication.getLasttime();
        loadWaterTime();
    }

    private void init() {

        // Re-reads the plan because the dialog may have changed it since the view was created.
        waterset = String.valueOf(AndroidApplication.getWaterPlan());
        // Integer division: a plan of 8 gives 625 per drink, while a plan of 3 gives 1666, so
        // three drinks reach 4998.
        int levelStep = 5000 / Integer.valueOf(waterset);
        drawable.setLevel(drawable.getLevel() + levelStep);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // isTodayFirstLogin later splits this value at the space to get its date.
        AndroidApplication.setSharedPreferencesLasttime(sdf.format(new Date()));
    }

    /**
     * Shared by the handler and getTimeMillis; it must match the format init() stores.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    String todayTime;

    /**
     * Receives the fetch thread's messages and resumes or arms the cooldown, so drinks are only
     * possible once an interval is known.
     */
    private Handler mainPageUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOADTIME_FINISH:
                    String drinkTime = sdf.format(new Date());
                    if (lastDrinkTime != null) {
                        long diff = 0;
                        try {
                            // If parsing fails, diff stays 0 and the branch below runs a
                            // full-length cooldown.
                            diff = calDateDifferent(lastDrinkTime, drinkTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Example: with waterTime 3600 and a last drink 20 minutes ago, diff is
                        // 1,200,000 ms, so time1 runs for the remaining 2,400,000 ms.
                        if (diff < waterTime * 1000 & lastDrinkTime != null) {
                            diff = waterTime * 1000 - diff;
                            time1 = new TimeCount(diff, 500);
                            time1.start();
                        }
                    }
                    // Created here but only started by a drink click.
                    time = new TimeCount(waterTime * 1000, 500);

                    // Until this runs, the button has no listener, so taps before the interval
                    // arrives record nothing.
                    drinkone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            init();
                            AndroidApplication.drinkWater();
                            // The count is read back after drinkWater() rather than incremented
                            // here, so the label follows the stored value.
                            drinknum = AndroidApplication.getWaterNow();
                            String str = drinknum + "/" + waterset + "杯";         //设置显示的文本
                            volume.setText(str);
                            if (AndroidApplication.isFinish())
                                bottom.setText("恭喜您完成本日的饮水目标，请继续保持");
                            // Starts the cooldown, whose ticks disable the button until it
                            // finishes.
                            time.start();
                        }
                    });
                    break;
                case MSG_ERROR:
                    // Fallback interval in seconds; MSG_LOADTIME_FINISH follows and installs the
                    // drink listener with it.
                    waterTime = 10000;
                    break;
            }
        }
    };

    /**
     * Countdown that locks the drink button and shows the time left; both callers tick every 500
     * ms.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Restores the button; the dialog also calls this directly after cancel(), which does not
         * trigger it.
         */
        public void onFinish() {//计时完毕时触发

            drinkone.setText("饮水");
            drinkone.setClickable(true);
            drinkone.setBackground(getResources().getDrawable(R.drawable.bt_shape1));


        }

        /**
         * Integer division drops partial seconds, so 1500 ms remaining displays as 1 second.
         */
        public void onTick(long millisUntilFinished) {//计时过程显示
            drinkone.setClickable(false);
            drinkone.setBackground(getResources().getDrawable(R.drawable.bt_shape2));
            String str = formatTimeS(millisUntilFinished / 1000) + "后继续饮水";
            drinkone.setText(str);
        }

        /**
         * 格式化时间
         */
        public String formatTimeS(long time) {//时间转化
            StringBuffer timeBuffer = new StringBuffer();
            if (time > 3600) {
                timeBuffer.append(time / 3600 < 10 ? "0" + time / 3600 : time / 3600).append(":");
                long minTime = time % 3600;
                changeSeconds(time, (int) (minTime / 60), timeBuffer);
            } else {
                changeSeconds(time, (int) (time % 3600 / 60), timeBuffer);
            }
            return timeBuffer.toString();
        }

        /**
         * Appends "mm:ss"; the seconds come from the full time, so they are correct in both
         * branches.
         */
        private void changeSeconds(long time, int minute, StringBuffer timeBuffer) {
            timeBuffer.append(minute < 10 ? "0" + minute : minute).append(":");
            long secTime = (time % 3600) % 60;
            timeBuffer.append(secTime < 10 ? "0" + secTime : secTime);
        }
    }

    /**
     * Throws ParseException for text not in sdf's "yyyy-MM-dd HH:mm:ss" form.
     */
    private long getTimeMillis(String time) throws ParseException {
        return sdf.parse(time).getTime();
    }

    /**
     * Milliseconds from start to end; negative when start is later.
     */
    private long calDateDifferent(String startTime, String endTime)
            throws ParseException {

        return getTimeMillis(endTime) - getTimeMillis(startTime);
    }


    /**
     * Builds the plan dialog: OK saves a new plan and resets progress, the cancel button only
     * clears today's progress, and exit just closes it.
     */
    private void showDialog() {
        //获得自定义布局（layout.xml）文件
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.waterset, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(inflate).create();
        final EditText et = (EditText) inflate.findViewById(R.id.goal_edittext);
        // The phone keypad allows non-digit symbols, which is why OK checks the text with a regex.
        et.setInputType(InputType.TYPE_CLASS_PHONE);
        ImageView exit = (ImageView) inflate.findViewById(R.id.exit);
        Button ok = (Button) inflate.findViewById(R.id.btn_yes);
        Button cancel = (Button) inflate.findViewById(R.id.bt_cancel);

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waterset = et.getText().toString();
                // Only a whole number above 0 is a plan; each drink's share divides by it.
                if (waterset.matches("\\d{1,9}") && Integer.parseInt(waterset) > 0) {
                    AndroidApplication.changeSharedPreferencesPlan(Integer.parseInt(waterset));
                    // cancel() does not call onFinish(), so it is called directly to re-enable the
                    // button. time exists once the interval has loaded (or failed to).
                    if (time != null) {
                        time.cancel();
                        time.onFinish();
                    }
                    if (time1 != null) {
                        time1.cancel();
                        time1.onFinish();
                    }
                    // Progress restarts because each drink's share of the level depends on the
                    // plan.
                    drawable.setLevel(0);
                    drinknum = 0;
                    AndroidApplication.changeSharedPreferencesNow(0);
                    String str = drinknum + "/" + waterset + "杯";         //设置显示的文本
                    volume.setText(str);
                    ToastHelper.showToast("设定成功", Toast.LENGTH_SHORT);
                    dialog.dismiss();
                } else {
                    ToastHelper.showToast("您尚未输入饮水目标", Toast.LENGTH_SHORT);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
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
                AndroidApplication.changeSharedPreferencesNow(0);
                String str = drinknum + "/" + waterset + "杯";         //设置显示的文本
                volume.setText(str);
                ToastHelper.showToast("已清空", Toast.LENGTH_SHORT);
                dialog.dismiss();
            }
        });

        dialog.show();
        // Sized after show(); for example, a 1080-pixel-wide screen gives 1080 / 5 * 4 = 864
        // pixels.
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(getContext()) / 5 * 4
                , ScreenUtils.getScreenHeight(getContext()) / 2 * 1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cooldowns end with the page; a new view resumes one from the last drink time.
        if (time != null) time.cancel();
        if (time1 != null) time1.cancel();
    }

    /**
     * Fetches the interval off the main thread and reports through the handler; if only the finish
     * message fails to send, MSG_ERROR alone follows and no drink listener is installed.
     */
    private void loadWaterTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    waterTime = RemoteCaller.getWaterTime();
                } catch (MitiException e) {
                    Logger.e(e);
                    sendMessage(null, MSG_ERROR);
                    sendMessage(null, MSG_LOADTIME_FINISH);
                    return;
                }
                try {
                    sendMessage(null, MSG_LOADTIME_FINISH);
                } catch (Exception ex) {
                    Logger.e(ex);
                    sendMessage(null, MSG_ERROR);
                }
            }
        }).start();
    }

    private void sendMessage(Object obj, int id) {
        // msg.obj is always null from the shown callers; only the what code matters.
        Message msg = mainPageUIHandler.obtainMessage(id);
        msg.obj = obj;
        msg.sendToTarget();
    }

    /**
     * True when no drink time is stored or its date part differs from today; a stored value with
     * no space makes substring throw.
     */
    private boolean isTodayFirstLogin() {
        String lasttime = AndroidApplication.getLasttime();
        String date;
        if (lasttime != null) {
            date = lasttime.substring(0, lasttime.indexOf(" "));
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
            todayTime = sf.format(new Date());
            return !date.equals(todayTime);
        } else
            return true;

    }

}
