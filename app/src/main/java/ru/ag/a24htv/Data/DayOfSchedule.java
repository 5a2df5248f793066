package ru.ag.a24htv.Data;

/**
 * One day of the schedule strip: its label and the epoch second it starts at; is_active marks the
 * day being shown.
 */
public class DayOfSchedule {
    public String daystr;
    public int timestamp;
    public boolean is_active = false;

    public DayOfSchedule(String daystr, int timestamp) {
        this.daystr = daystr;
        this.timestamp = timestamp;
    }
}
