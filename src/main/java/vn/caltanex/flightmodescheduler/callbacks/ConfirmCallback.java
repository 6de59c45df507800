/*
 * Two-way answer given by the OK and Cancel buttons of ScheduleHelper's dialogs.
 */
package vn.caltanex.flightmodescheduler.callbacks;

public interface ConfirmCallback {
    void onConfirm();

    void onCancel();
}
