package br.com.belvizo.patatipatata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Alarms do not survive a reboot: sets again the alarm that ZUAlarmManager stored, which enables
 * this receiver only while that alarm is active.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other broadcasts are ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // The keys must match the ones ZUAlarmManager writes in this same preferences file.
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            if (preferences.getBoolean("AlarmManager.isActive", false)) {
                // Time 0 is read only when the alarm is active but no time is stored.
                ZUAlarmManager.getInstance().addAlarm(preferences.getLong("AlarmManager.time", 0));
            }
        }
    }
}
