/*
 * Runs when a scheduled weekly alarm fires. onReceive reads the id and Wi-Fi extras that
 * ScheduleHelper.alarmIntent put on the intent. setFlightMode then writes the global airplane
 * setting and announces the change, falling back to a root shell when the write is refused.
 */
package vn.caltanex.flightmodescheduler.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.io.IOException;

/**
 * Receives the schedule's alarms. Ids ending in 0 turn flight mode on, ids ending in 1 turn it off;
 * with Wi-Fi chosen, Wi-Fi goes off with flight mode on and back on with it off.
 */
public class AlarmReceiver extends BroadcastReceiver {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_WIFI = "wifi";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The last digit of the id picks the action, and the tens digit carries the weekday; an
        // intent with no id reads as 0 and so turns flight mode on.
        boolean flightModeOn = intent.getIntExtra(EXTRA_ID, 0) % 10 == 0;
        if (intent.getBooleanExtra(EXTRA_WIFI, false)) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Wi-Fi is switched before flight mode and always to the opposite state: off for id
            // 10, on again for id 11.
            wifiManager.setWifiEnabled(!flightModeOn);
        }
        setFlightMode(context, flightModeOn);
    }

    private static void setFlightMode(Context context, boolean on) {
        try {
            Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
            context.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", on));
        } catch (SecurityException e) {
            // Only system apps may do that; a rooted device does the same through the root shell.
            try {
                // exec only starts the shell; its exit status is not read, so a refused su grant
                // goes unreported.
                Runtime.getRuntime().exec(new String[]{"su", "-c", "settings put global airplane_mode_on " + (on ? 1 : 0)
                        + "; am broadcast -a android.intent.action.AIRPLANE_MODE --ez state " + on});
            } catch (IOException ignored) {
                // No su: the device is not rooted, as MainActivity warns.
            }
        }
    }
}
