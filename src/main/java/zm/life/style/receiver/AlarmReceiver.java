/*
 * Turns a reminder broadcast into a drink-reminder notification that opens DrinkplanActivity when
 * tapped and disappears once tapped. The notifyID extra, 0 when absent, serves as both the
 * PendingIntent request code and the notification id, so broadcasts with different ids give
 * separate notifications while a repeated id replaces the earlier one.
 */
package zm.life.style.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import zm.life.style.R;
import zm.life.style.ui.DrinkplanActivity;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //定时器响应时取得通知ID
        int notifyIDTime = intent.getIntExtra("notifyID", 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent1 = new Intent(context, DrinkplanActivity.class);
        // With flags 0, an existing PendingIntent with the same request code and an equal intent
        // is returned as it is.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyIDTime, intent1, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        //构建饮水提醒通知
        Notification notification = builder.setSmallIcon(R.drawable.notifylogo).
                setTicker("亲~又到了饮水时间，不要忘记饮水~").
                setContentText("亲~又到了饮水时间，不要忘记饮水~").
                setContentTitle("饮水提醒").
                setContentIntent(pendingIntent).
                setAutoCancel(true). //设置消息栏中手动点击消息后图标消失
                build();

        //用通知ID发送通知
        manager.notify(notifyIDTime, notification);
    }
}
