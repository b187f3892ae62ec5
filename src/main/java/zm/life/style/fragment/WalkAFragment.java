/*
 * Shows the device step counter's reading and sends one walk record to the server each time the
 * view is created. The listener is registered when the view is created and again on each resume,
 * and every registration for this listener is dropped on pause. The first known step count, from
 * initialize or the first sensor event, starts RecordWalkHistory on a worker thread, and a failure
 * returns through WalkFragmentHandler as a toast.
 */
package zm.life.style.fragment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zm.life.style.AndroidApplication;
import zm.life.style.R;
import zm.life.style.domain.MitiException;
import zm.life.style.http.RemoteCaller;
import zm.life.style.util.Logger;

public class WalkAFragment extends Fragment implements SensorEventListener {
    public static final String TAG = "WalkAFragment";

    private static final int MSG_ERROR = 1;
    private static final int MSG_WALKRECORD_SUCCESS = 3;

    private RelativeLayout mRlAdContainer;
    private static final String AD_PLACE_ID = "6893511";
    private View mNoDataView;
    private TextView stepnumber;
    WalkFragmentHandler mHandler = null;
    private String userId = null;//微信登录用户的手机号码
    private String openId = null;//微信登录用户的微信号码

    SensorManager mSensorManager;
    Sensor stepCounter;
    /**
     * Latest sensor reading; 0 until the first event arrives.
     */
    int mSteps = 0;
    /** Whether this opening of the page has sent its step record yet. */
    private boolean walkRecorded;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.walka, null);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.getSensorList(Sensor.TYPE_ALL);
        // Null on devices without a step counter; then no listener is registered here, the count
        // stays 0 and no record is sent from this method.
        stepCounter = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (stepCounter != null) {
            //采样间隔以微秒计
            mSensorManager.registerListener(this, stepCounter, 1000000);
        }

        // Sensor events are delivered on the main thread, which is busy running this method, so
        // onSensorChanged cannot run before initialize has set stepnumber and walkRecorded.
        initialize();
    }

    private void initialize() {
        mHandler = new WalkFragmentHandler();
        userId = AndroidApplication.getUserId_2();
        openId = AndroidApplication.getUserOpenid();
        stepnumber = (TextView) getView().findViewById(R.id.stepnumber);
        stepnumber.setText(String.valueOf(mSteps));//初始值

        //记录到服务端数据库: a count known from earlier events now, else the sensor's first one
        walkRecorded = mSteps > 0;
        if (walkRecorded)
            RecordWalkHistory(AndroidApplication.getUserId_2(), (mSteps));
    }

    /**
     * A result of 1 sends MSG_WALKRECORD_SUCCESS, which the handler ignores. Any other result, or
     * a MitiException, sends MSG_ERROR.
     */
    private void RecordWalkHistory(final String userPhone,final int steps) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = 0;
                try {
                    result = RemoteCaller.RecordWalkHistory(userPhone,steps);
                } catch (MitiException e) {
                    Logger.e(e);
                    sendMessage(MSG_ERROR, "");
                    return;
                }
                if (result == 1) {
                    //服务端记录成功
                    sendMessage(MSG_WALKRECORD_SUCCESS, "");
                } else {
                    sendMessage(MSG_ERROR, "");
                    return;
                }
            }
        }).start();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // TYPE_STEP_COUNTER reports a float total of steps since the last reboot, not since this
        // screen opened.
        mSteps = (int) event.values[0];
        stepnumber.setText(String.valueOf(mSteps));
        // Only the first reading after the view is created is sent; later readings only update the
        // text.
        if (!walkRecorded) {
            walkRecorded = true;
            RecordWalkHistory(AndroidApplication.getUserId_2(), mSteps);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private class WalkFragmentHandler extends Handler {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_ERROR:
                    // Both a failed call and a non-1 result show this toast while the page is
                    // shown; success is ignored.
                    if (WalkAFragment.this.getActivity() != null)
                        Toast.makeText(WalkAFragment.this.getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Callable from worker threads; the zero delay queues the message on the main thread's
     * handler.
     */
    private void sendMessage(int what, Object obj) {
        Message message = mHandler.obtainMessage();
        message.what = what;//消息标识
        message.obj = obj;//消息内容存放
        mHandler.sendMessageDelayed(message, 0);
    }


    @Override
    public void onResume(){
        super.onResume();

        // Registers again at SENSOR_DELAY_NORMAL, so after the first resume the readings arrive at
        // that rate rather than once a second.
        mSensorManager.registerListener(this, stepCounter, SensorManager.SENSOR_DELAY_NORMAL);
    }
    @Override
    public void onPause(){
        super.onPause();

        // Stops updates while the page is hidden. walkRecorded is not cleared, so resuming does
        // not send another record.
        mSensorManager.unregisterListener(this);
    }
}
