/*
 * Checks the promotion countdown on MainActivity. On a first start the countdown bar shows twelve
 * hours and an alarm is scheduled. Firing that alarm posts a notification, and owning a product
 * hides the bar and clears every alarm. A second test stores an active alarm time in the app's
 * shared preferences and checks that BootReceiver schedules it again. Both tests read alarms
 * through the same shadowed AlarmManager field.
 */
package br.com.belvizo.patatipatata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import br.com.belvizo.balboa.models.managers.ZUProductManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PromoCountdownTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's AlarmManager: it records scheduled alarms so their trigger times
     * can be read and the alarms fired without waiting.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void firstStartCountsDownTwelveHoursAndTheAlarmNotifiesUntilSomethingIsOwned() {
        Host.bindBilling();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutTimer).getVisibility());
        String text = ((TextView) activity.findViewById(R.id.countDownText)).getText().toString();
        // The pattern accepts 12:00:00 or 11:59:50 to 11:59:59, which leaves up to ten seconds
        // between the countdown's start and this read.
        assertTrue(text, text.matches("12:00:00|11:59:5\\d"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm is due 11 hours ahead, one hour before the 12-hour countdown ends, with 5
        // seconds of tolerance.
        assertEquals(System.currentTimeMillis() + 11 * DateUtils.HOUR_IN_MILLIS, alarm.getTriggerAtMs(), 5000);

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(context.getString(R.string.notifTitle),
                shadowOf(shadowOf(notifications).getNotification(AlarmReceiver.NOTIFICATION_ID)).getContentTitle());

        // Owning a single clip is enough: after pause and resume the bar is gone and no alarm is
        // left.
        ZUProductManager.getInstance().activateProductWithID("pt.c1.v2", false);
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.layoutTimer).getVisibility());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void bootSetsTheStoredAlarmAgain() {
        long time = System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS;
        // Writes an active alarm one hour ahead under the keys BootReceiver reads. commit()
        // finishes the write before the receiver runs.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("AlarmManager.isActive", true).putLong("AlarmManager.time", time).commit();
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(time, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }
}
