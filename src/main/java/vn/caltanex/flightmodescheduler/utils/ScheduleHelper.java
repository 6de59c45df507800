/*
 * Keeps the schedule in private SharedPreferences, turns picked times into weekly RTC_WAKEUP
 * alarms aimed at AlarmReceiver, and holds small UI helpers for toasts, dialogs, store links and a
 * root check. Each alarm's PendingIntent uses the alarm id as its request code, so setAlarm and
 * cancelAlarm called with the same id address the same alarm. Times are stored as full millis, but
 * only their hour and minute are shown, through formatTime.
 */
package vn.caltanex.flightmodescheduler.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import vn.caltanex.flightmodescheduler.R;
import vn.caltanex.flightmodescheduler.callbacks.ConfirmCallback;
import vn.caltanex.flightmodescheduler.models.ScheduleSettings;
import vn.caltanex.flightmodescheduler.receivers.AlarmReceiver;

public class ScheduleHelper {
    private static final String PREFS_NAME = "schedule_settings";
    private static final String KEY_SCHEDULED = "scheduled";
    private static final String KEY_TURN_ON_AT = "turn_on_at";
    private static final String KEY_TURN_OFF_AT = "turn_off_at";
    private static final String KEY_WIFI_ON_OFF = "wifi_on_off";
    private static final String KEY_DAYS = "days";

    /**
     * Keys that were never written give 0 times, Wi-Fi off and days "0", the same days value that
     * is saved when no day is chosen.
     */
    public static ScheduleSettings loadSettings(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return new ScheduleSettings(preferences.getLong(KEY_TURN_ON_AT, 0), preferences.getLong(KEY_TURN_OFF_AT, 0),
                preferences.getBoolean(KEY_WIFI_ON_OFF, false), preferences.getString(KEY_DAYS, "0"));
    }

    public static void saveSettings(Context context, boolean scheduled, long turnOnAt, long turnOffAt,
                                    boolean wifiOnOff, String days) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // loadSettings right after already sees the new values.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_SCHEDULED, scheduled)
                .putLong(KEY_TURN_ON_AT, turnOnAt)
                .putLong(KEY_TURN_OFF_AT, turnOffAt)
                .putBoolean(KEY_WIFI_ON_OFF, wifiOnOff)
                .putString(KEY_DAYS, days)
                .apply();
    }

    /** Today at the given hour and minute, local time. */
    public static long toTimeMillis(int hour, int minute) {
        // The date stays today's; with SECOND and MILLISECOND zeroed, hour 7 and minute 5 give
        // today at 07:05:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String formatTime(long timeMillis) {
        // Uses the default time zone, like Calendar.getInstance in toTimeMillis, so
        // toTimeMillis(7, 5) formats back to "07:05".
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(timeMillis));
    }

    /** The calendar's time while it is still ahead, else the same weekday and time a week later. */
    public static long getTriggerTimeMillis(Calendar calendar) {
        // Mutates the given calendar. A time equal to now counts as past, and only one week is
        // ever added: a Monday 22:00 that passed an hour ago becomes next Monday 22:00, while a
        // time more than a week back would stay in the past.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 7);
        }
        return calendar.getTimeInMillis();
    }

    public static void setAlarm(Context context, long triggerAt, boolean wifiOnOff, int id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Repeats every 7 days (604,800,000 ms). Setting an id that already has an alarm replaces
        // it, because AlarmManager matches the PendingIntent, and FLAG_UPDATE_CURRENT refreshes
        // its Wi-Fi extra.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, AlarmManager.INTERVAL_DAY * 7,
                alarmIntent(context, id, wifiOnOff));
    }

    public static void cancelAlarm(Context context, int id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The Wi-Fi value does not matter here: PendingIntent matching ignores extras, so only the
        // id and the receiver must agree with setAlarm.
        alarmManager.cancel(alarmIntent(context, id, false));
    }

    private static PendingIntent alarmIntent(Context context, int id, boolean wifiOnOff) {
        Intent intent = new Intent(context, AlarmReceiver.class)
                .putExtra(AlarmReceiver.EXTRA_ID, id)
                .putExtra(AlarmReceiver.EXTRA_WIFI, wifiOnOff);
        // The id doubles as the request code, which keeps each weekday's on and off alarms
        // distinct PendingIntents, for example 20 and 21 for Monday.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void showToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(Context context, int messageId) {
        showToast(context, messageId);
    }

    /** A notice whose OK calls onConfirm. */
    public static void showAlertDialog(Context context, String message, ConfirmCallback callback) {
        // There is no Cancel button, so onCancel is never called from here, and dismissing the
        // dialog calls nothing.
        dialog(context, message, callback).show();
    }

    /** OK calls onConfirm, Cancel calls onCancel. */
    public static void showConfirmDialog(Context context, String message, final ConfirmCallback callback) {
        // Adds Cancel next to the OK button that dialog has already set.
        dialog(context, message, callback)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .show();
    }

    /**
     * Shared builder: OK always calls onConfirm, so callback must not be null.
     */
    private static AlertDialog.Builder dialog(Context context, String message, final ConfirmCallback callback) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                });
    }

    /** Opens the app's store page, or its web page where no app handles the store link. */
    public static void rateApp(Activity activity, String marketPrefix, String webPrefix) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketPrefix + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webPrefix + packageName)));
        }
    }

    public static void shareApp(Activity activity, String webPrefix) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, webPrefix + activity.getPackageName());
        // The chooser wraps the send intent, which travels inside it as EXTRA_INTENT.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.text_share_app)));
    }

    /** Whether an su binary stands in one of Android's usual places. */
    public static boolean isRootedDevice() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/sd/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su"};
        for (String path : paths) {
            // Only existence is checked, and the first path found ends the search with true.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
