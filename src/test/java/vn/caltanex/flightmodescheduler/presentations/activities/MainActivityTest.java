/*
 * Drives MainActivity under Robolectric the way a user would, then checks the side effects through
 * shadows: alarms held by the shadow AlarmManager, the global airplane setting, Wi-Fi state,
 * toasts, dialogs and started activities. The helpers build on each other. pick answers a time
 * picker, save fills both times and the days and presses Save, and fire delivers a scheduled
 * alarm's broadcast and runs the main looper so AlarmReceiver acts. Alarm ids follow the app's
 * scheme: the tens digit is the Calendar weekday, and the last digit is 0 for on and 1 for off.
 */
package vn.caltanex.flightmodescheduler.presentations.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import vn.caltanex.flightmodescheduler.R;
import vn.caltanex.flightmodescheduler.utils.ScheduleHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Robolectric gives each test a fresh application, so preferences, alarms and settings start
     * empty; these fields are read anew with each test instance.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    private final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

    private MainActivity start() {
        // setup() runs create, start, postCreate, resume and visible, so the root warning and the
        // permission request have already happened.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void pick(EditText field, int hour, int minute) {
        field.performClick();
        // Assumes the click opened the picker as the latest dialog; anything else fails the cast.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // Pressing the positive button hands the picker's time to the activity's time-set
        // listener, as a real OK tap would.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks 22:00 to 06:30, ticks the given days and saves. */
    private void save(MainActivity activity, ToggleButton... days) {
        pick(activity.edTurnOnAt, 22, 0);
        pick(activity.edTurnOffAt, 6, 30);
        // save only checks days and never unchecks them, so a test that saves twice must clear
        // earlier days itself.
        for (ToggleButton day : days) day.setChecked(true);
        activity.findViewById(R.id.button_save).performClick();
    }

    private List<Integer> alarmIds() {
        List<Integer> ids = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // The request code is the alarm id that alarmIntent passed to
            // PendingIntent.getBroadcast.
            ids.add(shadowOf(alarm.operation).getRequestCode());
        }
        Collections.sort(ids);
        return ids;
    }

    private void fire(int id) throws PendingIntent.CanceledException {
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Sends the alarm at once, whatever its trigger time; an id with no alarm sends
            // nothing.
            if (shadowOf(alarm.operation).getRequestCode() == id) alarm.operation.send();
        }
        // The broadcast is only queued; idling the main looper lets AlarmReceiver.onReceive run
        // before the asserts.
        ShadowLooper.idleMainLooper();
    }

    private int flightMode() throws Settings.SettingNotFoundException {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON);
    }

    private String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the OK click queued on the main looper before the test checks its effects.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startShowsIconAsksPermissionsAndWarnsWithoutRoot() {
        MainActivity activity = start();
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) != 0);
        // All six permissions are asked for in a single request.
        assertEquals(6, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // Robolectric's file system has none of the su paths, so isRootedDevice is false and the
        // warning shows, filled in with the Android release.
        assertEquals(activity.getString(R.string.text_warning_root_device, Build.VERSION.RELEASE), dialogMessage());
    }

    @Test
    public void reopenLoadsTheSavedSchedule() {
        ScheduleHelper.saveSettings(context, true, ScheduleHelper.toTimeMillis(7, 5),
                ScheduleHelper.toTimeMillis(22, 30), true, "2|4|6");
        MainActivity activity = start();
        assertEquals("07:05", activity.edTurnOnAt.getText().toString());
        assertEquals("22:30", activity.edTurnOffAt.getText().toString());
        assertTrue(activity.checkboxWifiOnOff.isChecked());
        assertTrue(activity.toggleButtonMo.isChecked() && activity.toggleButtonWe.isChecked() && activity.toggleButtonFr.isChecked());
        assertFalse(activity.toggleButtonTu.isChecked() || activity.toggleButtonTh.isChecked()
                || activity.toggleButtonSa.isChecked() || activity.toggleButtonSu.isChecked());
    }

    @Test
    public void pickATimeOpensA24HourPickerAtTheFieldsTime() {
        MainActivity activity = start();
        // The calendar is set directly, so the picker's start time can only have come from it, not
        // from a picked value.
        activity.turnOffCalendar.set(Calendar.HOUR_OF_DAY, 17);
        activity.turnOffCalendar.set(Calendar.MINUTE, 45);
        activity.edTurnOffAt.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(17, shadowOf(picker).getHourOfDay());
        assertEquals(45, shadowOf(picker).getMinute());
        assertTrue(shadowOf(picker).getIs24HourView());
        // A single-digit hour and minute come back zero-padded, as formatTime's HH:mm gives.
        pick(activity.edTurnOnAt, 9, 5);
        assertEquals("09:05", activity.edTurnOnAt.getText().toString());
    }

    @Test
    public void saveSetsTwoWeeklyAlarmsADayAndSavesTheSchedule() {
        MainActivity activity = start();
        save(activity, activity.toggleButtonMo, activity.toggleButtonWe);
        // Monday is 2 and Wednesday is 4, each with an on (0) and an off (1) alarm: 20, 21, 40,
        // 41.
        assertEquals(Arrays.asList(20, 21, 40, 41), alarmIds());
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
            Calendar trigger = Calendar.getInstance();
            trigger.setTimeInMillis(alarm.getTriggerAtMs());
            int id = shadowOf(alarm.operation).getRequestCode();
            // Both alarms of a day fall on that weekday, so Monday's 06:30 off alarm fires on
            // Monday morning, not after Monday's 22:00.
            assertEquals(id / 10, trigger.get(Calendar.DAY_OF_WEEK));
            assertEquals(id % 10 == 0 ? 22 : 6, trigger.get(Calendar.HOUR_OF_DAY));
        }
        // Days are saved as the checked weekday numbers joined by '|'.
        assertEquals("2|4", ScheduleHelper.loadSettings(context).getDays());
        assertEquals(activity.getString(R.string.text_scheduled_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firedAlarmsSwitchFlightModeAndWifi() throws Exception {
        MainActivity activity = start();
        activity.checkboxWifiOnOff.setChecked(true);
        save(activity, activity.toggleButtonSu);
        // Wi-Fi starts on so that the on alarm turning it off can be observed.
        wifiManager.setWifiEnabled(true);
        // Sunday is day 1, so 10 is its on alarm and 11 its off alarm.
        fire(10);
        assertEquals(1, flightMode());
        assertFalse(wifiManager.isWifiEnabled());
        // Under Robolectric the settings write succeeds, so the broadcast comes from the direct
        // path, not the su fallback.
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent changed = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_AIRPLANE_MODE_CHANGED, changed.getAction());
        assertTrue(changed.getBooleanExtra("state", false));
        fire(11);
        assertEquals(0, flightMode());
        assertTrue(wifiManager.isWifiEnabled());
    }

    @Test
    public void menuOpensTheStoreSharesAndExitsAfterConfirming() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_more_app);
        assertEquals("market://search?id=" + activity.getString(R.string.text_developer_name),
                shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.menu_rate_app);
        assertEquals("market://details?id=vn.caltanex.flightmodescheduler", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.menu_share_app);
        // Share starts a chooser, and the send intent itself is its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://play.google.com/store/apps/details?id=vn.caltanex.flightmodescheduler",
                share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.menu_exit);
        assertFalse(activity.isFinishing());
        confirmDialog();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backTwiceExits() {
        MainActivity activity = start();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.text_back_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedOrInterruptedPermissionsRestartTheAppAfterTheNotice() {
        MainActivity activity = start();
        Dialog rootNotice = ShadowDialog.getLatestDialog();
        // Six zero results are six grants, since PERMISSION_GRANTED is 0, so no new dialog opens
        // and the root notice stays the latest.
        activity.onRequestPermissionsResult(0, new String[6], new int[6]);
        assertEquals(rootNotice, ShadowDialog.getLatestDialog());
        // Empty arrays are what an interrupted request delivers, and they count as a refusal.
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals(activity.getString(R.string.text_need_to_grant_permission), dialogMessage());
        // One denial among six grants is enough to bring up the notice.
        activity.onRequestPermissionsResult(0, new String[6], new int[]{0, 0, 0, 0, PackageManager.PERMISSION_DENIED, 0});
        assertEquals(activity.getString(R.string.text_need_to_grant_permission), dialogMessage());
        confirmDialog();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Both flags must be set: the restart opens a new task and clears the old one.
        assertEquals(newTask, restart.getFlags() & newTask);
    }

    @Test
    public void saveWithAnEmptyTimeShowsAnErrorAndSavesNothing() {
        MainActivity activity = start();
        // Only the on time is picked, so the off field stays empty.
        pick(activity.edTurnOnAt, 22, 0);
        activity.toggleButtonMo.setChecked(true);
        activity.findViewById(R.id.button_save).performClick();
        assertNull(activity.widgetTurnOnAt.getError());
        assertEquals(activity.getString(R.string.text_validate_empty), activity.widgetTurnOffAt.getError().toString());
        assertTrue(alarmIds().isEmpty());
        assertEquals(0, ScheduleHelper.loadSettings(context).getTurnOnAt());
    }

    @Test
    public void saveWithNoDaySavesDaysZeroAndSaysSaved() {
        MainActivity activity = start();
        save(activity);
        assertTrue(alarmIds().isEmpty());
        // No checked day saves "0" and shows the plain saved toast rather than the scheduled one.
        assertEquals("0", ScheduleHelper.loadSettings(context).getDays());
        assertEquals(activity.getString(R.string.text_save_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveCancelsTheAlarmsOfTheDaysSavedBefore() {
        MainActivity activity = start();
        save(activity, activity.toggleButtonMo);
        // Mo must be unchecked by hand because save only checks days; the second save then cancels
        // 20 and 21 and sets only Saturday's 70 and 71.
        activity.toggleButtonMo.setChecked(false);
        save(activity, activity.toggleButtonSa);
        assertEquals(Arrays.asList(70, 71), alarmIds());
    }

    @Test
    public void aTimeAlreadyPastThisWeekTriggersNextWeek() {
        Calendar past = Calendar.getInstance();
        // One minute ago counts as past, so the result is the same time seven days on.
        past.add(Calendar.MINUTE, -1);
        Calendar nextWeek = (Calendar) past.clone();
        nextWeek.add(Calendar.DAY_OF_YEAR, 7);
        assertEquals(nextWeek.getTimeInMillis(), ScheduleHelper.getTriggerTimeMillis(past));
    }

    @Test
    public void aTurnOffAlarmWithoutWifiLeavesWifiAlone() throws Exception {
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        wifiManager.setWifiEnabled(false);
        // Set directly through the helper: 31 is Tuesday's off alarm, with the Wi-Fi flag false
        // and timed for now.
        ScheduleHelper.setAlarm(context, System.currentTimeMillis(), false, 31);
        fire(31);
        assertEquals(0, flightMode());
        // Wi-Fi stays off even though flight mode went off, because the flag was false.
        assertFalse(wifiManager.isWifiEnabled());
    }

    @Test
    public void storeLinksFallBackToTheWebWhereNoAppHandlesThem() {
        MainActivity activity = start();
        // With checkActivities on, startActivity throws ActivityNotFoundException for any intent
        // that no activity resolves, as on a device without a store app.
        shadowOf(activity.getApplication()).checkActivities(true);
        String[] webPages = {"https://play.google.com/store/apps/developer?id=" + activity.getString(R.string.text_developer_name),
                "http://play.google.com/store/apps/details?id=vn.caltanex.flightmodescheduler"};
        int[] items = {R.id.menu_more_app, R.id.menu_rate_app};
        for (int i = 0; i < items.length; i++) {
            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(webPages[i]));
            // Only the web intent gets a resolver, so the market link fails and the fallback is
            // what starts.
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browser, new ResolveInfo());
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(webPages[i], shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }
}
