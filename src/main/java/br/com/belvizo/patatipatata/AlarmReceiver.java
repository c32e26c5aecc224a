/*
 * Reacts to an alarm broadcast by posting a promo notification, but only while the product manager
 * reports that the promo should be shown. Tapping the notification reopens MainActivity and
 * dismisses the notification. On Android O and later the channel is registered just before
 * posting, so the channel id set on the builder exists when notify runs.
 */
package br.com.belvizo.patatipatata;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import br.com.belvizo.balboa.models.managers.ZUProductManager;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Fixed id for the promo notification. Posting again replaces the earlier one, and
     * MainActivity cancels it by this id when its countdown ends.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager alarmNotificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ZUProductManager.getInstance().shouldShowPromo()) {
            sendNotification(context, context.getResources().getString(R.string.notifTitle), context.getResources().getString(R.string.notifMsg));
        }
        Log.i("AlarmReceiver", "onReceive");
    }

    private void sendNotification(Context context, String title, String msg) {
        alarmNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, MainActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across posts.
        // SINGLE_TOP brings back a MainActivity already on top instead of stacking another.
        PendingIntent notificationIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder alamNotificationBuilder = new NotificationCompat.Builder(
                context).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setContentTitle(title)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm).setStyle(new NotificationCompat.BigPictureStyle())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentIntent(notificationIntent)
                .setContentText(msg).setOngoing(false).setChannelId("patatipatata").setPriority(Notification.PRIORITY_HIGH)
                .setVibrate(new long[]{300, 800, 300})
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelNameAssist = "Patati Patata";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The id must match the builder's setChannelId value. Registering a channel that
            // already exists leaves it in place, so repeating this on every alarm is harmless.
            NotificationChannel notificationChannelAssist = new NotificationChannel("patatipatata", channelNameAssist, importance);
            alarmNotificationManager.createNotificationChannel(notificationChannelAssist);
        }

        final Notification notification = alamNotificationBuilder.build();
        alarmNotificationManager.notify(AlarmReceiver.NOTIFICATION_ID, notification);
    }
}
