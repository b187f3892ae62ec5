/*
 * Shows today's water-drinking progress as a progress bar and eight cup icons, lets a logged-in
 * user log one cup per tap, and runs the WeChat login and binding steps. The cup count and
 * millilitre total are kept in AndroidApplication's stored values and reset to zero when the
 * stored last time is not today. Server calls each run on a new thread and report back through
 * sendMessage to PlanMainHandler, which runs on the main thread and updates the views. For WeChat,
 * MSG_OPENID_SUCCESS starts checkWxBind, whose answer leads to saveOpenid or bindWX, and a result
 * of 1 ends in MSG_WXLOGIN_SUCCESS, which refreshes the login button, the account button and the
 * shown phone or openid.
 */
package zm.life.style.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import zm.life.style.AndroidApplication;
import zm.life.style.R;
import zm.life.style.domain.MitiException;
import zm.life.style.http.RemoteCaller;
import zm.life.style.ui.AccountActivity;
import zm.life.style.ui.DrinkplanActivity;
import zm.life.style.ui.LoginActivity;
import zm.life.style.util.Logger;

public class HealthAFragment extends Fragment {
    public static final String TAG = "HealthAFragment";

    /**
     * Handler codes carried in Message.what; MSG_ERROR only sets waterTime to 10000 and shows
     * nothing.
     */
    private static final int MSG_ERROR = 1;

    private static final int MSG_LOADTIME_FINISH = 2;
    private static final int MSG_OPENID_SUCCESS = 3;
    private static final int MSG_LOGIN_ERROR = 4;
    private static final int MSG_WXLOGIN_SUCCESS = 5;
    private static final int MSG_WXBIND_ALREADY = 6;
    private static final int MSG_WXBIND_STANDBY = 7;
    private static final int MSG_WXBIND_DEL = 8;
    private static final int MSG_DRINKRECORD_SUCCESS = 9;

    private String drinkset;
    private String waterset;
    private String lastDrinkTime;
    private ProgressBar progressBar;
    private Button buttenwaterset, drinkone, buttonlogin,button_account;
    private TextView bottom, volume, volume01, volume02,edit_phone;
    PlanMainHandler mHandler = null;
    private int waterTime;
    private int drinkCup;
    private int drinknum;
    private String wxOpenId;
    private String wxName;
    private String userId = null;//手机号码
    private String openId = null;//微信号
    /**
     * The same pattern writes the stored last time and parses times back; isTodayFirstLogin relies
     * on the space between its date and time parts.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Set by isTodayFirstLogin to today's date in yyyy-MM-dd form.
     */
    String todayTime;//今天

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.planmaina, null);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // initialize looks up views through getView(), which only returns the layout once
        // onCreateView has returned, so it runs here.
        initialize();
    }

    private void initialize() {
        //初始化控件
        buttenwaterset = (Button) getView().findViewById(R.id.buttonwaterset);
        drinkone = (Button) getView().findViewById(R.id.drink);
        bottom = (TextView) getView().findViewById(R.id.destinationbottom);
        // Created on the main thread. Every worker thread posts through it, so no server call may
        // start before this line.
        mHandler = new PlanMainHandler();
        buttonlogin = (Button) getView().findViewById(R.id.buttonlogin);
        progressBar = (ProgressBar) getView().findViewById(R.id.progressbar1);

        // An empty string means "not logged in" in every check below; these copies are re-read
        // after a WeChat login.
        userId = AndroidApplication.getUserId_2();
        openId = AndroidApplication.getUserOpenid();

        AndroidApplication.setDrinkFlag(1);

        // Resolves cup1 to cup8 by resource name and greys all of them; setCups later paints the
        // first drinkCup of them blue.
        for (int i = 1;i<9;i++) {
            int rId = getResources().getIdentifier("cup" + i, "id", "zm.life.style");
            ImageView cup = (ImageView) getView().findViewById(rId);
            cup.setColorFilter(Color.parseColor("#e2e2e2"));
        }

        buttenwaterset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the phone id fresh on each click, so a login done in LoginActivity takes
                // effect without rebuilding the view.
                if (AndroidApplication.getUserId_2().equals("")) {
                    Intent myintent=new Intent(getActivity(), LoginActivity.class);
                    HealthAFragment.this.startActivity(myintent);
                } else {
                    Intent myintent=new Intent(getActivity(), DrinkplanActivity.class);
                    HealthAFragment.this.startActivity(myintent);
                }


            }
        });

        //杯量
        volume = (TextView) getView().findViewById(R.id.volume);
        volume01 = (TextView) getView().findViewById(R.id.volume01);
        volume02 = (TextView) getView().findViewById(R.id.volume02);


        //隔离判断是否当天首次登录
        if (isTodayFirstLogin()) {
            //清空
            //更改上次饮水时间
            AndroidApplication.setSharedPreferencesLasttime(sdf.format(new Date()));
            drinknum = 0;
            drinkCup = 0;
            //更改当天饮水量
            AndroidApplication.changeSharedPreferencesNowCup(0);
            AndroidApplication.changeSharedPreferencesNow(0);

        } else {
            //不变
            drinknum = AndroidApplication.getWaterNow();
            drinkCup = AndroidApplication.getWaterNowCup();

        }


        //目标量
        waterset = String.valueOf(AndroidApplication.getWaterPlan());
        String drinkperset = waterset + "ml";
        String drinkpernow = drinknum + "ml";
        volume01.setText(drinkperset);
        volume02.setText(drinkpernow);

        //设置进度条
        setProgressBar();

        //设置杯量
        setCups();

        //戳一戳
        drinkone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AndroidApplication.getUserId_2().equals("")) {
                    Intent myIntent1 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(myIntent1);
                } else {
                    // Re-reads the stored cup count. At 8 or more, the button is disabled and
                    // nothing is recorded.
                    drinkCup = AndroidApplication.getWaterNowCup();
                    if (drinkCup >= 8) {
                        drinkone.setEnabled(false);
                    } else {
                        //戳一戳后的杯量变化
                        AndroidApplication.drinkWater();//记录数据
                        // Read back after drinkWater() so the bar and cups show whatever count it
                        // stored.
                        drinkCup = AndroidApplication.getWaterNowCup();
                        setProgressBar();//设置进度条

                        // One cup is the target divided by 8 with integer division: a 2000 ml plan
                        // gives 250 ml, and a 1500 ml plan gives 187 ml, so eight cups make 1496
                        // ml. waterset comes from String.valueOf(int), so parseInt gets a number.
                        drinknum = AndroidApplication.getWaterNow() + (Integer.parseInt(waterset) / 8);
                        AndroidApplication.changeSharedPreferencesNow(drinknum);

                        //记录到服务端数据库
                        RecordDrinkHistory(AndroidApplication.getUserId_2(), (Integer.parseInt(waterset) / 8));

                        //当前饮水量
                        String drinkpernow = drinknum + "ml";
                        volume02.setText(drinkpernow);

                        setCups();//设置杯量
                    }
                }
            }
        });
    }

    //设置进度条
    public void setProgressBar() {
        // The progress value is the cup count (0 to 8), not millilitres.
        progressBar.setProgress(drinkCup);
    }

    private long getTimeMillis(String time) throws ParseException {
        return sdf.parse(time).getTime();
    }

    /**
     * Returns ed minus sd in milliseconds, negative when ed is earlier; for two times one hour
     * apart it gives 3600000. Throws ParseException if either string does not match sdf.
     */
    private long calDateDifferent(String sd, String ed) throws ParseException {
        long s = getTimeMillis(sd);
        long e = getTimeMillis(ed);
        return e - s;
    }

    /**
     * A MitiException or any result other than 1 sends MSG_ERROR; 1 sends MSG_DRINKRECORD_SUCCESS,
     * which the handler ignores.
     */
    private void RecordDrinkHistory(final String userPhone,final int num) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = 0;
                try {
                    result = RemoteCaller.RecordDrinkHistory(userPhone,num);
                } catch (MitiException e) {
                    Logger.e(e);
                    sendMessage(MSG_ERROR, "");
                    return;
                }
                if (result == 1) {
                    //服务端记录成功
                    sendMessage(MSG_DRINKRECORD_SUCCESS, "");
                } else {
                    sendMessage(MSG_ERROR, "");
                    return;
                }
            }
        }).start();
    }

    /**
     * Handles messages on the main thread, where it was created, so it may touch views that the
     * worker threads must not.
     */
    private class PlanMainHandler extends Handler {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_ERROR:
                    waterTime = 10000;
                    break;
                case MSG_LOADTIME_FINISH:
                    break;
                case MSG_OPENID_SUCCESS:
                    //判断微信账号是否绑定
                    checkWxBind(wxOpenId, wxName);
                    break;
                case MSG_WXLOGIN_SUCCESS:
                    //微信号写入本地
                    AndroidApplication.setSharedPreferencesWX(wxName);
                    AndroidApplication.setSharedPreferenceswxid(wxOpenId);

                    userId = AndroidApplication.getUserId_2();

                    openId = AndroidApplication.getUserOpenid();

                    //未登录时点击跳转登录页面，否则隐藏登录按键
                    if (userId.equals("") && openId.equals("")) {
                        buttonlogin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent myIntent1 = new Intent(getActivity(), LoginActivity.class);
                                startActivity(myIntent1);
                            }
                        });
                    }else{
                        buttonlogin.setVisibility(View.GONE);

                    }


                    //查看个人信息跳转按键显示
                    button_account = (Button) getView().findViewById(R.id.button_account);
                    if(userId.equals("") && openId.equals("")){
                        button_account.setVisibility(View.GONE);
                    }else{
                        button_account.setVisibility(View.VISIBLE);
                        //查看个人信息跳转
                        button_account.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent myIntent1 = new Intent(getActivity(), AccountActivity.class);
                                startActivity(myIntent1);
                            }
                        });
                    }


                    //显示用户登录手机或者openid
                    edit_phone = (TextView)getView().findViewById(R.id.edit_phone);
                    if(userId.equals("") && openId.equals("")){
                        edit_phone.setVisibility(View.GONE);
                    }else{
                        edit_phone.setVisibility(View.VISIBLE);
                        // The regex keeps the first 3 and last 4 of an 11-digit run, so
                        // 12345678901 shows as 123****8901. The openid is shown only when there is
                        // no phone id; with both, the masked phone wins.
                        if(openId.equals("")&&!(userId.equals(""))){
                            String str_phone=userId.replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2");
                            edit_phone.setText(str_phone);
                        }else if(!openId.equals("")&&userId.equals("")){
                            edit_phone.setText(openId);
                        }else{
                            String str_phone=userId.replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2");
                            edit_phone.setText(str_phone);
                        }
                    }

                    break;
                case MSG_LOGIN_ERROR:
                    break;
                case MSG_WXBIND_ALREADY:
                    // Opens the account page, passing back=WX and the openid as extras, then calls
                    // onDestroy() on this fragment directly.
                    Intent intent = new Intent(HealthAFragment.this.getActivity(), AccountActivity.class);
                    intent.putExtra("back","WX");
                    intent.putExtra("openid",wxOpenId);
                    HealthAFragment.this.startActivity(intent);
                    HealthAFragment.this.onDestroy();
                    break;
                case MSG_WXBIND_DEL:
                    Toast.makeText(HealthAFragment.this.getActivity(), "微信号已绑定" , Toast.LENGTH_SHORT).show();
                    break;
                case MSG_WXBIND_STANDBY:
                    // With no phone account, saveOpenid logs in by WeChat alone; otherwise bindWX
                    // ties the openid to the current phone.
                    if(AndroidApplication.getUserId_2().equals("")) {//微信号登录
                        saveOpenid(wxOpenId, wxName);
                    }else{//用户已经有了账号，绑定微信号
                        bindWX(wxOpenId, AndroidApplication.getUserId_2(), wxName);
                    }
                    break;
                case MSG_DRINKRECORD_SUCCESS://记录饮水数据成功
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Mapping of the server's answer: "none" gives MSG_WXBIND_ALREADY when a phone id exists, else
     * MSG_WXBIND_STANDBY. A user equal to the current phone gives a toast. Another user gives
     * MSG_WXBIND_DEL when logged in and MSG_WXBIND_STANDBY when not. "" gives MSG_WXBIND_STANDBY,
     * and "error" sends nothing.
     */
    private void checkWxBind(final String wxid,final String wxname) {

        new Thread(new Runnable() {
            String user;
            @Override
            public void run() {

                try {
                    user = RemoteCaller.checkWxBind(wxid,wxname);
                } catch (MitiException e) {
                    Logger.e(e);
                    sendMessage(MSG_ERROR, "");
                    return;
                }
                if (user.equals("none")) {//微信号没有绑定
                    if (!AndroidApplication.getUserId_2().equals("")) {//用户已经有了账号，跳到绑定页面
                        sendMessage(MSG_WXBIND_ALREADY, "");
                    } else {
                        sendMessage(MSG_WXBIND_STANDBY, "");
                    }
                } else {//微信号已绑定账号
                    if (!user.equals("none") && !user.equals("") && !user.equals("error") ) {
                        if(!AndroidApplication.getUserId_2().equals("")) {//用户已经有了账号
                            if (user.equals(AndroidApplication.getUserId_2())) {//且已登录
                                // Toast 需在主线程显示
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(HealthAFragment.this.getActivity(), "已登录", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {//已绑定别的账号
                                sendMessage(MSG_WXBIND_DEL, "");
                            }
                        } else {//用户未登录账号
                            sendMessage(MSG_WXBIND_STANDBY, "");
                        }

                    } else if(user.equals("")) {//微信号没有用户登录，以微信号登录
                        sendMessage(MSG_WXBIND_STANDBY, "");
                    }
                }
            }
        }).start();
    }

    //设置杯量
    public void setCups() {
        // Only paints cups 1 to drinkCup blue, e.g. drinkCup 3 paints cup1 to cup3. It never greys
        // any back, so it relies on initialize greying all eight first and on the count only
        // growing during the day.
        for (int i = 1; i < drinkCup+1; i++) {
            int rId = getResources().getIdentifier("cup" + i, "id", "zm.life.style");
            ImageView cup = (ImageView) getView().findViewById(rId);
            cup.setColorFilter(Color.parseColor("#6ec4f8"));
        }
    }

    /**
     * A zero delay queues the message behind any already pending. obj holds "" or a string
     * resource id, and the handler never reads it.
     */
    private void sendMessage(int what, Object obj) {
        Message message = mHandler.obtainMessage();
        message.what = what;//消息标识
        message.obj = obj;//消息内容存放
        mHandler.sendMessageDelayed(message, 0);
    }


    /**
     * Takes the text before the first space of the stored time, for example the date part of
     * "yyyy-MM-dd HH:mm:ss", and compares it with today's date. A null stored time counts as the
     * first login today.
     */
    private boolean isTodayFirstLogin() {
        String datetime = AndroidApplication.getLasttime();  //上次登录系统时间
        if( datetime!= null){
            String sLastTime = datetime.substring(0,datetime.indexOf(" "));
            todayTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            return !sLastTime.equals(todayTime);  //不相等则不是同一天登录的

        }else {
            return true;   //当天首次登录
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Resumes the MobclickAgent analytics session; onPause pauses it.
        MobclickAgent.onResume(getActivity());
        //更新目标
        waterset = String.valueOf(AndroidApplication.getWaterPlan());
        String drinkperset = waterset + "ml";
        volume01.setText(drinkperset);
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    /**
     * Registers a WeChat-only login: state 1 sends MSG_WXLOGIN_SUCCESS. Any other state or a
     * MitiException sends MSG_LOGIN_ERROR with a string resource id, and the handler takes no
     * action for it.
     */
    public void saveOpenid(final String openid,final String wxName) {

        new Thread(new Runnable() {
            int state;

            @Override
            public void run() {

                try {
                    state = RemoteCaller.saveOpenid(openid,wxName);
                } catch (MitiException e) {
                    Logger.e(e);
                    sendMessage(MSG_LOGIN_ERROR, R.string.LoginError3);
                    return;
                }

                if (state == 1) {
                    sendMessage(MSG_WXLOGIN_SUCCESS, "");
                } else {
                    sendMessage(MSG_LOGIN_ERROR, R.string.LoginError3);
                }
            }
        }).start();
    }

    /**
     * Binds the openid to the given phone, with the same result handling as saveOpenid.
     */
    public void bindWX(final String openid,final String phone,final String wxname) {

        new Thread(new Runnable() {
            int state;

            @Override
            public void run() {

                try {
                    state = RemoteCaller.bindWX(openid,phone,wxname);
                } catch (MitiException e) {
                    Logger.e(e);
                    sendMessage(MSG_LOGIN_ERROR, R.string.LoginError3);
                    return;
                }

                if (state == 1) {
                    sendMessage(MSG_WXLOGIN_SUCCESS, "");
                } else {
                    sendMessage(MSG_LOGIN_ERROR, R.string.LoginError3);
                }
            }
        }).start();
    }
}
