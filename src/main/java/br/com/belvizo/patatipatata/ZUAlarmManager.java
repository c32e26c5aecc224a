/*
 * Schedules one exact wake-up alarm that broadcasts to AlarmReceiver with its trigger time, and
 * records in shared preferences whether an alarm is active and when it fires. The singleton keeps
 * the AlarmManager and PendingIntent between calls. addAlarm first cancels any earlier alarm
 * through removeAlarm, so the new alarm replaces the old one, which uses the same receiver and
 * request code 0. BootReceiver is enabled while an alarm is set and disabled when it is removed.
 */
package br.com.belvizo.patatipatata;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class ZUAlarmManager {

    public static final int UMA_VEZ = 0;

    private long time;
    /**
     * The preferences file is named after the package. This field is set when the singleton is
     * built, so Application.getContext() must already return a context the first time this class
     * is used.
     */
    private SharedPreferences preferences = Application.getContext().getSharedPreferences(Application.getContext().getPackageName(), Context.MODE_PRIVATE);

    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    private static final ZUAlarmManager ourInstance = new ZUAlarmManager();

    public static ZUAlarmManager getInstance() {
        return ourInstance;
    }

    private ZUAlarmManager() {
    }

    /**
     * time is an absolute wall-clock value in milliseconds, as RTC_WAKEUP uses it.
     */
    public void addAlarm(long time) {

        this.alarmManager = (AlarmManager) Application.getContext().getSystemService(Context.ALARM_SERVICE);
        this.time = time;
        Intent alarmReceiver = new Intent(Application.getContext(), AlarmReceiver.class);
        alarmReceiver.putExtra("time", this.time);

        // Must run before the new PendingIntent is made; run afterwards, it would cancel the new
        // alarm. It also sets isActive to false and disables the boot receiver, which the rest of
        // addAlarm then reverses.
        removeAlarm();

        // FLAG_CANCEL_CURRENT discards any matching PendingIntent, so the broadcast carries this
        // call's "time" extra rather than a stale one.
        this.alarmIntent = PendingIntent.getBroadcast(Application.getContext(), 0, alarmReceiver, PendingIntent.FLAG_CANCEL_CURRENT);
        // From KitKat on, set may be deferred and batched, so setExact is used to fire at the
        // given time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, this.alarmIntent);
        } else {
            this.alarmManager.set(AlarmManager.RTC_WAKEUP, time, this.alarmIntent);
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("AlarmManager.isActive", true);
        editor.putLong("AlarmManager.time", this.time);
        // commit writes synchronously, so the stored state is on disk before the boot receiver is
        // enabled.
        editor.commit();

        Log.i("AlarmManager_ADD", String.valueOf(time));

        enableBootReceiver();
    }

    public void removeAlarm() {
        try {
            this.alarmManager = (AlarmManager) Application.getContext().getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(Application.getContext(), AlarmReceiver.class);
            // Same component and request code as in addAlarm, so this PendingIntent matches the
            // scheduled one and cancel removes it. FLAG_UPDATE_CURRENT creates one when none
            // exists.
            this.alarmIntent = PendingIntent.getBroadcast(Application.getContext(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If getBroadcast threw, the field keeps its earlier value, which is null before the first
        // successful call.
        if (this.alarmIntent != null) {
            this.alarmManager.cancel(this.alarmIntent);
            disableBootReceiver();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("AlarmManager.isActive", false);
            editor.commit();

            // Logs this.time; inside addAlarm this is already the new time, since the field is
            // assigned before removeAlarm runs.
            Log.i("AlarmManager_REMOVE", String.valueOf(time));
        }
    }

    private void enableBootReceiver() {
        ComponentName receiver = new ComponentName(Application.getContext(), BootReceiver.class);
        PackageManager pm = Application.getContext().getPackageManager();
        // DONT_KILL_APP changes the receiver's state without stopping the running app.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    private void disableBootReceiver() {
        ComponentName receiver = new ComponentName(Application.getContext(), BootReceiver.class);
        PackageManager pm = Application.getContext().getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
