/*
 * Drives the single scheduling screen: the user picks a turn-on time and a turn-off time with time
 * pickers, selects weekdays and a Wi-Fi option, and save() turns these into a pair of alarms per
 * day through ScheduleHelper and then stores them. onCreate binds the views through ButterKnife,
 * requests permissions and restores the last saved schedule into the widgets. turnOnCalendar and
 * turnOffCalendar are shared state: the pickers write the chosen time into them, and both the
 * loader and save read from them. Saved days are a "|"-joined list of Calendar day numbers, or "0"
 * for none, and each day's alarm codes are derived from that number so a later save can cancel
 * them. StartApp ads are initialised at creation, shown after a save, and driven through pause,
 * resume and back presses.
 */
package vn.caltanex.flightmodescheduler.presentations.activities;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.Calendar;

import vn.caltanex.flightmodescheduler.R;
import vn.caltanex.flightmodescheduler.callbacks.ConfirmCallback;
import vn.caltanex.flightmodescheduler.models.ScheduleSettings;
import vn.caltanex.flightmodescheduler.utils.ScheduleHelper;

public class MainActivity extends AppCompatActivity {
    /**
     * Filled by MainActivity_ViewBinding when ButterKnife.bind runs in onCreate, so these view
     * fields are null before that call and after unbind.
     */
    EditText edTurnOnAt;
    EditText edTurnOffAt;
    TextInputLayout widgetTurnOnAt;
    TextInputLayout widgetTurnOffAt;
    ToggleButton toggleButtonMo;
    ToggleButton toggleButtonTu;
    ToggleButton toggleButtonWe;
    ToggleButton toggleButtonTh;
    ToggleButton toggleButtonFr;
    ToggleButton toggleButtonSa;
    ToggleButton toggleButtonSu;
    CheckBox checkboxWifiOnOff;

    /**
     * Time of the last back press that showed the exit hint; 0 means none yet, so the first press
     * always shows the hint.
     */
    long lastBackPressTime = 0;
    Toast toast = null;

    /**
     * Created during construction with this activity; the pause, resume, back-press and showAd
     * calls below go through this instance.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * On Android 6.0 (API 23) and later, requests all six permissions together with request code 0
     * if any one of them is not yet granted, and onRequestPermissionsResult checks the answer;
     * below API 23 nothing is requested.
     */
    private void requestAppPermissions(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_BOOT_COMPLETED) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions(new String[]{
                                Manifest.permission.ACCESS_WIFI_STATE,
                                Manifest.permission.CHANGE_WIFI_STATE,
                                Manifest.permission.WAKE_LOCK,
                                Manifest.permission.INTERNET,
                                Manifest.permission.RECEIVE_BOOT_COMPLETED,
                                Manifest.permission.ACCESS_NETWORK_STATE},
                        0);
            }
    }
    /**
     * Returns true only when both time fields hold non-blank text, where spaces alone count as
     * empty; errors from an earlier call are cleared first so a corrected field stops showing one.
     */
    private boolean validateInputs() {
        boolean isValid = true;

        // Reset errors first
        widgetTurnOnAt.setError(null);
        widgetTurnOnAt.setErrorEnabled(false);

        widgetTurnOffAt.setError(null);
        widgetTurnOffAt.setErrorEnabled(false);

        // Validate the turn-on time
        if (TextUtils.isEmpty(edTurnOnAt.getText().toString().trim())) {
            widgetTurnOnAt.setErrorEnabled(true);
            widgetTurnOnAt.setError(getString(R.string.text_validate_empty));
            isValid = false;
        }

        // Validate the turn-off time
        if (TextUtils.isEmpty(edTurnOffAt.getText().toString().trim())) {
            widgetTurnOffAt.setErrorEnabled(true);
            widgetTurnOffAt.setError(getString(R.string.text_validate_empty));
            isValid = false;
        }

        // Focus goes to the first invalid field, turn-on before turn-off; isErrorEnabled reflects
        // the flags set just above.
        if (!isValid) {
            if (widgetTurnOnAt.isErrorEnabled()) {
                edTurnOnAt.requestFocus();
            } else if (widgetTurnOffAt.isErrorEnabled()) {
                edTurnOffAt.requestFocus();
            }
        }
        return isValid;
    }
    /**
     * Opens a 24-hour picker preset to the calendar's time; on confirm the same Calendar object is
     * changed in place, which is how turnOnCalendar and turnOffCalendar receive the user's choice
     * for save().
     */
    protected void showTimePicker(final Calendar calendar, final EditText editText) {
        int currHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currMinute = calendar.get(Calendar.MINUTE);

        TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                // Seconds and milliseconds are zeroed so the stored time is an exact minute.
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                editText.setText(ScheduleHelper.formatTime(calendar.getTimeInMillis()));
            }
        };
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, R.style.dialogTheme, onTimeSetListener, currHour, currMinute, true);
        timePickerDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Exit needs two presses within 3000 ms: after a hint at t, a press at t+2000 fails this
        // test (t is not below t-1000) and exits, while one at t+4000 passes it and shows the hint
        // again.
        if (lastBackPressTime < System.currentTimeMillis() - 3000) {
            toast = Toast.makeText(this, getString(R.string.text_back_to_exit), Toast.LENGTH_LONG);
            toast.show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // Before leaving, the press is forwarded to the ad SDK and the hint toast is cancelled
            // so it does not stay on screen after the activity closes.
            startAppAd.onBackPressed();
            StartAppAd.onBackPressed(this);
            if (toast != null) toast.cancel();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad SDK is initialised before the layout is set and the views are bound.
        StartAppSDK.init(this, getString(R.string.text_startapp_id), true);
        setContentView(R.layout.activity_main);
        // Fills the view fields through MainActivity_ViewBinding; every use of those fields below
        // depends on this call.
        ButterKnife.bind(this);
        requestAppPermissions();

        // Customize action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.mipmap.ic_launcher);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);

        // Event Listener
        edTurnOnAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // turnOnCalendar and turnOffCalendar are field initialisers, so they already exist
                // here although they are declared after this method.
                showTimePicker(turnOnCalendar, edTurnOnAt);
            }
        });

        edTurnOffAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(turnOffCalendar, edTurnOffAt);
            }
        });

        //Load the saved schedule into the main screen.
        try {
            // Any failure while loading or parsing, such as a non-numeric day entry, jumps to the
            // catch and leaves the remaining widgets as they are.
            ScheduleSettings scheduleSettings = ScheduleHelper.loadSettings(getApplicationContext());

            long turnOnAt = scheduleSettings.getTurnOnAt();
            // A stored time of zero or less is treated as unset and leaves the field empty.
            if (turnOnAt > 0) {
                turnOnCalendar.setTimeInMillis(turnOnAt);
                edTurnOnAt.setText(ScheduleHelper.formatTime(turnOnCalendar.getTimeInMillis()));
            }
            long turnOffAt = scheduleSettings.getTurnOffAt();
            if (turnOffAt > 0) {
                turnOffCalendar.setTimeInMillis(turnOffAt);
                edTurnOffAt.setText(ScheduleHelper.formatTime(turnOffCalendar.getTimeInMillis()));
            }
            checkboxWifiOnOff.setChecked(scheduleSettings.isWifiOnOff());

            String period = scheduleSettings.getDays();
            //Selecting days
            if (!"0".equals(period)) {
                // Day entries use Calendar day numbers, Sunday 1 through Saturday 7; for "2|6" the
                // Monday and Friday toggles are checked, and numbers outside 1 to 7 are ignored.
                String[] listDayNums = period.split("\\|");
                for (int i = 0; i < listDayNums.length; i++) {
                    if (Integer.parseInt(listDayNums[i]) == 2) {
                        toggleButtonMo.setChecked(true);
                    }
                    if (Integer.parseInt(listDayNums[i]) == 3) {
                        toggleButtonTu.setChecked(true);
                    }
                    if (Integer.parseInt(listDayNums[i]) == 4) {
                        toggleButtonWe.setChecked(true);
                    }
                    if (Integer.parseInt(listDayNums[i]) == 5) {
                        toggleButtonTh.setChecked(true);
                    }
                    if (Integer.parseInt(listDayNums[i]) == 6) {
                        toggleButtonFr.setChecked(true);
                    }
                    if (Integer.parseInt(listDayNums[i]) == 7) {
                        toggleButtonSa.setChecked(true);
                    }
                    if (Integer.parseInt(listDayNums[i]) == 1) {
                        toggleButtonSu.setChecked(true);
                    }
                }
            }
        } catch (Exception ex) {
            ScheduleHelper.showToast(getApplicationContext(), R.string.text_general_error);
        }

        //Alert root device
        if(!ScheduleHelper.isRootedDevice()) {
            ScheduleHelper.showAlertDialog(this, getString(R.string.text_warning_root_device, Build.VERSION.RELEASE),new ConfirmCallback() {
                @Override
                public void onConfirm() {
                }
                @Override
                public void onCancel() {
                }
            });
        }
    }
    /**
     * Shared time holders, set at construction to the current time; the pickers and the loader
     * overwrite them, and save reads hour and minute from them.
     */
    Calendar turnOnCalendar = Calendar.getInstance();
    Calendar turnOffCalendar = Calendar.getInstance();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_more_app:
                try {
                    // Tries the store app's market: URI first; when no activity can handle it,
                    // ActivityNotFoundException makes it fall back to the web address.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?id=" + MainActivity.this.getString(R.string.text_developer_name))));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + MainActivity.this.getString(R.string.text_developer_name))));
                }
                return true;
            case R.id.menu_rate_app:
                ScheduleHelper.rateApp(this, "market://details?id=", "http://play.google.com/store/apps/details?id=");
                return true;
            case R.id.menu_share_app:
                ScheduleHelper.shareApp(this, "http://play.google.com/store/apps/details?id=");
                return true;

            case R.id.menu_exit:
                ScheduleHelper.showConfirmDialog(this, getString(R.string.text_confirm_exit), new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }
                    @Override
                    public void onCancel() {

                    }
                });
                return true;
        }

        // Ids not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Shows the alert when fewer than six results come back, for instance an interrupted
        // request with an empty array, or when any one is denied; the index checks rely on results
        // being in the order requested.
        if (grantResults.length < 6 ||
                (grantResults[0] != PackageManager.PERMISSION_GRANTED ||
                        grantResults[1] != PackageManager.PERMISSION_GRANTED ||
                        grantResults[2] != PackageManager.PERMISSION_GRANTED ||
                        grantResults[3] != PackageManager.PERMISSION_GRANTED ||
                        grantResults[4] != PackageManager.PERMISSION_GRANTED ||
                        grantResults[5] != PackageManager.PERMISSION_GRANTED)) {
            ScheduleHelper.showAlertDialog(this, getString(R.string.text_need_to_grant_permission), new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // Confirming restarts this activity in a fresh task, so onCreate runs again
                    // and asks for the permissions once more.
                    Intent intent = new Intent(MainActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                @Override
                public void onCancel() {
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
    }

    public void save(View view) {
        // Nothing is cancelled or scheduled unless both time fields are filled.
        if (!validateInputs()) {
            return;
        }
        try {
            //Remove old schedule
            ScheduleSettings scheduleSettings = ScheduleHelper.loadSettings(this);
            String listDayNums = scheduleSettings.getDays();
            // Cancels every alarm of the previously saved days first, so days now deselected lose
            // their alarms; each code is the day number followed by 0 for turn-on or 1 for
            // turn-off, so saved "2|5" cancels 20, 21, 50 and 51.
            if (!"0".equals(scheduleSettings.getDays())) {
                String[] listTimers = listDayNums.split("\\|");
                for (int i = 0; i < listTimers.length; i++) {
                    ScheduleHelper.cancelAlarm(getApplicationContext(), Integer.parseInt(listTimers[i] + "0"));
                    ScheduleHelper.cancelAlarm(getApplicationContext(), Integer.parseInt(listTimers[i] + "1"));
                }
            }
            //Build & insert new schedule
            StringBuilder scheduleShowFormatted = new StringBuilder();
            boolean isWifiChecked = checkboxWifiOnOff.isChecked();
            if (toggleButtonMo.isChecked()) {
                    scheduleShowFormatted.append("2|");
                    // Each selected day gets a turn-on and a turn-off alarm whose codes follow the
                    // same scheme as the cancel loop (Monday 2 gives 20 and 21, Sunday 1 gives 10
                    // and 11); the two must stay in step or a later save cannot cancel these
                    // alarms.
                    ScheduleHelper.setAlarm(getApplicationContext(), getScheduleTimeMillis(Calendar.MONDAY, turnOnCalendar),
                            isWifiChecked, 20);
                    ScheduleHelper.setAlarm(getApplicationContext(), getScheduleTimeMillis(Calendar.MONDAY, turnOffCalendar),
                            isWifiChecked, 21);
            }
            if (toggleButtonTu.isChecked()) {
                scheduleShowFormatted.append("3|");
                ScheduleHelper.setAlarm(getApplicationContext(), getScheduleTimeMillis(Calendar.TUESDAY, turnOnCalendar),
                        isWifiChecked, 30);
                ScheduleHelper.setAlarm(getApplicationContext(), getScheduleTimeMillis(Calendar.TUESDAY, turnOffCalendar),
                        isWifiChecked, 31);
            }
            if (toggleButtonWe.isChecked()) {
                scheduleShowFormatted.append("4|");
                ScheduleHelper.setAlarm(getApplicationContext(), getScheduleTimeMillis(Calendar.WEDNESDAY, turnOnCalendar),
                        isWifiChecked, 40);
                ScheduleHelper.setAlarm(getApplicationContext(), getScheduleTimeMillis(Calendar.WEDNESDAY, turnOffCalendar),
                        isWifiChecked, 41);
            }
            if (toggleButtonTh.isChecked()) {
                scheduleShowFormatted.append("5|");
                ScheduleHelper.setAlarm(getApplicationContext(), getScheduleTimeMillis(Calendar.THURSDAY, turnOnCalendar),
                        isWifiChecked, 50);
                ScheduleHelper.setAlarm(getApplicationContext(), getScheduleTimeMillis(Calendar.THURSDAY, turnOffCalendar),
                        isWifiChecked, 51);
            }
            if (toggleButtonFr.isChecked()) {
                scheduleShowFormatted.append("6|");
                ScheduleHelper.setAlarm(getApplicationContext(), getScheduleTimeMillis(Calendar.FRIDAY, turnOnCalendar),
                        isWifiChecked, 60);
                ScheduleHelper.setAlarm(getApplicationContext(), getScheduleTimeMillis(Calendar.FRIDAY, turnOffCalendar),
                        isWifiChecked, 61);
            }
            if (toggleButtonSa.isChecked()) {
                scheduleShowFormatted.append("7|");
                ScheduleHelper.setAlarm(getApplicationContext(), getScheduleTimeMillis(Calendar.SATURDAY, turnOnCalendar),
                        isWifiChecked, 70);
                ScheduleHelper.setAlarm(getApplicationContext(), getScheduleTimeMillis(Calendar.SATURDAY, turnOffCalendar),
                        isWifiChecked, 71);
            }
            if (toggleButtonSu.isChecked()) {
                scheduleShowFormatted.append("1|");
                ScheduleHelper.setAlarm(getApplicationContext(), getScheduleTimeMillis(Calendar.SUNDAY, turnOnCalendar),
                        isWifiChecked, 10);
                ScheduleHelper.setAlarm(getApplicationContext(), getScheduleTimeMillis(Calendar.SUNDAY, turnOffCalendar),
                        isWifiChecked, 11);
            }
            //Notify scheduled time
            int msgNotify = R.string.text_scheduled_success;
            // Any selected day adds at least two characters, so this drops the trailing separator:
            // Monday and Wednesday give "2|4|" and then "2|4"; with no day selected the builder is
            // empty and becomes "0".
            if (scheduleShowFormatted.length() > 1) {
                scheduleShowFormatted.deleteCharAt(scheduleShowFormatted.length() - 1);
            } else {
                // "0" marks that no day is selected
                scheduleShowFormatted.append("0");
                msgNotify = R.string.text_save_successfully;
            }

            //Save settings
            long timeTurnOn = ScheduleHelper.toTimeMillis(turnOnCalendar.get(Calendar.HOUR_OF_DAY), turnOnCalendar.get(Calendar.MINUTE));
            long timeTurnOff = ScheduleHelper.toTimeMillis(turnOffCalendar.get(Calendar.HOUR_OF_DAY), turnOffCalendar.get(Calendar.MINUTE));
            ScheduleHelper.saveSettings(getApplicationContext(), true, timeTurnOn, timeTurnOff, isWifiChecked, scheduleShowFormatted.toString());
            ScheduleHelper.showMessage(getApplicationContext(), msgNotify);
        }
        catch(Exception ex){
            ScheduleHelper.showMessage(getApplicationContext(), R.string.text_general_error);
            // Returning here means no ad is shown after a failed save.
            return;
        }

        try {
            // Ad errors are swallowed so they cannot affect the save that already completed.
            this.startAppAd.showAd();
        } catch (Exception ex) {
            //Do nothing
        }
    }
    /**
     * Starts from now, moves to the given weekday within the current calendar week, which may lie
     * before today, takes hour and minute from the chosen calendar, and lets
     * ScheduleHelper.getTriggerTimeMillis turn that into the alarm time.
     */
    private long getScheduleTimeMillis(int dayOfWeek, Calendar calendar) {
        //Combine the chosen day of week with the chosen time
        Calendar scheduleCalendar = Calendar.getInstance();
        scheduleCalendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        scheduleCalendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        scheduleCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        scheduleCalendar.set(Calendar.SECOND, 0);
        scheduleCalendar.set(Calendar.MILLISECOND, 0);
        return ScheduleHelper.getTriggerTimeMillis(scheduleCalendar);
    }
}
