/*
 * Unchangeable snapshot of a saved schedule, built by ScheduleHelper.loadSettings: the on and off
 * times as epoch millis, the Wi-Fi flag, and the days as Calendar day-of-week numbers joined by
 * '|', or "0" when no day is chosen.
 */
package vn.caltanex.flightmodescheduler.models;

public class ScheduleSettings {
    private final long turnOnAt;
    private final long turnOffAt;
    private final boolean wifiOnOff;
    private final String days;

    public ScheduleSettings(long turnOnAt, long turnOffAt, boolean wifiOnOff, String days) {
        this.turnOnAt = turnOnAt;
        this.turnOffAt = turnOffAt;
        this.wifiOnOff = wifiOnOff;
        this.days = days;
    }

    public long getTurnOnAt() {
        return turnOnAt;
    }

    public long getTurnOffAt() {
        return turnOffAt;
    }

    public boolean isWifiOnOff() {
        return wifiOnOff;
    }

    public String getDays() {
        return days;
    }
}
